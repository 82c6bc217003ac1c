/*
 * Home screen whose two buttons each start another activity. The share button opens MainActivity
 * with the boolean extra "KEY" set to true; the view button opens ViewLocation with no extras.
 */
package com.eldevan.circle.locator.gps.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen: share my location, or view a shared one.
 */
public class logcat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);

        findViewById(R.id.sharelocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity shows its share buttons only with this extra; SharingTest shows
                // that a launch without it hides them.
                startActivity(new Intent(logcat.this, MainActivity.class).putExtra("KEY", true));
            }
        });
        findViewById(R.id.viewlocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(logcat.this, ViewLocation.class));
            }
        });
    }
}
