/*
 * Shows the settings screen and sends every tap on its five views to one click handler, which
 * picks an action by view id: go back, open the new-place screen, sign out, write an email or open
 * the website. Signing out deletes the stored user through SavedData and then starts the login
 * screen in a new, cleared task, so the screens the user was signed in on are no longer behind it.
 */
package com.synevo.tomorrow.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.common.SavedData;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton buttonBack;
    private TextView textAddNewPlace;
    private TextView contactUs;
    private TextView visitSite;
    private TextView signOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        buttonBack = (ImageButton) findViewById(R.id.button_back_settings);
        textAddNewPlace = (TextView) findViewById(R.id.text_view_add_new_place);
        contactUs = (TextView) findViewById(R.id.text_view_contact_us);
        visitSite =(TextView) findViewById(R.id.text_visit_website);
        // The sign-out view is the one with id text_view_connect_social_media, and onClick sends
        // that same id to signOut().
        signOut = (TextView) findViewById(R.id.text_view_connect_social_media);
        buttonBack.setOnClickListener(this);
        textAddNewPlace.setOnClickListener(this);
        visitSite.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        signOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here do nothing, so a view that gets this listener also needs a case
        // here.
        switch (v.getId()){
            case R.id.button_back_settings:
                onBackPressed();
                break;
            case R.id.text_view_add_new_place:
                showMap();
                break;
            case R.id.text_view_connect_social_media:
                signOut();
                break;
            case R.id.text_view_contact_us:
                mailToUs();
                break;
            case R.id.text_visit_website:
                showWebSite();
                break;
        }
    }

    private void signOut() {
        SavedData savedData = new SavedData(this);
        // The stored user is cleared before LoginActivity starts, so the saved user is already
        // gone when the login screen opens.
        savedData.clearUser();
        Intent signOutIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task.
        // LoginActivity becomes the only screen, and Back cannot return to settings or other
        // signed-in screens.
        signOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(signOutIntent);
    }

    private void mailToUs(){
        // ACTION_SENDTO with a mailto Uri offers only apps that handle mailto, so the email is
        // written in a mail app and is not sent directly.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","hello@reminders.example", null));
        // The chooser asks the user to pick an app each time, and no default app is remembered.
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    private void showWebSite() {
        // ACTION_VIEW on an https Uri passes the page to whichever app handles web links, usually
        // a browser.
        Intent showSite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reminders.example/"));
        startActivity(showSite);
    }

    private void showMap() {
        Intent locationIntent = new Intent(this, NewLocationActivity.class);
        startActivity(locationIntent);
    }
}
