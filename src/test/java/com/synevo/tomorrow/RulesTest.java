/*
 * Checks rules that sit outside the screens: parsing server ISO dates into a local day and a
 * 12-hour time, sorting reminders into the today and tomorrow lists, the shape of the sign-up auth
 * value, and that the API server admits only requests carrying the authorization header.
 */
package com.synevo.tomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.network.TomorrowApi;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void isoDatesAreParsedAndSortedIntoTodayAndTomorrow() {
        // The pattern writes a UTC time followed by a literal ".000Z", which is the form the
        // reminder parsers must read.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        // A fixed local time of 18:05 makes the expected 12-hour text "06:05 PM". The UTC round
        // trip must bring back the same local day and time.
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        Reminder today = new Reminder();
        today.setDate(iso.format(calendar.getTime()));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime()),
                Reminder.getParsedDate(today.getDate()));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()),
                Reminder.getParsedReminderDate(today.getDate()));
        assertEquals("06:05 PM", today.getParsed12HourFormatTime(today.getDate()));

        calendar.add(Calendar.DATE, 1);
        Reminder tomorrow = new Reminder();
        tomorrow.setDate(iso.format(calendar.getTime()));
        // A reminder with no date acts as the place reminder and must appear in the today list.
        Reminder place = new Reminder();
        String currentDate = TomorrowUtils.getInstance().getCurrentDate();
        // Both input orders must give place then today, with the tomorrow reminder dropped.
        assertEquals(Arrays.asList(place, today),
                Reminder.getTodayAndPlaceReminderList(Arrays.asList(tomorrow, place, today), currentDate));
        assertEquals(Arrays.asList(place, today),
                Reminder.getTodayAndPlaceReminderList(Arrays.asList(place, tomorrow, today), currentDate));
        // The tomorrow filter keeps only the next-day reminder and drops both the undated one and
        // today's.
        assertEquals(Arrays.asList(tomorrow), Reminder.getTomorrowList(Arrays.asList(place, today, tomorrow),
                TomorrowUtils.getInstance().getNextDay()));

        // The server's dates are in UTC and may carry milliseconds.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Both the java.util and Joda defaults are switched because each keeps its own zone.
            // 20:00 UTC plus Tokyo's nine hours passes midnight, so the expected local day is the
            // next one, and the ".250" milliseconds must not break parsing.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
            assertEquals("16-12-2026", Reminder.getParsedDate("2026-12-15T20:00:00.250Z"));
        } finally {
            // Restoring both defaults keeps the zone change from leaking into later tests in the
            // same JVM.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    @Test
    public void tomorrowAuthIsBase64OfTodaysDate() {
        String auth = TomorrowUtils.getInstance().getTomorrowAuth();
        // An HTTP header value cannot carry a trailing newline, so the encoded value must end
        // without one.
        assertFalse(auth.endsWith("\n"));
        // The month and day are not zero-padded (pattern "yyyy/M/d") and are prefixed with
        // "tomorrow-".
        assertEquals("tomorrow-" + new SimpleDateFormat("yyyy/M/d", Locale.US).format(new Date()),
                new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8));
    }

    @Test
    public void onlyRequestsWithTheAuthorizationHeaderGetIn() throws Exception {
        Host.startServer();
        retrofit2.Response<?> places = TomorrowApi.getClient("token").getPlaces().execute();
        assertTrue(places.isSuccessful());
        places = TomorrowApi.getClient("other").getPlaces().execute();
        // networkResponse().request() is the request as actually sent, so this shows the client
        // put the given token into the authorization header.
        assertEquals("other", places.raw().networkResponse().request().header("authorization"));
        // The stand-in serves no place updates or deletes, so the calls reach it and are not found.
        assertEquals(404, TomorrowApi.getClient("other").updatePlace(new Reminder()).execute().code());
        assertEquals(404, TomorrowApi.getClient("other").deletePlace("none").execute().code());
        Request plain = new Request.Builder().url(System.getProperty("tomorrow.api.url") + "api/v1/places").build();
        try (Response response = new OkHttpClient().newCall(plain).execute()) {
            // A bare OkHttp request without the header gets 401 from the server.
            assertEquals(401, response.code());
        }
    }
}
