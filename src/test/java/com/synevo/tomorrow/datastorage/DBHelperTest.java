/*
 * Robolectric tests of the local DBHelper store: pruning of expired reminders, and places
 * deduplicated by coordinates with ids in insertion order.
 */
package com.synevo.tomorrow.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.PlaceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void deleteAllExpiredDataRemovesOnlyPastRemindersWithoutAPlace() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        String today = TomorrowUtils.getInstance().getCurrentDate();
        String tomorrow = TomorrowUtils.getInstance().getNextDay();
        // The arguments are text, a day-first date string, a time and a place id. Dated rows pass
        // no place id.
        assertTrue(db.insertData("past", "01-01-2020", "10:00 AM", null));
        assertTrue(db.insertData("today", today, "10:00 AM", null));
        assertTrue(db.insertData("tomorrow", tomorrow, "10:00 AM", null));
        // A place row with a past date and no time must survive pruning because it has a place id.
        assertTrue(db.insertData("at a place", "02-01-2020", null, "1"));

        // Only the past dated row without a place is expected to go.
        db.deleteAllExpiredData();

        assertTrue(db.getAllRemindersByDate("01-01-2020").isEmpty());
        assertEquals("today", db.getAllRemindersByDate(today).get(0).getText());
        assertEquals("tomorrow", db.getAllRemindersByDate(tomorrow).get(0).getText());
        // A lookup by the stored date string finds the place row, which shows it was kept.
        assertEquals("at a place", db.getAllRemindersByDate("02-01-2020").get(0).getText());
    }

    @Test
    public void placesAreKeyedByTheirCoordinates() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        PlaceModel home = new PlaceModel();
        home.setName("Home");
        home.setLatLng(new LatLng(52.52, 13.405));
        PlaceModel sameSpot = new PlaceModel();
        sameSpot.setName("Flat");
        sameSpot.setLatLng(new LatLng(52.52, 13.405));
        PlaceModel office = new PlaceModel();
        office.setName("Office");
        office.setLatLng(new LatLng(48.137, 11.575));
        PlaceModel unknown = new PlaceModel();
        unknown.setLatLng(new LatLng(40.0, 3.0));

        assertTrue(db.insertPlace(home));
        // Inserting a second place at the same coordinates still returns true, but it adds no row
        // and the first name, "Home", is kept.
        assertTrue(db.insertPlace(sameSpot));
        assertEquals(1, db.fetchAllPlaces().size());
        assertEquals("Home", db.fetchAllPlaces().get(0).getName());
        assertTrue(db.insertPlace(office));
        assertEquals(2, db.fetchAllPlaces().size());

        // Ids are row numbers in insertion order. The shared coordinates map to the first row,
        // "1", even though they are looked up under the name "Flat", and the office maps to "2".
        assertEquals("1", db.fetchPlaceId(sameSpot));
        assertEquals("2", db.fetchPlaceId(office));
        // Coordinates that were never inserted give null.
        assertNull(db.fetchPlaceId(unknown));
    }
}
