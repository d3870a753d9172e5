package com.melvonex.diarynotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher. Schedules the daily reminder, then opens ChooseTheme on first run (no theme stored),
 * Passcode when a passcode is set, or else MainActivity, and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // turnonalarm itself skips scheduling when "setalarm" is stored as false.
        new BootReceiver().turnonalarm(this);

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        Intent next;
        if (!prefs.contains("theme")) {
            next = new Intent(SplashActivity.this, ChooseTheme.class);
        } else if (!prefs.getString("pass_shared", "").equals("")) {
            next = new Intent(SplashActivity.this, Passcode.class);
        } else {
            next = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(next);
        finish();
    }
}
