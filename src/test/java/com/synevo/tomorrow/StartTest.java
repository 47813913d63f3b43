/*
 * Robolectric tests of the login screen against the local API server. They cover a sign-up that
 * stores the user and opens MainActivity, a start with a stored user that skips the form, and an
 * empty email that sends nothing.
 */
package com.synevo.tomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.home.LoginActivity;
import com.synevo.tomorrow.home.MainActivity;
import com.synevo.tomorrow.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Each test calls this, but only the first call in the JVM starts a server.
        Host.startServer();
    }

    @Test
    public void signUpSavesTheUserAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("ann@example.com");
        login.findViewById(R.id.button_sign_in).performClick();
        // Polls until the asynchronous sign-up reply has run and login has finished.
        Host.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new SavedData(login).isUserLoggedIn());
        // getToken must return something other than "NOT FOUND", which shows a token was stored
        // from the response.
        assertFalse(new SavedData(login).getToken().equals("NOT FOUND"));
    }

    @Test
    public void aSignedInStartGoesHome() {
        User user = new User();
        // A user with only an email is enough for isUserLoggedIn to pass here.
        user.setEmail("bo@example.com");
        new SavedData(RuntimeEnvironment.getApplication()).saveUserData(user);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The redirect happens inside onCreate, so no server call or looper wait is involved.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyEmailSendsNothing() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_sign_in).performClick();
        // The toast is shown synchronously in onClick, before any network work.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any request that had been sent time to come back and run its
        // callback; login must still be open afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
    }
}
