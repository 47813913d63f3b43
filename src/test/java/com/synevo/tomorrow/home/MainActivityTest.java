/*
 * Robolectric tests of MainActivity against the local API server. Reminders created through the
 * API for today, tomorrow, two days out and a place must land in the right lists. Rows must open
 * the editor with the right extras, the add button must forward the typed text, and a long press
 * must delete the reminder on the server.
 */
package com.synevo.tomorrow.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.Host;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.network.TomorrowApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates a reminder on the server synchronously and returns its id. A place reminder gets no
     * date; a dated one gets the local day offset from today plus a fixed 9:05 AM.
     */
    private static String add(String text, int days, PlaceModel place) throws Exception {
        Reminder reminder = new Reminder();
        reminder.setText(text);
        reminder.setPlace(place);
        if (place == null) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, days);
            reminder.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " 9:05 AM");
        }
        // The "test" token is sent as the authorization header value.
        return TomorrowApi.getClient("test").addNewReminder(reminder).execute().body().getId();
    }

    /**
     * Reads item texts straight from the adapter, so it sees data even for rows the ListView has
     * not drawn.
     */
    private static List<String> texts(MainActivity activity, int list) {
        List<String> texts = new ArrayList<>();
        ListView listView = (ListView) activity.findViewById(list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            texts.add(((Reminder) listView.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    @Test
    public void showsTodaysAndTomorrowsRemindersAndOpensThem() throws Exception {
        Host.startServer();
        PlaceModel park = new PlaceModel();
        park.setName("Park");
        park.setLatLng(new LatLng(1, 2));
        String todayId = add("pay rent", 0, null);
        // The place reminder has no date, so it belongs in today's list.
        add("walk dog", 0, park);
        add("dentist", 1, null);
        // A reminder two days out belongs in neither list.
        add("holiday", 2, null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Both lists are filled in the same callback, so waiting on tomorrow's list also means
        // today's is ready.
        Host.await(() -> texts(activity, R.id.list_tomorrow).contains("dentist"));
        List<String> today = texts(activity, R.id.list_today);
        assertTrue(today.contains("pay rent") && today.contains("walk dog"));
        assertFalse(today.contains("dentist") || today.contains("holiday"));
        assertFalse(texts(activity, R.id.list_tomorrow).contains("holiday"));

        ListView todayList = (ListView) activity.findViewById(R.id.list_today);
        int rent = today.indexOf("pay rent");
        // getView is called directly for the place row, whose second line shows the place name
        // instead of a time.
        TextView row = (TextView) todayList.getAdapter().getView(today.indexOf("walk dog"), null, todayList)
                .findViewById(android.R.id.text2);
        assertEquals("Park", row.getText().toString());
        // performItemClick with a null view still reaches the item click listener, which reads the
        // reminder by position.
        todayList.performItemClick(null, rent, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("EDIT", false));
        assertEquals(todayId, edit.getStringExtra(Tomorrow.EXTRA_MSG_ID));
        assertEquals("pay rent", edit.getStringExtra(Tomorrow.EXTRA_MSG_DETAILS));
        // The reminder is dated today, so its parsed date matches getCurrentDateForReminder. Its
        // time comes back zero-padded: "9:05 AM" becomes "09:05 AM".
        assertEquals(TomorrowUtils.getInstance().getCurrentDateForReminder(), edit.getStringExtra(Tomorrow.EXTRA_MSG_DATE));
        assertEquals("09:05 AM", edit.getStringExtra(Tomorrow.EXTRA_MSG_TIME));

        ((EditText) activity.findViewById(R.id.edit_text_reminder)).setText("buy bread");
        activity.findViewById(R.id.button_add_reminder).performClick();
        // Each getNextStartedActivity call consumes one intent, so this returns the add intent,
        // not the earlier edit one.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("buy bread", add.getStringExtra(Tomorrow.EXTRA_MSG));
    }

    @Test
    public void aLongPressDeletesTheReminder() throws Exception {
        Host.startServer();
        add("old note", 0, null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.await(() -> texts(activity, R.id.list_today).contains("old note"));
        ListView today = (ListView) activity.findViewById(R.id.list_today);
        int position = texts(activity, R.id.list_today).indexOf("old note");
        // The long-click listener is called directly with a null view, which deleteReminder never
        // reads.
        today.getOnItemLongClickListener().onItemLongClick(today, null, position, 0);
        // Waits for the delete reply and the reload it triggers to drop the row.
        Host.await(() -> !texts(activity, R.id.list_today).contains("old note"));
        // The server is checked as well, so a reminder that was only hidden from the list would
        // fail the test.
        assertTrue(ReminderActivityTest.onServer("old note").isEmpty());
    }
}
