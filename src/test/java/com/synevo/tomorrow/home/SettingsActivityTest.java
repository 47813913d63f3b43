/*
 * Runs one Robolectric test that clicks each row of SettingsActivity and checks the intent it
 * starts. A user is saved first, so the social-media row has a logged-in state to clear. Each
 * getNextStartedActivity call takes the next recorded start, so every check follows its own click.
 * The back button must finish the activity.
 */
package com.synevo.tomorrow.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachRowStartsWhatItNames() {
        User user = new User();
        user.setName("Settings Sam");
        user.setEmail("settings-sam@example.com");
        // Saved before the activity is built, so it starts logged in; the later isUserLoggedIn
        // check is meaningful only because of this.
        new SavedData(RuntimeEnvironment.getApplication()).saveUserData(user);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

        settings.findViewById(R.id.text_view_add_new_place).performClick();
        assertEquals(NewLocationActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.text_view_contact_us).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hello@reminders.example", mail.getData().getSchemeSpecificPart());

        settings.findViewById(R.id.text_visit_website).performClick();
        Intent site = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("https://reminders.example/"), site.getData());

        settings.findViewById(R.id.text_view_connect_social_media).performClick();
        // The social-media row logs the user out before it starts the login screen.
        assertFalse(new SavedData(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality means the login intent carries no flags besides new-task and clear-task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());

        settings.findViewById(R.id.button_back_settings).performClick();
        assertTrue(settings.isFinishing());
    }
}
