/*
 * Account record used for sign-up. The app sets only name and email; id, phone number, gender and
 * authToken have no setters and get values only when Gson parses a server response.
 */
package com.synevo.tomorrow.model;

import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Gson reads the id from "_id", while the other fields use their own names as JSON keys.
     */
    @SerializedName("_id")
    private String id;
    private String name;
    private String email;
    private String phoneNumber;
    private String gender;
    private String authToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getAuthToken() {
        return authToken;
    }
}
