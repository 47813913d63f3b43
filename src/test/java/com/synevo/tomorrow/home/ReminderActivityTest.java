/*
 * Tests ReminderActivity under Robolectric: time and place reminders, editing, the
 * location-permission path and the alarm's notification. open starts the activity for new text and
 * edit starts it for an existing reminder. pickTime confirms a time through the TimePickerDialog,
 * and onServer reads back, by exact text, what reached the server. Each test drives the screen by
 * clicks and waits for the activity to finish after a save. It then checks the server's copy, the
 * scheduled alarm or the intent that was started. position and onServer are package-private so
 * NewLocationActivityTest can reuse position.
 */
package com.synevo.tomorrow.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.Host;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;
import com.synevo.tomorrow.datastorage.DBHelper;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.network.TomorrowApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Robolectric plays a sound only for media it has been told about.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners are ready when this returns.
     */
    private static ReminderActivity open(String text) {
        return Robolectric.buildActivity(ReminderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class)
                        .putExtra(Tomorrow.EXTRA_MSG, text)).setup().get();
    }

    /**
     * Returns every reminder with exactly this text, not just the first, so tests can assert a
     * count of one and catch a save that was sent twice; an empty list means none arrived.
     */
    static List<Reminder> onServer(String text) throws Exception {
        List<Reminder> found = new ArrayList<>();
        for (Reminder reminder : TomorrowApi.getClient("test").getUserReminders().execute().body()) {
            if (text.equals(reminder.getText())) {
                found.add(reminder);
            }
        }
        return found;
    }

    /**
     * Without this call Robolectric leaves the permissions ungranted, which the permission-request
     * test depends on.
     */
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Used where the expected outcome is that nothing happens, so there is no condition to wait
     * for; it just lets a wall-clock second pass for any answer to arrive.
     */
    private static void waitASecond() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        Host.await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Idling at the end runs what the positive button posted, so the time text is updated before
     * the caller reads it.
     */
    private static void pickTime(ReminderActivity activity, int hour, int minute) {
        activity.findViewById(R.id.textView_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsATimeReminderWithItsAlarm() throws Exception {
        ReminderActivity activity = open("call Bob");
        // A place picked before switching back to time mode is not sent.
        activity.findViewById(R.id.button_selector).performClick();
        activity.findViewById(R.id.searched_places).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Gym").putExtra("latitude", 52.37).putExtra("longitude", 4.89));
        activity.findViewById(R.id.button_selector).performClick();
        // Picking tomorrow keeps the chosen time in the future, whatever hour the test runs at.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        activity.findViewById(R.id.textView_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(activity, 18, 5);
        // Taken just before the save; the alarm's delay is expected to equal the gap from this
        // moment to the chosen time.
        long now = System.currentTimeMillis();
        activity.findViewById(R.id.button_save).performClick();
        Host.await(activity::isFinishing);

        // Seconds and milliseconds are not cleared, but the format writes them as a fixed
        // ":00.000"; the expected string is in UTC because the server turns the app's local time
        // into UTC, so 18:05 in a UTC+2 zone is expected as 16:05Z.
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        tomorrow.set(Calendar.MINUTE, 5);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Reminder saved = onServer("call Bob").get(0);
        assertEquals(iso.format(tomorrow.getTime()), saved.getDate());
        // The place picked earlier must not survive the switch back to time mode.
        assertNull(saved.getPlace());
        // An ELAPSED_REALTIME alarm is measured on the boot clock, so the expected trigger is
        // elapsedRealtime plus the wall-clock gap: a target 3,600,000 ms after now is expected
        // near elapsedRealtime() + 3,600,000.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // now is read to the minute by the app
        assertEquals(SystemClock.elapsedRealtime() + tomorrow.getTimeInMillis() - now, alarm.getTriggerAtMs(), 60_000);
    }

    @Test
    public void timePickerWritesTwelveHourText() {
        ReminderActivity activity = open("tea");
        TextView time = (TextView) activity.findViewById(R.id.textView_time);
        // The three picks cover midnight shown as 12 AM, noon as 12 PM, and a single-digit hour
        // with no leading zero.
        pickTime(activity, 0, 5);
        assertEquals("12:05 AM", time.getText().toString());
        pickTime(activity, 12, 30);
        assertEquals("12:30 PM", time.getText().toString());
        pickTime(activity, 9, 40);
        assertEquals("9:40 AM", time.getText().toString());
    }

    @Test
    public void addsAPlaceReminderFromMyLocations() throws Exception {
        // With the permissions granted, a save without a place must only warn; the null permission
        // request checked below proves no request is made.
        grantLocation();
        PlaceModel gym = new PlaceModel();
        gym.setName("Gym");
        gym.setLatLng(new LatLng(52.37, 4.89));
        // The place is put on the server before the activity opens, so the selector's list is
        // expected to contain it.
        TomorrowApi.getClient("test").addNewPlace(gym).execute();
        ReminderActivity activity = open("bring towel");
        activity.findViewById(R.id.button_selector).performClick();
        activity.findViewById(R.id.button_save).performClick();
        assertEquals("Please select a place", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.text_view_my_locations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderActivity.PlaceSelector selector = (ReminderActivity.PlaceSelector) activity.getSupportFragmentManager().getFragments().get(0);
        Dialog sheet = selector.getDialog();
        ListView list = (ListView) sheet.findViewById(R.id.list);
        // The selector fills its list asynchronously, so this waits until the place shows up.
        Host.await(() -> position(list, "Gym") >= 0);
        // An error answer to the places request leaves the list as it is.
        selector.onResponse(null, retrofit2.Response.error(500, ResponseBody.create(null, "")));
        // Finding the place again at a valid position shows the error answer left the list as it
        // was; clicking it fills the search field and stores the place locally, which fetchPlaceId
        // confirms.
        list.performItemClick(null, position(list, "Gym"), 0);
        assertEquals("Gym", ((EditText) activity.findViewById(R.id.searched_places)).getText().toString());
        assertTrue(new DBHelper(activity).fetchPlaceId(gym) != null);

        activity.findViewById(R.id.button_save).performClick();
        Host.await(activity::isFinishing);
        List<Reminder> saved = onServer("bring towel");
        assertEquals(1, saved.size());
        // A place reminder is sent with no date.
        assertNull(saved.get(0).getDate());
        assertEquals(gym.getLatLng(), saved.get(0).getPlace().getLatLng());
    }

    /**
     * Scans the adapter in order and returns the first PlaceModel with this exact name, skipping
     * items of other types; returns -1 when there is none.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PlaceModel && name.equals(((PlaceModel) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPlaceFoundBySearchIsSavedWithTheReminder() throws Exception {
        grantLocation();
        ReminderActivity activity = open("post letter");
        activity.findViewById(R.id.button_selector).performClick();
        activity.findViewById(R.id.searched_places).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extras are read back by the PlaceAutocomplete stub, so the coordinates sent here are
        // the ones expected on the server.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Post office").putExtra("latitude", 51.5).putExtra("longitude", -0.12));
        assertEquals("Post office", ((EditText) activity.findViewById(R.id.searched_places)).getText().toString());
        activity.findViewById(R.id.button_save).performClick();
        Host.await(activity::isFinishing);
        assertEquals(new LatLng(51.5, -0.12), onServer("post letter").get(0).getPlace().getLatLng());
    }

    /**
     * EDIT plus the reminder's id marks an edit; the date is given as yyyy-MM-dd and the time as
     * hh:mm AM, in the forms the test passes.
     */
    private static ReminderActivity edit(String id, String text, String date, String time) {
        return Robolectric.buildActivity(ReminderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class)
                        .putExtra("EDIT", true).putExtra(Tomorrow.EXTRA_MSG_ID, id)
                        .putExtra(Tomorrow.EXTRA_MSG_DETAILS, text).putExtra(Tomorrow.EXTRA_MSG, text)
                        .putExtra(Tomorrow.EXTRA_MSG_DATE, date).putExtra(Tomorrow.EXTRA_MSG_TIME, time)).setup().get();
    }

    @Test
    public void editSendsTheUpdateForItsId() throws Exception {
        Reminder reminder = new Reminder();
        reminder.setText("water plants");
        reminder.setDate("2026-12-20 9:05 AM");
        // The reminder is created on the server directly, in the app's "yyyy-MM-dd h:mm AM" form,
        // which the server stores as UTC.
        String id = TomorrowApi.getClient("test").addNewReminder(reminder).execute().body().getId();
        ReminderActivity activity = edit(id, "water plants", "2026-12-20", "09:05 AM");
        // The date is shown as day, full month name and year.
        assertEquals("20 December 2026", ((TextView) activity.findViewById(R.id.textView_date)).getText().toString());
        pickTime(activity, 10, 30);
        activity.findViewById(R.id.button_save).performClick();
        Host.await(activity::isFinishing);
        List<Reminder> saved = onServer("water plants");
        // One reminder carrying the old id proves the save updated it in place; a new POST would
        // have given a second reminder with a new id.
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getId());
        assertEquals("2026-12-20", Reminder.getParsedReminderDate(saved.get(0).getDate()));
        assertEquals("10:30 AM", saved.get(0).getParsed12HourFormatTime(saved.get(0).getDate()));
    }

    @Test
    public void aRefusedEditStaysOpenAndIsSentAgainAsAnEdit() throws Exception {
        // An id the server does not know makes its update answer 404.
        ReminderActivity activity = edit("no-such-id", "feed cat", "2026-12-20", "09:05 AM");
        activity.findViewById(R.id.button_save).performClick();
        waitASecond();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_save).performClick();
        waitASecond();
        assertFalse(activity.isFinishing());
        // Both saves were refused and the activity stayed open. An empty result also shows the
        // second save was still sent as an edit, since a plain create would have stored a reminder
        // with this text.
        assertTrue(onServer("feed cat").isEmpty());
    }

    @Test
    public void aDeniedLocationPermissionLeadsToTheAppsSettings() {
        ReminderActivity activity = open("x");
        activity.findViewById(R.id.button_selector).performClick();
        // No permission was granted here, so saving in place mode asks for location first.
        activity.findViewById(R.id.button_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Tomorrow.REQUEST_LOCATION_PERMISSION, request.requestCode);
        // Two denial results answer the two permissions requested; the dialog's positive button is
        // expected to open the app's details screen in system settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.synevo.tomorrow", settings.getDataString());
    }

    @Test
    public void theAlarmPostsANotificationThatOpensHome() throws Exception {
        ReminderActivity activity = open("stretch");
        // No date or time is picked, yet saving must still schedule an alarm.
        activity.findViewById(R.id.button_save).performClick();
        // Sending the alarm's PendingIntent stands in for the alarm going off; idling lets
        // whatever it starts post the notification.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("stretch", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The last intent in the notification's PendingIntent is the one that ends on top, so it
        // is the one expected to open MainActivity.
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
