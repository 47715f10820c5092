/*
 * Displays the activity_about_us layout and nothing else; all the text it shows comes from that
 * layout.
 */
package com.fenvidex.johnpipersermons;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the testimony text; opened from AboutActivityNew.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
