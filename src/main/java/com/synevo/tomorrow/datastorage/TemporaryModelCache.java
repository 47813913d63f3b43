/*
 * Holds one shared, process-wide set of values (a place, a date string, a time string and a
 * coordinate pair), so one part of the app can set them and another can read them later. Values
 * stay until they are overwritten.
 */
package com.synevo.tomorrow.datastorage;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.model.PlaceModel;

public class TemporaryModelCache {
    private static TemporaryModelCache mTemporaryModelCache;

    private PlaceModel mPlace;
    private String mDate;
    private String mTime;
    private LatLng latLng;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static TemporaryModelCache getInstance() {
        if (mTemporaryModelCache == null) {
            mTemporaryModelCache = new TemporaryModelCache();
        }
        return mTemporaryModelCache;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setPlace(PlaceModel place) {
        mPlace = place;
    }

    public PlaceModel getPlace() {
        return mPlace;
    }

    public void setLatLng(LatLng latAndLng) {
        latLng = latAndLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
