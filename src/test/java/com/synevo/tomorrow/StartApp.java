/*
 * Manual run that opens whatever activity the manifest declares as launcher and signs in with a
 * name and email. It then opens the activity that login started and prints the visible text of
 * both screens.
 */
package com.synevo.tomorrow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README), outside the test run: starts the API stand-in on 127.0.0.1, opens
 * the app's launcher activity as Android would, signs in and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(login);
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("ann@example.com");
        login.findViewById(R.id.button_sign_in).performClick();
        // Waits for the login activity to finish, which it does after opening the next screen.
        Host.await(login::isFinishing);
        // The intent that login started is built into a real activity, because Robolectric only
        // records started intents.
        Intent home = shadowOf(login).getNextStartedActivity();
        print(Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home)
                .setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown() skips views hidden directly or through an ancestor.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Empty text views print their hint in brackets, so unfilled form fields still appear.
            // Buttons and edit texts are TextViews, so they print too.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
