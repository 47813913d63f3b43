// A stand-in for Google Places' autocomplete screen, which no package registry serves. build gives
// the Intent that the app starts for a result; whatever answers it (the host, a test) returns the
// picked place as the extras "name", "latitude" and "longitude", or an error as "status_code" and
// "status_message".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra("name");
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0),
                intent.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra("status_code", 0), intent.getStringExtra("status_message"));
    }

    public static class IntentBuilder {
        private int mMode;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        /**
         * build ignores the activity, and this stub never throws. Google Places' builder checks
         * Google Play services and throws these exceptions when the services are missing or need
         * repair.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").putExtra("mode", mMode);
        }
    }
}
