/*
 * Gson model of one reminder: a server id read from the JSON key "_id", an ISO-8601 date string,
 * text and a place. Static and instance helpers reformat that date string with Joda-Time, and
 * grouping helpers split a reminder list into today, tomorrow and place-only lists. A reminder
 * whose date is null counts as a place reminder. The grouping helpers compare the date written as
 * dd-MM-yyyy with the caller's string, so callers must pass today's or tomorrow's date in exactly
 * that form.
 */
package com.synevo.tomorrow.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Reminder {

    @SerializedName("_id")
    private String id;
    /**
     * Holds the server's timestamp text in the form the getParsed helpers read. Null marks a
     * reminder tied only to a place.
     */
    private String date;
    private String text;
    private PlaceModel place;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public PlaceModel getPlace() {
        return place;
    }

    public void setPlace(PlaceModel place) {
        this.place = place;
    }

    public static String getParsedDate(String ISOFormattedDate) {

        // Example input: "2017-03-05T14:30:00.000+0000". Joda turns the parsed instant into the
        // device's default time zone before printing, so the day printed can differ from the day
        // written in the string.
        String jodaReminderDate = "YYYY-MM-dd'T'HH:mm:ss.SSSZ";
        String appReminderDate = "dd-MM-yyyy";
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(jodaReminderDate);
        // Joda's parseDateTime throws IllegalArgumentException when the text does not match the
        // pattern, and every parse helper here passes that exception on to its caller.
        DateTime jodaTime = dateTimeFormatter.parseDateTime(ISOFormattedDate);
        DateTimeFormatter formatter = DateTimeFormat.forPattern(appReminderDate);
        // The example above prints as "05-03-2017" in a UTC zone. This is the form the grouping
        // helpers compare.
        return formatter.print(jodaTime);
    }

    public static String getParsedReminderDate(String ISOFormattedDate) {

        String jodaReminderDate = "YYYY-MM-dd'T'HH:mm:ss.SSSZ";
        String appReminderDate = "yyyy-MM-dd";
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(jodaReminderDate);
        DateTime jodaTime = dateTimeFormatter.parseDateTime(ISOFormattedDate);
        // Same parse as getParsedDate, but printed year first. The example gives "2017-03-05".
        DateTimeFormatter formatter = DateTimeFormat.forPattern(appReminderDate);
        return formatter.print(jodaTime);
    }

    public String getParsed12HourFormatTime(String ISOFormattedDate){
        String jodaReminderDate = "YYYY-MM-dd'T'HH:mm:ss.SSSZ";
        String appReminderDate = "hh:mm aa";
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(jodaReminderDate);
        // "hh:mm aa" is a 12-hour clock with an AM/PM marker, so 14:30 prints as "02:30 PM". The
        // marker text follows the default locale.
        DateTime jodaTime = dateTimeFormatter.parseDateTime(ISOFormattedDate);
        DateTimeFormatter formatter = DateTimeFormat.forPattern(appReminderDate);
        return formatter.print(jodaTime);
    }

    public String getParsedDayOfWeek(String ISOFormattedDate){
        String jodaReminderDate = "YYYY-MM-dd'T'HH:mm:ss.SSSZ";
        String appReminderDate = "EEEE";
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(jodaReminderDate);
        DateTime jodaTime = dateTimeFormatter.parseDateTime(ISOFormattedDate);
        // "EEEE" is the full weekday name in the default locale. 2017-03-05 prints as "Sunday".
        DateTimeFormatter formatter = DateTimeFormat.forPattern(appReminderDate);
        return formatter.print(jodaTime);
    }

    public static String getParsedDateInUTCFormat(String mReminderDateTime) {
        return "";
    }

    /**
     * Keeps reminders whose date, printed as dd-MM-yyyy, equals currentDate, in the input order.
     * Undated reminders are skipped and the input list is left unchanged.
     */
    public static List<Reminder> getTodayList(List<Reminder> allReminders, String currentDate){
        List<Reminder> todayList = new ArrayList<>();
        for (Reminder reminder : allReminders){
            if (reminder.getDate() != null){
                String reminderDate = getParsedDate(reminder.getDate());
                if (reminderDate.equals(currentDate))
                    todayList.add(reminder);
            }
        }
        return todayList;
    }

    /**
     * Same filter as getTodayList, matched against tomorrowDate instead.
     */
    public static List<Reminder> getTomorrowList(List<Reminder> allReminders, String tomorrowDate){
        List<Reminder> tomorrowList = new ArrayList<>();
        for (Reminder reminder : allReminders){
            if (reminder.getDate() != null) {
                String reminderDate = getParsedDate(reminder.getDate());
                if (reminderDate.equals(tomorrowDate))
                    tomorrowList.add(reminder);
            }
        }
        return tomorrowList;
    }

    /**
     * Keeps only the undated reminders, which are the place reminders, in input order.
     */
    public static List<Reminder> getPlaceReminderList(List<Reminder> allReminders) {
        List<Reminder> placeReminderList = new ArrayList<>();
        for (Reminder reminder: allReminders){
            if (reminder.getDate() == null)
                placeReminderList.add(reminder);
        }
        return placeReminderList;
    }

    public static List<Reminder> getTodayAndPlaceReminderList(List<Reminder> allReminders, String currentDate){
        List<Reminder> todayAndPlaceReminderList = new ArrayList<>();
        // A dated reminder always refreshes reminderDate before the test, and an undated one is
        // taken by the null check, so a value left over from an earlier pass never decides
        // inclusion.
        String reminderDate = "";
        for (Reminder reminder : allReminders){
            if (reminder.getDate() != null)
                reminderDate = getParsedDate(reminder.getDate());
            // Reminders without a date are place reminders and are always included
            if (reminderDate.equals(currentDate) || reminder.getDate() == null)
                todayAndPlaceReminderList.add(reminder);
        }
        return todayAndPlaceReminderList;
    }
}
