package com.priretia.app.beourguest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.priretia.app.beourguest.activity.Splash_Screen_Activity;

/**
 * Shown by the menu and the cart when there is no connection. Retry goes back into the app through
 * the splash once the connection is back, and stays here while it is not.
 */
public class nonet extends AppCompatActivity {
    private Button retry_Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nonet);
        retry_Button = findViewById(R.id.retry_Button);
        retry_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netcheck.isInternetAvailable(nonet.this)) {
                    startActivity(new Intent(nonet.this, Splash_Screen_Activity.class));
                    finish();
                }
            }
        });
    }
}
