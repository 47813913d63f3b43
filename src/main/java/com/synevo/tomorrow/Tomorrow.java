/*
 * Application subclass that publishes itself through a static instance, starts the Facebook SDK
 * and keeps a first-launch flag in the private "prefs" preference file. onCreate must run before
 * getApp, isFirstLaunch or setFirstLaunch are useful: until then getApp returns null and the
 * preference handle is unset. hasLocationPermission combines the device location setting with the
 * runtime grants, and TomorrowUtils consults it before asking for permission.
 */
package com.synevo.tomorrow;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.FacebookSdk;

public class Tomorrow extends Application {
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 0 ;
    public static final String PREFERENCE_NAME = "prefs";
    public static final String EXTRA_MSG = "message";
    public static final String EXTRA_MSG_DETAILS = "messagedetails";
    public static final String EXTRA_MSG_DATE = "reminder_date";
    public static final String EXTRA_MSG_TIME = "reminder_time";
    public static final String EXTRA_MSG_ID = "rowId";
    public static final String EXTRA_GEO_FENCE = "EXTRA_GEO_FENCE" ;
    public static final String EXTRA_GEO_FENCE_PLACE_NAME = "EXTRA_GEO_FENCE_PLACE_NAME" ;
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    public static final int REQUEST_LOCATION_PERMISSION = 123 ;
    public static final int REQUEST_PERMISSION_SETTING = 12345 ;

    /**
     * Set in onCreate and null before the application is created, which hasLocationPermission
     * treats as no permission.
     */
    private static Tomorrow sInstance;
    private SharedPreferences mPreferences;
    private boolean mFirstLaunch;


    public static Tomorrow getApp() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // TomorrowUtils.getCurrentLocation reads the context that the Facebook SDK keeps.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mPreferences = getSharedPreferences(PREFERENCE_NAME,
                MODE_PRIVATE);
        mFirstLaunch = mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
        // Writes the value just read back to the file, so the first run stores true explicitly
        // instead of relying on the default.
        setFirstLaunch(mFirstLaunch);
    }

    public boolean isFirstLaunch() {
        return mFirstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mFirstLaunch = firstLaunch;
        // apply writes in the background, while the field changes at once, so isFirstLaunch sees
        // the new value immediately.
        mPreferences.edit().putBoolean(KEY_FIRST_LAUNCH, mFirstLaunch).apply();
    }


    /**
     * Returns true only when location is on and, from Android M, both fine and coarse location are
     * granted; for example, location on with only fine granted on M gives false.
     */
    public static boolean hasLocationPermission() {

        Context context = getApp();
        if (context != null) {
            int mode = 0;
            // From KitKat the location mode setting decides, and a missing setting counts as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    mode = Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Secure.LOCATION_MODE);
                    if (mode == Settings.Secure.LOCATION_MODE_OFF)
                        return false;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                // Older releases list allowed providers as text, and an empty or null list means
                // location is off.
                String locationProviders = Settings.Secure
                        .getString(context.getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (TextUtils.isEmpty(locationProviders)) {
                    return false;
                }
            }

            // Below M permissions are granted at install time, so passing the location check above
            // is enough.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        } else {
            return false;
        }
    }

}
