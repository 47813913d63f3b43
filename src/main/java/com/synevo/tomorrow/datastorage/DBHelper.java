/*
 * Stores reminders and places in a local SQLite database through SQLiteOpenHelper, which creates
 * both tables on first open and drops and recreates them when the version changes. A reminder
 * holds details, a dd-MM-yyyy date string, a time and an optional place id. A place holds a name
 * and a latitude/longitude pair. Place lookups scan every place row and match on exact
 * coordinates, so insertPlace checks for an existing place before inserting, and fetchPlaceId
 * later recovers the generated id. deleteAllExpiredData reads all reminders, picks expired ones in
 * memory against the current date, and deletes their ids in one statement.
 */
package com.synevo.tomorrow.datastorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.model.Reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Reminder.db";
    private static final String TABLE_REMINDER = "ToDo_table";
    private static final String TABLE_PLACE = "Place_table";

    private static final String ID = "ID";
    private static final String DETAILS = "DETAILS";
    private static final String DATE = "DATE";
    private static final String TIME = "TIME";
    private static final String PLACE = "PLACE";

    private static final String PLACE_ID = "PLACE_ID";
    private static final String PLACE_NAME = "PLACE_NAME";
    private static final String PLACE_Lat = "PLACE_Lat";
    private static final String PLACE_Lng = "PLACE_Lng";


    /**
     * Opened in the constructor and reassigned by updateData and deleteData; the other methods use
     * a local variable of the same name instead.
     */
    private SQLiteDatabase db;
    /**
     * Column order ID, DETAILS, DATE, TIME, PLACE fixes the cursor indexes 0 to 4 read below;
     * PLACE holds a place row's PLACE_ID.
     */
    private static final String CREATE_TABLE_REMINDER = "create table "
            + TABLE_REMINDER + " (" + ID
            + " integer primary key autoincrement, " + DETAILS
            + " text not null, " + DATE
            + " text not null, " + TIME
            + " text," + PLACE
            + " integer, FOREIGN KEY (" + PLACE
            + ") REFERENCES " + TABLE_PLACE + "(" + PLACE_ID + "));";


    /**
     * Column order PLACE_ID, PLACE_NAME, PLACE_Lat, PLACE_Lng fixes the cursor indexes 0 to 3 used
     * by every place scan.
     */
    private static final String CREATE_TABLE_PLACE = "create table "
            + TABLE_PLACE + " (" + PLACE_ID
            + " integer primary key autoincrement, " + PLACE_NAME
            + " text not null " + ", " + PLACE_Lat
            + " double not null" + ", " + PLACE_Lng
            + " double not null)";

    public DBHelper(Context context) {
        // Version 1; raising this number makes the framework call onUpgrade on the next open.
        super(context, DATABASE_NAME, null, 1);
        // Opening here triggers onCreate on the first run, so both tables exist before any other
        // method runs.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_REMINDER);
        db.execSQL(CREATE_TABLE_PLACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored reminder and place before recreating the empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACE);
        onCreate(db);
    }

    /**
     * Returns false when insert reports -1, for example when details or date is null and breaks
     * the not-null rule; a null placeId is stored as NULL.
     */
    public boolean insertData(String editDetails, String editDate, String editTime, String placeId) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(DETAILS, editDetails);
        contentvalues.put(DATE, editDate);
        contentvalues.put(TIME, editTime);
        contentvalues.put(PLACE, placeId);

        long result = db.insert(TABLE_REMINDER, null, contentvalues);
        db.close();

        return result != -1;
    }

    public List<Reminder> getAllRemindersByDate(String date) {
        List<Reminder> reminderList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the date text exactly, so callers must pass the same dd-MM-yyyy form that was
        // stored; each result carries only text and date.
        String selectQuery = "SELECT * FROM " + TABLE_REMINDER + " WHERE  "+ DATE +"=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = new Reminder();
                reminder.setText(cursor.getString(1));
                reminder.setDate(cursor.getString(2));
                reminderList.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return reminder list
        return reminderList;
    }

    public void deleteAllExpiredData() {
        List<Reminder> reminderList = new ArrayList<>();
        List<Reminder> removableReminderList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_REMINDER;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getString(0));
                reminder.setText(cursor.getString(1));
                reminder.setDate(cursor.getString(2));
                // Index 4 is PLACE; only a non-null place id gets a PlaceModel, and isExpired
                // keeps reminders that have one.
                if (!cursor.isNull(4)) {
                    PlaceModel place = new PlaceModel();
                    place.setId(cursor.getString(4));
                    reminder.setPlace(place);
                }
                reminderList.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (Reminder reminder : reminderList) {
            if (isExpired(reminder)) {
                removableReminderList.add(reminder);
            }
        }
        // Skipping the empty case avoids building a statement with an empty IN list.
        if (!removableReminderList.isEmpty()) deleteReminders(removableReminderList);
    }

    private void deleteReminders(List<Reminder> reminderList) {
        StringBuilder reminderIds = new StringBuilder();
        for (Reminder reminder : reminderList) {
            reminderIds.append(reminder.getId());
            // Adds a comma after each id except the last, so ids 3, 7 and 9 become "3,7,9".
            if (reminderList.size() - 1 != reminderList.indexOf(reminder))
                reminderIds.append(",");
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_REMINDER + " WHERE  "+ ID +" in (" + reminderIds.toString() + ")";
        db.execSQL(deleteQuery);
        db.close();
    }

    /**
     * Expired when there is no date, or when today is strictly after the reminder's date and it
     * has no place. For example, a placeless reminder dated yesterday is removed, the same
     * reminder with a place is kept, and one dated today is kept because after is false.
     */
    private boolean isExpired(Reminder reminder) {
        return reminder.getDate() == null || (getDate(TomorrowUtils.getInstance().getCurrentDate
                ()).after(getDate(reminder.getDate())
        ) && reminder.getPlace() == null);
    }

    /**
     * Parses with a fixed US-locale pattern, so both dates compare at midnight of their day; on a
     * parse failure it prints the stack trace and returns null.
     */
    private Date getDate(String formatDate) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale
                        .US);
        Date currentDate = null;
        try {
            currentDate = mDateFormat.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    public boolean updateData(String id, String details, String date, String time, String place) {
        db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(DETAILS, details);
        contentvalues.put(DATE, date);
        contentvalues.put(TIME, time);
        contentvalues.put(PLACE, place);

        // True when at least one row with this id was changed.
        return db.update(TABLE_REMINDER, contentvalues, "ID=?", new String[]{id}) > 0;
    }

    public int deleteData(int id) {
        db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no reminder has this id.
        return db.delete(TABLE_REMINDER, "ID=?", new String[]{String.valueOf(id)});
    }

    /**
     * Clears only the reminder table; stored places remain.
     */
    public void deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_REMINDER;
        db.execSQL(deleteQuery);
        db.close();
    }

    /**
     * Compares stored coordinates with LatLng.equals, so a place differing only in a late decimal
     * digit counts as new; the cursor is closed before the early return.
     */
    public boolean isPlaceAlreadyPresentInDb(PlaceModel place) {
        SQLiteDatabase db = this.getWritableDatabase();
        String searchQuery = "SELECT * FROM " + TABLE_PLACE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        // looping through all places and comparing their coordinates
        if (cursor.moveToFirst()) {
            do {
                double latitudeDB = cursor.getDouble(2);
                double longitudeDB = cursor.getDouble(3);
                LatLng latlngFromDB = new LatLng(latitudeDB, longitudeDB);
                if (latlngFromDB.equals(place.getLatLng())) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * Returns the PLACE_ID text of the first row with equal coordinates, or null when none
     * matches.
     */
    public String fetchPlaceId(PlaceModel place) {
        String id=null;
        SQLiteDatabase db = this.getWritableDatabase();
        String searchQuery = "SELECT * FROM " + TABLE_PLACE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        // looping through all places and comparing their coordinates
        if (cursor.moveToFirst()) {
            do {
                double latitudeDB = cursor.getDouble(2);
                double longitudeDB = cursor.getDouble(3);
                LatLng latlngFromDB = new LatLng(latitudeDB, longitudeDB);
                if (latlngFromDB.equals(place.getLatLng())) {
                    id = cursor.getString(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return id;
    }

    public boolean insertPlace(PlaceModel place) {
        // Starts true, so an already stored place also yields true; the result means the place is
        // present afterwards, not that a row was added.
        boolean placeInsertedInDB = true;
        if (!isPlaceAlreadyPresentInDb(place)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(PLACE_NAME, place.getName());
            contentvalues.put(PLACE_Lat, place.getLatLng().latitude);
            contentvalues.put(PLACE_Lng, place.getLatLng().longitude);

            long result = db.insert(TABLE_PLACE, null, contentvalues);
            db.close();

            placeInsertedInDB = result != -1;
        }
        return placeInsertedInDB;
    }

    public List<Reminder> setPlaceToReminderList(List
                                                         <Reminder> reminders) {
        Map<String, String> placeMap = new HashMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String searchQuery = "SELECT * FROM " + TABLE_PLACE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        // fetching all place details
        if (cursor.moveToFirst()) {
            do {
                PlaceModel placeModel = new PlaceModel();
                placeModel.setId(cursor.getString(0));
                placeModel.setName(cursor.getString(1));
                double latitudeDB = cursor.getDouble(2);
                double longitudeDB = cursor.getDouble(3);
                LatLng latlngFromDB = new LatLng(latitudeDB, longitudeDB);
                placeModel.setLatLng(latlngFromDB);
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (Reminder reminder : reminders) {
        }

        // return reminder list
        return reminders;
    }

    /**
     * The returned places carry a name and coordinates but no id.
     */
    public List<PlaceModel> fetchAllPlaces() {
        List<PlaceModel> placeList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String searchQuery = "SELECT * FROM " + TABLE_PLACE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.moveToFirst()) {
            do {
                PlaceModel placeModel = new PlaceModel();
                placeModel.setName(cursor.getString(1));
                double latitudeDB = cursor.getDouble(2);
                double longitudeDB = cursor.getDouble(3);
                LatLng latlngFromDB = new LatLng(latitudeDB, longitudeDB);
                placeModel.setLatLng(latlngFromDB);
                placeList.add(placeModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return placeList;
    }
}
