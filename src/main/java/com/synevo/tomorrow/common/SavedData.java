/*
 * Stores the signed-in user's profile and auth token in the private TOMORROW_PREFERENCE file,
 * which is separate from the application's "prefs" file. saveUserData writes every field,
 * isUserLoggedIn treats a stored email as proof of a session and copies the profile into the
 * static fields, and clearUser wipes the file. The static fields are therefore filled only after
 * isUserLoggedIn has returned true.
 */
package com.synevo.tomorrow.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.synevo.tomorrow.model.User;

public class SavedData {
    private Context context;
    private SharedPreferences sharedpreferences;

    public static final String TOMORROW_PREFERENCES = "TOMORROW_PREFERENCE";
    public static final String USER_ID = "USER_ID";
    private static final String EMAIL = "EMAIL";
    private static final String NAME = "NAME";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String GENDER = "GENDER";
    private static final String TOKEN = "TOKEN";

    /**
     * Shared copies of the profile, null until isUserLoggedIn finds a stored email; clearUser
     * leaves them as they are.
     */
    public static String mName = null ;
    public static String mEmail = null ;
    public static String mPhoneNumber = null ;
    public static String mGender = null ;

    public SavedData(Context context){
        this.context = context;
        sharedpreferences = context.getSharedPreferences(TOMORROW_PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Returns the literal NOT FOUND when no token has been saved, so callers must compare
        // against that text rather than null.
        return sharedpreferences.getString(TOKEN, "NOT FOUND");
    }


    public boolean saveUserData(User user) {
        // apply commits in the background, so the result is always true whether or not the write
        // later succeeds; SharedPreferences treats a null value as removal, so a user with a null
        // email is afterwards not seen as logged in.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(EMAIL, user.getEmail());
        editor.putString(NAME, user.getName());
        editor.putString(USER_ID, user.getId());
        editor.putString(PHONE_NUMBER, user.getPhoneNumber());
        editor.putString(GENDER, user.getGender());
        editor.putString(TOKEN, user.getAuthToken());
        editor.apply();
        return true;
    }

    public boolean isUserLoggedIn() {
        boolean isLoggedIn = sharedpreferences.contains(EMAIL);
        if (isLoggedIn) {
            mName = sharedpreferences.getString(NAME, "NOT FOUND");
            mEmail = sharedpreferences.getString(EMAIL, "NOT FOUND");
            mPhoneNumber = sharedpreferences.getString(PHONE_NUMBER, "NOT FOUND");
            mGender = sharedpreferences.getString(GENDER, "NOT FOUND");
        }
        return isLoggedIn;
    }

    public void clearUser() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Removes every key in this file, including USER_ID and TOKEN, without touching the
        // first-launch flag in the "prefs" file.
        editor.clear();
        editor.apply();
    }

}
