/*
 * Retrofit endpoint declarations for users, places and reminders under /api/v1. TomorrowApi builds
 * the implementation, and each method returns a Call that sends nothing until it is executed or
 * enqueued. Because each path begins with "/", Retrofit resolves it from the host root of the base
 * URL. Deletes and the place update return the raw ResponseBody, and every other response is
 * converted by Gson.
 */
package com.synevo.tomorrow.network;

import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.model.Reminder;
import com.synevo.tomorrow.model.User;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiInterface {

    @POST("/api/v1/users")
    Call<User> signUp(@Body User user);

    @POST("/api/v1/places")
    Call<PlaceModel> addNewPlace(@Body PlaceModel place);

    @GET("/api/v1/places")
    Call<List<PlaceModel>> getPlaces();

    @PUT("/api/v1/places")
    Call<ResponseBody> updatePlace(@Body Reminder reminder);

    @DELETE("/api/v1/places/{id}")
    Call<ResponseBody> deletePlace(@Path("id") String id);

    @POST("/api/v1/reminders")
    Call<Reminder> addNewReminder(@Body Reminder reminder);

    @DELETE("/api/v1/reminders/{id}")
    Call<ResponseBody> deleteReminder (@Path("id") String id);

    @GET("/api/v1/reminders")
    Call<List<Reminder>> getUserReminders();

    /**
     * The reminder id goes in the URL path, and the body carries the whole reminder object.
     */
    @PUT("/api/v1/reminders/{id}")
    Call<Reminder> updateReminder (@Path("id") String id, @Body Reminder reminder);
}
