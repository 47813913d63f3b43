/*
 * Home screen with two reminder lists: today's, together with undated place reminders, and
 * tomorrow's. Both are refilled from the server on every onResume. A tap opens ReminderActivity in
 * edit mode with the reminder's fields, a long press deletes the reminder on the server and
 * reloads, and the add button opens ReminderActivity with the typed text. The activity itself is
 * the Retrofit callback that fills both adapters from one response.
 */
package com.synevo.tomorrow.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;
import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.network.TomorrowApi;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<List<Reminder>> {

    private EditText mEditTextReminder;
    private Button mButtonAdd;
    private Button mButtonSettings;
    private TextView mTextViewToday, mTextViewTomorrow;
    private ListView mListViewToday, mListViewTomorrow;
    /**
     * Both adapters come from getReminderAdapter and are replaced together in onResponse, so they
     * reflect the same fetch.
     */
    private ArrayAdapter<Reminder> mTodayAdapter, mTomorrowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mEditTextReminder = (EditText) findViewById(R.id.edit_text_reminder);
        mButtonAdd = (Button) findViewById(R.id.button_add_reminder);
        mButtonSettings = (Button) findViewById(R.id.button_settings);
        mTextViewToday = (TextView) findViewById(R.id.text_view_today);
        mTextViewTomorrow = (TextView) findViewById(R.id.text_view_tomorrow);
        mListViewToday = (ListView) findViewById(R.id.list_today);
        mListViewTomorrow = (ListView) findViewById(R.id.list_tomorrow);
        TomorrowUtils utils = TomorrowUtils.getInstance();
        // The header text is built once here from TomorrowUtils and is not refreshed by later
        // reloads.
        mTextViewToday.setText("Today, " + utils.getDayOfWeek() + " " + utils.getCurrentDateWithMonthName());
        mTextViewTomorrow.setText("Tomorrow, " + utils.getNextDayOfWeek() + " " + utils.getNextDateWithMonthName());
        mTodayAdapter = getReminderAdapter();
        mTomorrowAdapter = getReminderAdapter();
        mListViewToday.setAdapter(mTodayAdapter);
        mListViewTomorrow.setAdapter(mTomorrowAdapter);
        // One loop attaches the same handlers to both lists. The reminder comes from
        // parent.getItemAtPosition, so each list's own adapter supplies it.
        for (ListView listView : new ListView[]{mListViewToday, mListViewTomorrow}) {
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                    editReminder((Reminder) parent.getItemAtPosition(position)));
            listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                deleteReminder((Reminder) parent.getItemAtPosition(position));
                // Returning true consumes the long press, so the normal click that would open the
                // editor does not also fire.
                return true;
            });
        }
        mButtonAdd.setOnClickListener(this);
        mButtonSettings.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also refreshes the lists when the user comes back
        // from ReminderActivity or SettingsActivity. The first start runs it too, because onResume
        // follows onCreate.
        loadReminders();
    }

    private void loadReminders() {
        // Every load uses the token stored at sign-in, and the reply lands in this activity's
        // onResponse or onFailure.
        TomorrowApi.getClient(new SavedData(this).getToken()).getUserReminders().enqueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_reminder:
                Intent reminderIntent = new Intent(this, ReminderActivity.class);
                // The typed text is passed even when it is empty, and the field is not cleared
                // afterwards.
                reminderIntent.putExtra(Tomorrow.EXTRA_MSG, mEditTextReminder.getText().toString());
                startActivity(reminderIntent);
                break;
            case R.id.button_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    private ArrayAdapter<Reminder> getReminderAdapter() {
        // text1 is the resource the base adapter writes toString() into; getView replaces that
        // with the reminder text and fills text2 itself.
        return new ArrayAdapter<Reminder>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Reminder reminder = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(reminder.getText());
                // A place reminder has no date: its place is shown instead of a time.
                ((TextView) view.findViewById(android.R.id.text2)).setText(reminder.getDate() == null
                        ? reminder.getPlace().getName() : reminder.getParsed12HourFormatTime(reminder.getDate()));
                return view;
            }
        };
    }

    private void editReminder(Reminder reminder) {
        Intent editIntent = new Intent(this, ReminderActivity.class);
        // Besides the "EDIT" flag and the id, the reminder text is sent twice, once as details and
        // once as message.
        editIntent.putExtra("EDIT", true);
        editIntent.putExtra(Tomorrow.EXTRA_MSG_ID, reminder.getId());
        editIntent.putExtra(Tomorrow.EXTRA_MSG_DETAILS, reminder.getText());
        editIntent.putExtra(Tomorrow.EXTRA_MSG, reminder.getText());
        // An undated place reminder gets the current date and time so that both extras are filled.
        // A dated reminder gets its own date reformatted and its time in 12-hour form, for example
        // "09:05 AM".
        if (reminder.getDate() == null) {
            editIntent.putExtra(Tomorrow.EXTRA_MSG_DATE, TomorrowUtils.getInstance().getCurrentDateForReminder());
            editIntent.putExtra(Tomorrow.EXTRA_MSG_TIME, TomorrowUtils.getInstance().getTimeNowString());
        } else {
            editIntent.putExtra(Tomorrow.EXTRA_MSG_DATE, Reminder.getParsedReminderDate(reminder.getDate()));
            editIntent.putExtra(Tomorrow.EXTRA_MSG_TIME, reminder.getParsed12HourFormatTime(reminder.getDate()));
        }
        startActivity(editIntent);
    }

    private void deleteReminder(Reminder reminder) {
        TomorrowApi.getClient(new SavedData(this).getToken()).deleteReminder(reminder.getId())
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any server reply, including an error status, triggers a reload, so the
                        // lists show what the server now holds. A network failure only logs and
                        // leaves the row in place.
                        loadReminders();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Tag", t.toString());
                    }
                });
    }

    @Override
    public void onResponse(Call<List<Reminder>> call, Response<List<Reminder>> response) {
        // A non-2xx status leaves both lists as they were.
        if (response.isSuccessful()) {
            List<Reminder> allReminders = response.body();
            // Each list is cleared before the filtered items are added, so a reload replaces the
            // rows rather than appending to them. The filters get today's and tomorrow's date
            // strings from TomorrowUtils.
            mTodayAdapter.clear();
            mTodayAdapter.addAll(Reminder.getTodayAndPlaceReminderList(allReminders, TomorrowUtils.getInstance().getCurrentDate()));
            mTomorrowAdapter.clear();
            mTomorrowAdapter.addAll(Reminder.getTomorrowList(allReminders, TomorrowUtils.getInstance().getNextDay()));
        }
    }

    @Override
    public void onFailure(Call<List<Reminder>> call, Throwable t) {
        // A failure only logs, and the lists keep their earlier contents.
        Log.e("Tag", t.toString());
    }
}
