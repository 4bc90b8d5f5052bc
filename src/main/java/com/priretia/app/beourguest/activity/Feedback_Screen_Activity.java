/*
 * Shows the signed-in guest's name, phone and stored profile picture, lets them pick one of three
 * ratings with an optional review, and pushes the result to Firebase under the restaurant's name.
 * The three boolean flags hold the current choice. `ratingImageFunctionality` keeps at most one of
 * them true and swaps the icons to match, and `onClick` routes each row tap to it. Submit reads
 * the flags, maps the choice to 3, 2 or 1, builds a JSON array, pushes it, resets the screen,
 * closes this activity and opens `UserProfileActivity`.
 */
package com.priretia.app.beourguest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.Firebase;

import java.util.Calendar;

import org.json.JSONArray;

public class Feedback_Screen_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView userImageView, good_ImageView, average_ImageView, bad_ImageView, submit_ImageView;
    private LinearLayout good_LinearLayout, average_LinearLayout, bad_LinearLayout;
    private EditText review_EditTextView;
    private TextView userName_TextView, userPhone_TextView;
    private RelativeLayout userImageView_RelativeLayout;
    /**
     * Rating selection flags. The toggle logic leaves at most one of the three true, and all false
     * means nothing is chosen, which makes submit show a toast instead of sending.
     */
    private boolean isGood = false;
    private boolean isBad = false;
    private boolean isAverage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback__screen_);
        init();

        userName_TextView.setText(Preferences.readString(this, "name", ""));
        userPhone_TextView.setText(Preferences.readString(this, "pno", ""));

        // The picture is stored as a Base64 string under "profileImage". A null bitmap means
        // decoding failed, and the image view is then left untouched.
        Bitmap bitmap = StringToBitMap(Preferences.readString(this, "profileImage", ""));
        if (bitmap != null) {
            userImageView.setImageBitmap(bitmap);
        }

        // The rows are the tap targets rather than the icons inside them, while the submit button
        // is the icon itself.
        good_LinearLayout.setOnClickListener(this);
        average_LinearLayout.setOnClickListener(this);
        bad_LinearLayout.setOnClickListener(this);
        submit_ImageView.setOnClickListener(this);
    }

    private void init() {

        userImageView = findViewById(R.id.userImageView);
        good_ImageView = findViewById(R.id.good_ImageView);
        average_ImageView = findViewById(R.id.average_ImageView);
        bad_ImageView = findViewById(R.id.bad_ImageView);
        submit_ImageView = findViewById(R.id.submit_ImageView);

        good_LinearLayout = findViewById(R.id.good_LinearLayout);
        average_LinearLayout = findViewById(R.id.average_LinearLayout);
        bad_LinearLayout = findViewById(R.id.bad_LinearLayout);

        userImageView_RelativeLayout = findViewById(R.id.userImageView_RelativeLayout);

        userPhone_TextView = findViewById(R.id.userPhone_TextView);
        userName_TextView = findViewById(R.id.userName_TextView);

        review_EditTextView = findViewById(R.id.review_EditTextView);
    }

    /**
     * Decodes the Base64 text with DEFAULT flags and hands the bytes to `BitmapFactory`. Malformed
     * Base64 throws and is turned into null, and bytes that are not an image also give null from
     * `decodeByteArray`, so callers must null-check the result.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public void onClick(View view) {

        // Rows map to indexes 0 for good, 1 for average and 2 for bad, which must match the
        // branches in `ratingImageFunctionality`.
        switch (view.getId()) {
            case R.id.good_LinearLayout:
                ratingImageFunctionality(0);
                break;
            case R.id.average_LinearLayout:
                ratingImageFunctionality(1);
                break;
            case R.id.bad_LinearLayout:
                ratingImageFunctionality(2);
                break;
            case R.id.submit_ImageView:
                sendDataToFirebase();
                break;
        }
    }

    private void sendDataToFirebase() {

        // Flags are tested in the order good, average, bad and mapped to scores 3, 2 and 1. The
        // review is trimmed, and an empty field sends "". For example, "  nice " becomes "nice",
        // and a field of only spaces also ends up as "" after the trim.
        if (isGood) {
            sendDataToServer(3, !TextUtils.isEmpty(review_EditTextView.getText().toString()) ? review_EditTextView.getText().toString().trim() : "");
        } else if (isAverage) {
            sendDataToServer(2, !TextUtils.isEmpty(review_EditTextView.getText().toString()) ? review_EditTextView.getText().toString().trim() : "");
        } else if (isBad) {
            sendDataToServer(1, !TextUtils.isEmpty(review_EditTextView.getText().toString()) ? review_EditTextView.getText().toString().trim() : "");
        } else {
            Toast.makeText(this, "Please select the rating...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the restaurant name and phone with " " as the fallback, so a missing restaurant
     * name still yields a path segment rather than failing.
     */
    private void sendDataToServer(int rating, String review) {
        String Hotel_Name = Preferences.readString(getApplicationContext(), "res_name", " ");
        String Phone_Num = Preferences.readString(getApplicationContext(), "pno", " ");

        // The Firebase client needs an Android context set before a `Firebase` reference is
        // created below.
        Firebase.setAndroidContext(this);
        Calendar calendar = Calendar.getInstance();
        Integer day = calendar.get(Calendar.DATE);            // Gets the day of the month.
        Integer month = calendar.get(Calendar.MONTH) + 1;      // Calendar months are zero-based.
        Integer year = calendar.get(Calendar.YEAR);            // Gets the year.
        Integer hour = calendar.get(Calendar.HOUR);
        Integer minute = calendar.get(Calendar.MINUTE);
        Integer second = calendar.get(Calendar.SECOND);
        Integer ampm = calendar.get(Calendar.AM_PM);

        // HOUR runs from 0 to 11, so adding 12 in the afternoon gives a 24-hour value. At 3 PM,
        // HOUR is 3 and AM_PM is PM, giving 15; noon gives 12.
        if (ampm == Calendar.PM && hour < 12)
            hour = hour + 12;

        // Neither value is zero-padded, so a minute of 7 appears as "7", not "07". Anything
        // comparing these strings must use the same unpadded form.
        String date = day + "-" + month + "-" + year;
        String time = hour + ":" + minute + ":" + second;

        // Fields go in by position only, in the order phone, rating, review, date, time. The array
        // is stored as its string form, so changing the order changes what each slot means in
        // stored entries.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(Phone_Num);
        jsonArray.put(rating);
        jsonArray.put(review);
        jsonArray.put(date);
        jsonArray.put(time);

        Log.e("jsonArray: ", " / " + jsonArray);

        // `push()` creates a fresh child key under review/<restaurant name> for each submission,
        // so reviews accumulate instead of overwriting one another. `setValue` is asynchronous,
        // and the code moves on without waiting for it to complete.
        new Firebase(Common.firebaseUrl + "review")
                .child(String.valueOf(Hotel_Name))
                .push()
                .setValue(String.valueOf(jsonArray));

        // Icons and flags are reset before closing, so the screen starts from an empty selection
        // even if this instance is shown again.
        good_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.good_a));
        average_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.average_a));
        bad_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bad_a));

        isBad = false;
        isAverage = false;
        isGood = false;

        finish();

        // `CLEAR_TOP` returns to an existing `UserProfileActivity` and removes any activities
        // stacked above it instead of adding a second copy.
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Tapping the selected option deselects it by restoring its "_a" icon and clearing its flag.
     * Tapping any other option selects it with its "_b" icon and resets the other two. For
     * example, with good selected, tapping bad gives good_a, average_a and bad_b, with only
     * `isBad` true.
     */
    private void ratingImageFunctionality(int id) {
        if (id == 0) {
            if (isGood) {
                good_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.good_a));
                isGood = false;
            } else {

                good_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.good_b));
                average_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.average_a));
                bad_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bad_a));

                isGood = true;
                isBad = false;
                isAverage = false;
            }
        } else if (id == 1) {
            if (isAverage) {
                average_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.average_a));
                isAverage = false;
            } else {
                average_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.average_b));
                good_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.good_a));
                bad_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bad_a));

                isAverage = true;
                isBad = false;
                isGood = false;
            }
        } else if (id == 2) {
            if (isBad) {
                bad_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bad_a));
                isBad = false;
            } else {
                good_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.good_a));
                average_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.average_a));
                bad_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bad_b));

                isBad = true;
                isAverage = false;
                isGood = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // `super.onBackPressed` already finishes an activity by default, so the extra `finish`
        // call only matters if that behaviour is changed.
        super.onBackPressed();
        finish();
    }
}
