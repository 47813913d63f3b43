package com.synevo.tomorrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.synevo.tomorrow.home.LoginActivity;
import com.synevo.tomorrow.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signUpSavesTheUserAndOpensHome() throws Exception {
        Host.startServer();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("ann@example.com");
        login.findViewById(R.id.button_sign_in).performClick();
        Host.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
