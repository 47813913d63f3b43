/*
 * Tests NewLocationActivity, the screen that saves a named place at the device's current location,
 * under Robolectric. setUp starts the test host and points the Facebook SDK's static context at
 * this test's application. It also grants both location permissions and enables the GPS provider,
 * so every test begins able to read a location. The first test goes from ReminderActivity's place
 * selector through its add button into NewLocationActivity, saves, and expects the name to appear
 * in the still-open selector. The second saves with no known location and then with the
 * permissions denied, and expects toasts, a permission request and no place on the server.
 */
package com.synevo.tomorrow.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.synevo.tomorrow.Host;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.Tomorrow;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.network.TomorrowApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NewLocationActivityTest {

    /**
     * setUp and the tests reach the LocationManager through this one application, so the provider
     * enabled in setUp is the one whose last known location the tests set.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The random suffix keeps the name apart from places that other tests add, so the list lookup
     * and the server check match only this test's place.
     */
    private final String name = "Place " + UUID.randomUUID();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // TomorrowUtils reads the LocationManager of the Facebook SDK's context, kept from the first test.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void savedPlaceIsListedInThePlaceSelector() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.43);
        here.setLongitude(26.10);
        // The location has to be known before NewLocationActivity is built and saves, or the save
        // is refused as in the second test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<ReminderActivity> reminder = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(app, ReminderActivity.class).putExtra(Tomorrow.EXTRA_MSG, "x")).setup();
        reminder.get().findViewById(R.id.text_view_my_locations).performClick();
        // Runs the work the click posted, so the selector fragment is attached before
        // getFragments().get(0) reads it as the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ((ReminderActivity.PlaceSelector) reminder.get().getSupportFragmentManager().getFragments().get(0)).getDialog();
        sheet.findViewById(R.id.button_add_new_place).performClick();

        // Robolectric only records a started activity, so the test reads the intent and builds
        // NewLocationActivity from it itself.
        Intent addPlace = shadowOf(reminder.get()).getNextStartedActivity();
        assertEquals(NewLocationActivity.class.getName(), addPlace.getComponent().getClassName());
        NewLocationActivity newLocation = Robolectric.buildActivity(NewLocationActivity.class, addPlace).setup().get();
        ((EditText) newLocation.findViewById(R.id.edit_text_place_name)).setText(name);
        newLocation.findViewById(R.id.button_save_place).performClick();
        // Waits for the save to finish, which is asynchronous, before returning to the reminder
        // screen.
        Host.await(newLocation::isFinishing);
        // The test relies on pause and resume to make the still-open selector load the places
        // again; the next line waits until the new name is in its list, where position gives -1
        // while it is absent.
        reminder.pause().resume();
        Host.await(() -> ReminderActivityTest.position((ListView) sheet.findViewById(R.id.list), name) >= 0);
    }

    @Test
    public void saveWithoutLocationSendsNothingAndStays() throws Exception {
        // Built with no last known location set, so no location is known even though setUp granted
        // the permissions.
        NewLocationActivity newLocation = Robolectric.setupActivity(NewLocationActivity.class);
        ((EditText) newLocation.findViewById(R.id.edit_text_place_name)).setText(name);
        newLocation.findViewById(R.id.button_save_place).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(newLocation.isFinishing());
        assertEquals("Your location is not known yet", ShadowToast.getTextOfLatestToast());

        // A known location without the permission is not read: the permission is asked for.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        newLocation.findViewById(R.id.button_save_place).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in total means the second click also showed one, besides the first click's
        // toast checked above.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Tomorrow.REQUEST_LOCATION_PERMISSION, shadowOf(newLocation).getLastRequestedPermission().requestCode);
        // Reads every place on the server and checks that neither click sent this name.
        for (PlaceModel place : TomorrowApi.getClient("t").getPlaces().execute().body()) {
            assertFalse(name.equals(place.getName()));
        }
    }
}
