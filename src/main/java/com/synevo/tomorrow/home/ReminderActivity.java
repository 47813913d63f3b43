/*
 * Builds a reminder for the message passed in the launching intent, either at a date and time or
 * at a place, and sends it through TomorrowApi, as a new reminder or as an update by id when the
 * "EDIT" extra is true. The chosen date, time and place live in the TemporaryModelCache singleton:
 * the pickers, the place autocomplete result and the PlaceSelector bottom sheet write to it, and
 * setReminder, updateData and setNotification read it. mIsTime picks the mode; switchViews flips
 * it and setTimeOrPlaceView shows the matching container, refilling the cached date and time
 * whenever time mode is shown. New time reminders also get a local alarm, and a successful server
 * reply plays a sound and closes the screen.
 */
package com.synevo.tomorrow.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;
import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.common.adapters.PlaceListAdapter;
import com.synevo.tomorrow.common.views.CustomBottomSheet;
import com.synevo.tomorrow.datastorage.DBHelper;
import com.synevo.tomorrow.datastorage.TemporaryModelCache;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.network.TomorrowApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for its own views and as the Retrofit callback for both the create
 * and the update call, so a reply from either ends in the same onResponse.
 */
public class ReminderActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<Reminder> {


    private ImageButton mButtonBack;
    /**
     * Static so the nested static PlaceSelector and the list row listener can write the chosen
     * place name into the field without an activity reference.
     */
    private static EditText mEditTextSearch;
    private Button mButtonSave;
    private LinearLayout mLayoutDateTime;
    private TextView mTextViewDate, mTextViewTime, mTextViewDay;
    private Button mButtonSelector;
    private LinearLayout mLayoutPlace;
    /**
     * Static and shared with PlaceSelector, which clears it when created and refills it from the
     * server; onCreate seeds it with places from the local database.
     */
    private static PlaceListAdapter mPlaceListAdapter;
    private TextView mMyLocations;
    private PlaceSelector mPlaceSelector;
    private View.OnClickListener mPlaceListViewClickListener;
    /**
     * Milliseconds from now to the chosen time, set in setNotification; if parsing throws, it
     * keeps its earlier value, 0 on the first call.
     */
    private long mTimeDifference;
    private Date timeNow, timeChosen;
    /**
     * True in date and time mode, false in place mode; it decides what a save sends, whether a
     * local alarm is set and whether location permission is asked for.
     */
    private boolean mIsTime;
    private DBHelper mTomorrowDbHelper;
    /**
     * Current hour and minute, used only as the time picker's starting position.
     */
    private int mHour;
    private int mMinute;
    /**
     * Text of a new reminder and of its notification; an update sends mStringDetails instead.
     */
    private String mStringMessage;
    /**
     * Id used by updateData to address the reminder being edited; not read on create.
     */
    private String mStringReminderId, mStringDetails;
    /**
     * Only read when editing, to prefill the views and the cache in setDateTime.
     */
    private String mReminderDate, mReminderTime;
    /**
     * Read from the "EDIT" extra; chooses updateData over setReminder on save.
     */
    private boolean mIsEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_page);
        mPlaceListAdapter = new PlaceListAdapter(this,R.layout.view_place_list_item,mPlaceListViewClickListener);
        // Cleared so a place left from an earlier screen does not count here. In place mode,
        // saveOrUpdateData asks for a place while this is null; only place mode sends it.
        TemporaryModelCache.getInstance().setPlace(null);
        mTomorrowDbHelper = new DBHelper(this);
        // Local places fill the list first; the bottom sheet later replaces them with the server
        // list.
        mPlaceListAdapter.addAll(mTomorrowDbHelper.fetchAllPlaces());
        mButtonBack = (ImageButton) findViewById(R.id.image_button_back);
        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonSave.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mButtonSelector = (Button) findViewById(R.id.button_selector);
        mMyLocations = (TextView) findViewById(R.id.text_view_my_locations);
        mButtonSelector.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mTextViewDate = (TextView) findViewById(R.id.textView_date);
        mTextViewDay = (TextView) findViewById(R.id.textView_day);
        mTextViewTime = (TextView) findViewById(R.id.textView_time);
        mEditTextSearch = (EditText) findViewById(R.id.searched_places);
        mTextViewTime.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mTextViewDate.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mTextViewDay.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mEditTextSearch.setTypeface(TomorrowUtils.getInstance().getAvenirFont(this));
        mLayoutPlace = (LinearLayout) findViewById(R.id.container_place);
        mLayoutDateTime = (LinearLayout) findViewById(R.id.container_date_time);
        // "message" carries the text for new reminders and "messagedetails" the text for updates;
        // "reminder_date" and "reminder_time" matter only when editing.
        mStringMessage = getIntent().getStringExtra("message");
        mStringReminderId = getIntent().getStringExtra("rowId");
        mStringDetails = getIntent().getStringExtra("messagedetails");
        mReminderDate = getIntent().getStringExtra("reminder_date");
        mReminderTime = getIntent().getStringExtra("reminder_time");
        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra; a missing "EDIT" key reads as false.
        mIsEditing = getIntent().getExtras().getBoolean("EDIT");
        // Starts in time mode; setTimeOrPlaceView then fills the date and time views and writes
        // defaults or the edited values into the cache.
        mIsTime = true;
        setTimeOrPlaceView();
        mButtonSave.setOnClickListener(this);
        mButtonSelector.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mMyLocations.setOnClickListener(this);
        // Copies the tapped row's name text into the search field.
        this.mPlaceListViewClickListener = (View v) -> {
            TextView name = (TextView) v.findViewById(R.id.name);
            ReminderActivity.mEditTextSearch.setText(name.getText());
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                // The permission request does not block: saveOrUpdateData runs right after,
                // whatever the user later answers.
                if (!mIsTime) {
                    checkLocationPermission();
                }
                saveOrUpdateData();
                break;
            case R.id.button_selector:
                switchViews();
                break;
            case R.id.image_button_back:
                onBackPressed();
                break;
            // The search field only gets this listener in setPlace, so autocomplete opens only
            // after place mode has been shown once.
            case R.id.searched_places:
                findPlace();
                break;
            // The date view gets this listener in setDateTime; the time view has its own lambda
            // there.
            case R.id.textView_date:
                showDatePicker();
                break;
            case R.id.text_view_my_locations:
                // A fresh bottom sheet on every tap; its onCreate clears the shared adapter before
                // its own fetch refills it.
                this.mPlaceSelector = new PlaceSelector();
                mPlaceSelector.show(getSupportFragmentManager(),null);
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Walks permissions and grantResults in parallel, index by index, reacting only to
        // denials.
        if (requestCode == Tomorrow.REQUEST_LOCATION_PERMISSION) {
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale exists from Marshmallow on; on older
                    // versions a denial is ignored here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            //"Never ask again" was chosen - explain why the permission is needed
                            //and offer to open the app's settings page
                            askToChangePermissionInSettings();
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            //request the permission again
                            checkLocationPermission();
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows an alert that can only be left through its one button, which opens this app's system
     * details page where the permission can be turned on by hand.
     */
    private void askToChangePermissionInSettings() {
        android.support.v7.app.AlertDialog.Builder builder;
        // The Material alert theme only exists from Lollipop; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new android.support.v7.app.AlertDialog.Builder(this);
        }
        builder.setTitle("Permission Needed")
                .setMessage("We need Location permission for setting reminder when you reach that place.")
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with this app's package name tells the settings screen which
                    // app to show.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, Tomorrow.REQUEST_PERMISSION_SETTING);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * When permission is missing, fine and coarse location are requested together whether or not a
     * rationale is due; the answer arrives in onRequestPermissionsResult with
     * REQUEST_LOCATION_PERMISSION.
     */
    private void checkLocationPermission() {
        // Already granted: only logs.
        if (Tomorrow.hasLocationPermission()) {
            Log.d("PERMISSION LOCATION", "TRUE");
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            //Request Location Permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    Tomorrow.REQUEST_LOCATION_PERMISSION);
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    Tomorrow.REQUEST_LOCATION_PERMISSION);
        }
    }


    /**
     * Place mode with no cached place stops with a toast and sends nothing; otherwise mIsEditing
     * chooses between updating the existing reminder and creating a new one.
     */
    private void saveOrUpdateData() {
        if (!mIsTime && TemporaryModelCache.getInstance().getPlace() == null) {
            Toast.makeText(this, "Please select a place", Toast.LENGTH_SHORT).show();
        } else if (mIsEditing) {
            updateData();
        } else {
            setReminder();
        }
    }

    /**
     * Bounces the button, flips the mode and redraws; returning to time mode runs setDateTime
     * again, which resets the cached date and time.
     */
    private void switchViews() {
        mButtonSelector.startAnimation(TomorrowUtils.getInstance().getBounceAnimation(this));
        if (mIsTime) {
            mIsTime = false;
            setTimeOrPlaceView();
        } else {
            mIsTime = true;
            setTimeOrPlaceView();
        }
    }

    /**
     * INVISIBLE keeps each hidden container's space in the layout. The button text names the other
     * mode, the one a tap switches to.
     */
    public void setTimeOrPlaceView() {
        if (mIsTime) {
            mLayoutPlace.setVisibility(View.INVISIBLE);
            mLayoutDateTime.setVisibility(View.VISIBLE);
            mButtonSelector.setText("Remind me when i reach");
            try {
                // A ParseException from the date helpers is only printed, which can leave the
                // views partly filled.
                setDateTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {

            mLayoutPlace.setVisibility(View.VISIBLE);
            mLayoutDateTime.setVisibility(View.INVISIBLE);
            mButtonSelector.setText("Remind me at");
            setPlace();
        }
    }


    /**
     * Time reminders send the cached date and time joined by a space and schedule a local alarm;
     * place reminders send a null date and the cached place, with no alarm.
     */
    public void setReminder() {
        // A place picked before switching back to time mode is not sent.
        PlaceModel placeModel = mIsTime ? null : TemporaryModelCache.getInstance().getPlace();
        String mReminderDateTime = null;
        if (placeModel == null) {
            mReminderDateTime = TemporaryModelCache.getInstance().getDate()
                    + " " + TemporaryModelCache.getInstance().getTime();
        }

        Reminder tomorrowReminder = new Reminder();
        tomorrowReminder.setText(mStringMessage);
        tomorrowReminder.setDate(mReminderDateTime);
        tomorrowReminder.setPlace(placeModel);
        if (placeModel == null) {
            // The alarm is set before the server replies, so it stays set even if the call then
            // fails.
            setNotification();
        }
        // The reply comes back to this activity's onResponse or onFailure.
        TomorrowApi.getClient(TomorrowUtils.getInstance().getTomorrowAuth()).addNewReminder(tomorrowReminder).enqueue(this);

    }


    @Override
    public void onResponse(Call<Reminder> call, Response<Reminder> response) {
        // Retrofit calls onResponse for any HTTP status; on an error status the screen stays open,
        // as on failure.
        if (response.isSuccessful()) {
            // The sound player is released when playback completes; finishing the activity does
            // not cut it off.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.alrm);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            finish();
        }
    }

    @Override
    public void onFailure(Call<Reminder> call, Throwable t) {
        // Only logged; the screen stays open, so the user can save again.
        Log.e("Tag", t.toString());
    }

    public void setNotification() {
        try {
            // The pattern expects the cached date as yyyy-MM-dd and the time as "h:mm AM" or "h:mm
            // PM", as written by setDateAndDay and showTimePicker. Both values are read in the
            // same pattern, so only their difference matters: now 9:05 AM and chosen 10:30 AM on
            // the same day gives 85 minutes, 5,100,000 ms.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
            timeNow = dateFormat.parse(String.format("%s %s", TomorrowUtils.getInstance().getCurrentDateForReminder(), TomorrowUtils.getInstance().getTimeNowString()));
            timeChosen = dateFormat.parse(String.format("%s %s", TemporaryModelCache.getInstance().getDate(), TemporaryModelCache.getInstance().getTime()));
            // A chosen time earlier than now gives a negative value: 8:00 AM chosen at 9:05 AM on
            // the same day gives -3,900,000 ms, and an alarm whose time has passed fires at once.
            mTimeDifference = timeChosen.getTime() - timeNow.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An implicit broadcast matched by action and DEFAULT category; the receiver reads the
        // message from the "TEXT" extra.
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT");
        notificationIntent.putExtra("TEXT", mStringMessage);
        // Lets the broadcast reach receivers in packages that are in the stopped state.
        notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // With FLAG_UPDATE_CURRENT a PendingIntent with the same request code and matching intent
        // is reused and its extras replaced, so a distinct id from getNotificationId keeps earlier
        // alarms apart.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, TomorrowUtils.getInstance().getNotificationId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // From KitKat on, set() may be deferred and batched, so setExact keeps the exact moment.
        // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device; adding
        // the wall-clock gap to the current elapsed time turns it into an elapsed deadline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mTimeDifference, broadcast);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mTimeDifference, broadcast);
        }
    }

    /**
     * Builds the same body as setReminder, but with mStringDetails and addressed by
     * mStringReminderId; no local alarm is set for updates.
     */
    public void updateData() {
        PlaceModel placeModel = mIsTime ? null : TemporaryModelCache.getInstance().getPlace();
        String mReminderDateTime = null;
        if (placeModel == null) {
            mReminderDateTime = TemporaryModelCache.getInstance().getDate()
                    + " " + TemporaryModelCache.getInstance().getTime();
        }
        Reminder tomorrowReminder = new Reminder();
        tomorrowReminder.setText(mStringDetails);
        tomorrowReminder.setDate(mReminderDateTime);
        tomorrowReminder.setPlace(placeModel);

        TomorrowApi.getClient(TomorrowUtils.getInstance().getTomorrowAuth())
                .updateReminder(mStringReminderId, tomorrowReminder)
                .enqueue(this);
    }

    /**
     * When editing, the passed date and time fill both views and cache; otherwise they show and
     * cache today and the current time. The date and time listeners are reattached each call,
     * replacing the previous ones.
     */
    public void setDateTime() throws ParseException {
        mIsTime = true;
        if (mIsEditing) {
            mTextViewDate.setText(TomorrowUtils.getInstance().getReminderDate(mReminderDate));
            mTextViewDay.setText(TomorrowUtils.getInstance().getReminderDay(mReminderDate));
            mTextViewTime.setText(mReminderTime);
            TemporaryModelCache.getInstance().setDate(mReminderDate);
            TemporaryModelCache.getInstance().setTime(mReminderTime);
        } else {
            mTextViewTime.setText(TomorrowUtils.getInstance().getTimeNowWithAMPM());
            mTextViewDate.setText(TomorrowUtils.getInstance().getSelectedDateWithoutHyphen(false));
            mTextViewDay.setText(TomorrowUtils.getInstance().getSelectedDateWithoutHyphen(true));
            TemporaryModelCache.getInstance().setDate(TomorrowUtils.getInstance().getCurrentDateForReminder());
            TemporaryModelCache.getInstance().setTime(TomorrowUtils.getInstance().getTimeNowWithAMPM());
        }

        mTextViewDate.setOnClickListener(this);
        mTextViewTime.setOnClickListener((View v) -> showTimePicker());

    }

    /**
     * Only wires the search field; the place itself reaches the cache through onActivityResult or
     * PlaceSelector.
     */
    public void setPlace() {

        mIsTime = false;
        mEditTextSearch.setOnClickListener(this);

    }

    /**
     * Opens a 12-hour picker at the current time, not at the time shown, and writes the result to
     * both the view and the cache.
     */
    private void showTimePicker() {
        mTextViewTime.startAnimation(TomorrowUtils.getInstance().getBounceAnimation(this));
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (TimePicker view, int hourOfDay, int minute) -> {

            String timeSet = "";
            int mTimePickerHour = hourOfDay;
            // Turns the 24-hour value into 12-hour form: 0 becomes 12 AM, 9 stays 9 AM, 12 stays
            // 12 PM, 13 becomes 1 PM.
            if (mTimePickerHour > 12) {
                mTimePickerHour -= 12;
                timeSet = "PM";
            } else if (hourOfDay == 0) {
                mTimePickerHour += 12;
                timeSet = "AM";
            } else if (hourOfDay == 12)
                timeSet = "PM";
            else
                timeSet = "AM";

            String min = "";
            // Pads single-digit minutes, so 5 becomes "05"; picking 13:05 yields "1:05 PM", the
            // form setNotification parses.
            if (minute < 10)
                min = "0" + minute;
            else
                min = String.valueOf(minute);

            String aTime = String.valueOf(mTimePickerHour) + ':' + min + " " + timeSet;
            mTextViewTime.setText(aTime);
            TemporaryModelCache.getInstance().setTime(aTime);

        }, mHour, mMinute, false);
        timePickerDialog.show();
    }


    /**
     * Opens at today's date; the dialog's monthOfYear is zero-based, which formatDayAndMonthStyle
     * accounts for.
     */
    private void showDatePicker() {
        mTextViewDate.startAnimation(TomorrowUtils.getInstance().getBounceAnimation(this));
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (DatePicker view, int year, int monthOfYear, int dayOfMonth) ->
                setDateAndDay(year, monthOfYear, dayOfMonth), mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * The helper formats the visible date and weekday; the cache gets the yyyy-MM-dd form built
     * below.
     */
    private void setDateAndDay(int year, int monthOfYear, int dayOfMonth) {
        mTextViewDate.setText(TomorrowUtils.getInstance().getSelectedDateWithoutHyphen(year, monthOfYear, dayOfMonth, false));
        mTextViewDay.setText(TomorrowUtils.getInstance().getSelectedDateWithoutHyphen(year, monthOfYear, dayOfMonth, true));
        TemporaryModelCache.getInstance().setDate(formatDayAndMonthStyle(monthOfYear, dayOfMonth, year));
    }


    // monthOfYear is zero-based; the result is yyyy-MM-dd
    private String formatDayAndMonthStyle(int monthOfYear, int dayOfMonth, int year) {

        String mFormatMonth = "", mFormatDay = "";
        // Adds 1 to the zero-based month and pads both parts to two digits: month 0, day 7 gives
        // "01" and "07"; month 10, day 25 gives "11" and "25".
        if (monthOfYear + 1 < 10)
            mFormatMonth = "0" + (monthOfYear + 1);
        else
            mFormatMonth = String.valueOf(monthOfYear + 1);

        if (dayOfMonth < 10)
            mFormatDay = "0" + dayOfMonth;
        else
            mFormatDay = String.valueOf(dayOfMonth);

        return year + "-" + mFormatMonth + "-" + mFormatDay;
    }

    /**
     * Opens the Play services place autocomplete with request code 1, which onActivityResult
     * checks; if Play services are missing or need repair, the exceptions are swallowed and
     * nothing opens.
     */
    public void findPlace() {
        try {
            Intent intent = new PlaceAutocomplete
                    .IntentBuilder(2)
                    .build(this);
            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from findPlace's request code 1 are handled; other request codes are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Shows the name in the search field and caches a PlaceModel with name and
                // coordinates, so the place check in saveOrUpdateData passes and the place is
                // sent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                ReminderActivity.mEditTextSearch.setText(place.getName());
                PlaceModel placeModel = new PlaceModel();
                placeModel.setName(place.getName().toString());
                placeModel.setLatLng(place.getLatLng());
                TemporaryModelCache.getInstance().setPlace(placeModel);
            } else if (resultCode == 2) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
    }

    /**
     * A static nested bottom sheet that reaches the activity only through its static adapter and
     * search field.
     */
    @SuppressLint("ValidFragment")
    public static class PlaceSelector extends BottomSheetDialogFragment implements View.OnClickListener, retrofit2.Callback<List<PlaceModel>> {

        private ListView mListView;
        private ViewSwitcher mEmptyView;
        private Button buttonAddNewPlace, footerButtonAddNewPlace;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Clears the shared adapter so the locally seeded rows are not shown while the server
            // list loads in onResume.
            if (mPlaceListAdapter != null) {
                mPlaceListAdapter.clear();
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Inflated with no parent, so the layout params are set below explicitly, full width
            // with a fixed height from the dp561 dimension.
            View view = inflater.inflate(R.layout.place_list_view, null);
            View footerView = inflater.inflate(R.layout.place_list_footer_view, null);
            buttonAddNewPlace = (Button) view.findViewById(R.id.button_add_new_place);
            mListView = (ListView) view.findViewById(R.id.list);
            // The footer is added here, before onViewCreated sets the adapter, as older ListView
            // versions require.
            mListView.addFooterView(footerView);
            mEmptyView = (ViewSwitcher) view.findViewById(R.id.empty);
            // Shown when the adapter holds no places, even though the footer row is present.
            mListView.setEmptyView(mEmptyView);
            view.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp561)));
            // The empty-state button and the footer button share the id button_add_new_place, so
            // the single case in onClick handles both.
            footerButtonAddNewPlace = (Button) footerView.findViewById(R.id.button_add_new_place);
            footerButtonAddNewPlace.setOnClickListener(this);
            buttonAddNewPlace.setOnClickListener(this);
            buttonAddNewPlace.setTypeface(TomorrowUtils.getInstance().getAvenirFont(getActivity()));
            footerButtonAddNewPlace.setTypeface(TomorrowUtils.getInstance().getAvenirFont(getActivity()));
            return view;
        }

        /**
         * Bounces whichever add buttons exist, then opens NewLocationActivity.
         */
        private void navToAddLocationActivity() {
            if (buttonAddNewPlace != null) {
                buttonAddNewPlace.startAnimation(TomorrowUtils.getInstance().getBounceAnimation(getActivity()));
            }
            if (footerButtonAddNewPlace != null) {
                footerButtonAddNewPlace.startAnimation(TomorrowUtils.getInstance().getBounceAnimation(getActivity()));
            }
            Intent newLocationIntent = new Intent(getContext(), NewLocationActivity.class);
            startActivity(newLocationIntent);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refetches on every resume, including the return from NewLocationActivity, so a newly
            // added place shows up; this uses the token from SavedData.
            TomorrowApi.getClient(new SavedData(getContext()).getToken()).getPlaces().enqueue(this);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mListView.setAdapter(mPlaceListAdapter);
            // A tapped row's PlaceModel becomes the chosen place through saveNewPlaceToDb.
            this.mListView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
                PlaceModel place = (PlaceModel) parent.getItemAtPosition(position);
                saveNewPlaceToDb(place);
            });
        }

        /**
         * Saves the place to the database, once for its coordinates. The choice goes into the
         * search field and TemporaryModelCache, with the time cleared and the date set to today.
         */
        private void saveNewPlaceToDb(PlaceModel place) {
            dismiss();
            new DBHelper(getContext()).insertPlace(place);
            mEditTextSearch.setText(place.getName());
            TemporaryModelCache.getInstance().setPlace(place);
            TemporaryModelCache.getInstance().setTime(null);
            TemporaryModelCache.getInstance().setDate(TomorrowUtils.getInstance().getCurrentDate());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Uses CustomBottomSheet as the dialog, with this fragment's theme.
            return new CustomBottomSheet(getActivity(), getTheme());
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_add_new_place:
                    navToAddLocationActivity();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponse(Call<List<PlaceModel>> call, Response<List<PlaceModel>> response) {
            // An error status has no body; the list is left as it is.
            if (mPlaceListAdapter != null && response.isSuccessful()) {
                mPlaceListAdapter.clear();
                mPlaceListAdapter.addAll(response.body());
                mPlaceListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * A failed fetch leaves the adapter as it is, empty after onCreate.
         */
        @Override
        public void onFailure(Call<List<PlaceModel>> call, Throwable t) {

        }
    }
}
