/*
 * Place record exchanged with the server through Gson: a name and a LatLng position, with the id
 * mapped from the JSON key "_id".
 */
package com.synevo.tomorrow.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PlaceModel {

    @SerializedName("_id")
    private String id;
    private String name;
    private LatLng latLng;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
