/*
 * Screen that saves the device's current position under a typed name as a new place on the server,
 * then closes. The position is read from TomorrowUtils at tap time, and the activity is the
 * Retrofit callback for the upload.
 */
package com.synevo.tomorrow.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.synevo.tomorrow.R;
import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.PlaceModel;
import com.synevo.tomorrow.network.TomorrowApi;

import retrofit2.Call;
import retrofit2.Response;

public class NewLocationActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<PlaceModel> {

    private EditText mEditTextPlaceName;
    private Button mButtonSavePlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_location);
        mEditTextPlaceName = (EditText) findViewById(R.id.edit_text_place_name);
        mButtonSavePlace = (Button) findViewById(R.id.button_save_place);
        mButtonSavePlace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LatLng currentLocation = TomorrowUtils.getInstance().getCurrentLocation(this);
        // With no known location, nothing is sent and the screen stays open.
        if (currentLocation == null) {
            Toast.makeText(this, "Your location is not known yet", Toast.LENGTH_SHORT).show();
            return;
        }
        PlaceModel place = new PlaceModel();
        // The trimmed name is sent even when it is empty.
        place.setName(mEditTextPlaceName.getText().toString().trim());
        place.setLatLng(currentLocation);
        TomorrowApi.getClient(new SavedData(this).getToken()).addNewPlace(place).enqueue(this);
    }

    @Override
    public void onResponse(Call<PlaceModel> call, Response<PlaceModel> response) {
        if (response.isSuccessful()) {
            // Only a successful reply closes the screen. An error status or a network failure
            // leaves it open with the name still typed; a failure is only logged.
            finish();
        }
    }

    @Override
    public void onFailure(Call<PlaceModel> call, Throwable t) {
        Log.e("Tag", t.toString());
    }
}
