package com.priretia.app.beourguest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.util.Preferences;

/**
 * Sign-in screen, opened by the splash on a first launch. The phone number is stored as "pno"
 * (carried by the order records) and as "userName" (matched by MyService against bill alerts).
 */
public class SignIn_Activity extends AppCompatActivity implements View.OnClickListener {
    private EditText phoneNumber_EditText;
    private Button signIn_Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        init();
        signIn_Button.setOnClickListener(this);
    }

    private void init() {
        phoneNumber_EditText = findViewById(R.id.phoneNumber_EditText);
        signIn_Button = findViewById(R.id.signIn_Button);
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = phoneNumber_EditText.getText().toString().trim();
        // An empty or short number keeps the screen open with an error on the field.
        if (phoneNumber.length() < 10) {
            phoneNumber_EditText.setError("Please enter a valid phone number");
            return;
        }
        Preferences.writeString(getApplicationContext(), "pno", phoneNumber);
        Preferences.writeString(getApplicationContext(), "userName", phoneNumber);
        startActivity(new Intent(this, UserProfileActivity.class));
        finish();
    }
}
