/*
 * Sign-up screen. A user already saved in SavedData is sent straight to MainActivity; otherwise
 * the form posts a name and email to the server, stores the returned User and then opens
 * MainActivity. The activity is itself the Retrofit callback for that request.
 */
package com.synevo.tomorrow.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.common.SavedData;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.model.User;
import com.synevo.tomorrow.network.TomorrowApi;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<User> {

    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private Button mButtonSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new SavedData(this).isUserLoggedIn()) {
            openHome();
            // Returning before setContentView means no layout is set, so the view fields stay null
            // on this path.
            return;
        }
        setContentView(R.layout.activity_login);
        mEditTextName = (EditText) findViewById(R.id.edit_text_name);
        mEditTextEmail = (EditText) findViewById(R.id.edit_text_email);
        mButtonSignIn = (Button) findViewById(R.id.button_sign_in);
        mButtonSignIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = mEditTextEmail.getText().toString().trim();
        // Only the email is required; the trimmed name may be empty and is sent as it is.
        if (email.isEmpty()) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
            return;
        }
        User user = new User();
        user.setName(mEditTextName.getText().toString().trim());
        user.setEmail(email);
        // Sign-up goes through the base client with the date-derived getTomorrowAuth value,
        // because no user token exists yet.
        TomorrowApi.getBaseClient(TomorrowUtils.getInstance().getTomorrowAuth()).signUp(user).enqueue(this);
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        if (response.isSuccessful()) {
            // Saving before openHome means MainActivity's first load already finds the stored
            // user.
            new SavedData(this).saveUserData(response.body());
            openHome();
        } else {
            // A non-2xx reply and a network failure both end in the same toast, and the form stays
            // filled for another try.
            Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() drops the login screen from the back stack, so Back from home does not return
        // here.
        finish();
    }
}
