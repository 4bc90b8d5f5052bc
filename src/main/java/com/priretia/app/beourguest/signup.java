/*
 * Checks only the name: a blank name sets an error on the field and keeps the screen open, while
 * the email is stored as typed, even when empty. On success it writes the name under two keys,
 * then the email and the new-user flag. It then opens the home screen and finishes itself, so Back
 * does not return here.
 */
package com.priretia.app.beourguest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.util.Preferences;

/**
 * Sign-up screen, opened by the scanner on the first scan visit. It stores the customer's name and
 * email, and marks a new user ("new_user" = 1), who gets the first-order discount on the bill.
 */
public class signup extends AppCompatActivity implements View.OnClickListener {
    private EditText name_EditText, email_EditText;
    private Button signUp_Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init();
        signUp_Button.setOnClickListener(this);
    }

    private void init() {
        name_EditText = findViewById(R.id.name_EditText);
        email_EditText = findViewById(R.id.email_EditText);
        signUp_Button = findViewById(R.id.signUp_Button);
    }

    @Override
    public void onClick(View v) {
        String name = name_EditText.getText().toString().trim();
        // trim() runs first, so a name made only of spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            name_EditText.setError("Please enter your name");
            return;
        }
        Preferences.writeString(getApplicationContext(), "name", name);
        Preferences.writeString(getApplicationContext(), "userNameString", name);
        Preferences.writeString(getApplicationContext(), "userEmail", email_EditText.getText().toString().trim());
        // All four writes commit before startActivity, so the home screen can read them at once.
        Preferences.writeInteger(getApplicationContext(), "new_user", 1);
        startActivity(new Intent(this, UserProfileActivity.class));
        finish();
    }
}
