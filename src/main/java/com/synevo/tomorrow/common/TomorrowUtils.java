/*
 * Shared helper, reached through getInstance, that formats the current or a given date and time,
 * builds a date-based auth string, loads a bounce animation and a font, and finds the device's
 * last known position. Every formatter is built per call with Locale.US, so month and weekday
 * names are always English and no formatter is shared between threads. getTodayOrTomorrow supplies
 * a fresh Calendar to most date helpers. For location, getCurrentLocation calls
 * getLastKnownLocation, which falls back to checkLocationPermission to ask the activity for
 * permission and returns null until a later call finds it granted.
 */
package com.synevo.tomorrow.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TomorrowUtils {
    private static TomorrowUtils mStaticInstance;
    /**
     * Process-wide counter that is not persisted, so numbering restarts at 0 whenever the process
     * restarts.
     */
    public static int NOTIFICATION_ID = 0;

    private Object currentLocation;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the null check
     * has no locking.
     */
    public static TomorrowUtils getInstance() {
        if (mStaticInstance == null) {
            mStaticInstance = new TomorrowUtils();
            return mStaticInstance;
        }
        return mStaticInstance;
    }

    public static int getNotificationId() {
        // Post-increment, so the first call returns 0, the next returns 1, and so on.
        return NOTIFICATION_ID++;
    }


    public String getCurrentDate() {
        // Day first with two-digit fields, so the fifth of March gives 05-03 followed by the
        // four-digit year.
        final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return mDateFormat.format(calendar.getTime());
    }

    public String getCurrentDateForReminder() {
        // Year first, the same order that getReminderDate and getReminderDay parse.
        final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return mDateFormat.format(calendar.getTime());
    }


    public String getTomorrowAuth() {
        // The value changes at local midnight because it embeds the device's current date.
        String authToken = "tomorrow-" + getCurrentDateForHeader();
        // Base64.DEFAULT ends the output with a line break, which trim removes; getBytes uses the
        // platform default charset.
        return Base64.encodeToString(authToken.getBytes(), Base64.DEFAULT).trim();
    }

    private String getCurrentDateForHeader() {
        // Single M and d drop leading zeros, so month 3 day 5 becomes 3/5 after the year.
        final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/M/d", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return mDateFormat.format(calendar.getTime()).trim();
    }


    public String getCurrentDateWithMonthName() {
        // Full English month name, two-digit day, then a space, comma and space before the year,
        // as in March 05 , followed by the year.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM dd , yyyy", Locale.US);
        return mDateFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(false).getTime());
    }


    public String getNextDateWithMonthName() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM dd , yyyy", Locale.US);
        return mDateFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(true).getTime());

    }


    public String getNextDay() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return mDateFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(true).getTime());

    }

    public String getDayOfWeek() {
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        return mDayFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(false).getTime());
    }

    public String getNextDayOfWeek() {
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        return mDayFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(true).getTime());
    }

    /**
     * Returns a new Calendar on each call, so callers may change it; adding one DATE rolls over
     * month and year ends, so the last day of a month gives the first of the next.
     */
    public Calendar getTodayOrTomorrow(boolean tomorrow) {
        Calendar calendar = Calendar.getInstance();
        if (tomorrow) {
            calendar.add(Calendar.DATE, 1);
            return calendar;
        }
        return calendar;
    }


    public String getTimeNowString() {
        // Twelve-hour clock with an AM/PM marker, so 14:07 gives 02:07 PM.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        return timeFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(false).getTime());
    }

    public String getTimeNowWithAMPM() {
        // Same as getTimeNowString except for a trailing space in the pattern.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa ", Locale.US);
        return timeFormat.format(TomorrowUtils.getInstance().getTodayOrTomorrow(false).getTime());
    }

    /**
     * month is zero-based as Calendar expects, so 0 is January; the time of day stays at now, and
     * the lenient calendar rolls overflow, so day 32 of month 0 gives 01 February.
     */
    public String getSelectedDateWithoutHyphen(int year, int month, int dayOfMonth, boolean isDayFormat) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        if (isDayFormat) {
            return mDayFormat.format(calendar.getTime());
        }
        return mDateFormat.format(calendar.getTime());

    }

    /**
     * Same two formats applied to the current date.
     */
    public String getSelectedDateWithoutHyphen(boolean isDayFormat) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        Calendar calendar = Calendar.getInstance();
        if (isDayFormat) {
            return mDayFormat.format(calendar.getTime());
        }
        return mDateFormat.format(calendar.getTime());

    }


    public Animation getBounceAnimation(Context context) {
        // Loads a new Animation on each call, then replaces its interpolator with a
        // BounceEffectInterpolator built from 0.2 and 20.0.
        final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        final BounceEffectInterpolator interpolator = new BounceEffectInterpolator(0.2, 20.0);
        myAnim.setInterpolator(interpolator);
        return myAnim;
    }

    /**
     * Turns a yyyy-MM-dd string into day, full month name and year, so a date ending -03-05 gives
     * 05 March and the year; parse ignores any text after a valid date.
     */
    public String getReminderDate(String date) {
        Date parsedDate = null;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat mReminderDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);

        // On a parse error the trace is printed and parsedDate stays null, which format does not
        // accept, so the method throws instead of returning.
        try {
            parsedDate = mDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mReminderDateFormat.format(parsedDate);

    }

    /**
     * Same parsing as getReminderDate, returning only the English weekday name.
     */
    public String getReminderDay(String date) {
        Date parsedDate = null;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat mReminderDayFormat = new SimpleDateFormat("EEEE", Locale.US);

        try {
            parsedDate = mDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mReminderDayFormat.format(parsedDate);

    }

    public Typeface getAvenirFont(Context context) {
        // Reads the asset on every call and creates a new Typeface each time.
        return Typeface.createFromAsset(context.getAssets(), "fonts/avenir-light.ttf");
    }

    /**
     * Returns null when permission is missing or when no enabled provider has a stored fix.
     */
    public LatLng getCurrentLocation(FragmentActivity context) {
        Location location = getLastKnownLocation(context);
        LatLng currentLocation;
        if (location == null) {
            currentLocation = null;
        } else {
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            currentLocation = new LatLng(lat, lng);
        }
        return currentLocation;
    }

    private Location getLastKnownLocation(FragmentActivity context) {
        // getProviders(true) lists only enabled providers, so a disabled provider is never
        // queried.
        LocationManager mLocationManager = (LocationManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        // Continues when either fine or coarse location is granted, and only when both are denied
        // does it ask and stop.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkLocationPermission(context);
            // Reading a location without the permission throws, so the answer waits for the next call.
            return null;
        }
        // Pick the most accurate last known location among enabled providers
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Accuracy is a radius in metres, so lower wins: a 20 m fix replaces a 500 m one.
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * The grant result is delivered to the activity's permission callback under
     * Tomorrow.REQUEST_LOCATION_PERMISSION, not returned here.
     */
    private void checkLocationPermission(FragmentActivity mActivity) {
        // hasLocationPermission also fails when device location is switched off, so the request
        // can be made even though the grants exist.
        if (
                Tomorrow.hasLocationPermission()) {
            Log.d("PERMISSION LOCATION", "TRUE");
        } else {
            // Both branches make the same request with the same code, so the rationale check only
            // selects between identical calls.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                    android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                android.support.v4.app.ActivityCompat.requestPermissions(mActivity, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        Tomorrow.REQUEST_LOCATION_PERMISSION);

            } else {
                // No explanation needed, we can request the permission.
                android.support.v4.app.ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        Tomorrow.REQUEST_LOCATION_PERMISSION);

            }
        }
    }


}
