package com.melvonex.diarynotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Last first-run screen: offers to sign in for cloud sync (UserHome) or to go on to the diary.
 */
public class IntroSignin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(getSharedPreferences("pref", MODE_PRIVATE).getInt("theme", R.style.colorTheme2));
        setContentView(R.layout.activity_intro_signin);

        Button signin = findViewById(R.id.signinbutton);
        Button skip = findViewById(R.id.skipbutton);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity stays below UserHome, so back from the account screen reaches the diary.
                Intent home = new Intent(IntroSignin.this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivities(new Intent[]{home, new Intent(IntroSignin.this, UserHome.class)});
                finish();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(IntroSignin.this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                finish();
            }
        });
    }
}
