/*
 * Lets the user pick one of three app themes by tapping one of three images, then moves on to
 * IntroSignin. The chosen theme is saved as an R.style id under the "theme" key of "pref". The
 * images act like radio buttons: each click sets its own check mark and clears the other two. Each
 * click also logs an analytics event, and a failure there does not affect the saved choice.
 */
package com.melvonex.diarynotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ChooseTheme extends AppCompatActivity {


    /**
     * img1 to img3 correspond to colorTheme1 to colorTheme3 in the listeners below.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_theme);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        Button next = findViewById(R.id.next);

        // colorTheme2 is saved as soon as the screen opens, so a theme is stored even if the user
        // taps next without choosing; img2's check mark matches that default. A recreated screen
        // keeps the choice already saved and marks it again.
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putInt("theme", R.style.colorTheme2);
            editor.commit();
        }
        int theme = getSharedPreferences("pref", MODE_PRIVATE).getInt("theme", R.style.colorTheme2);
        // Any stored value other than colorTheme1 or colorTheme3, including the default, shows the
        // check on img2.
        if (theme == R.style.colorTheme1) {
            // img1 gets the black check mark, while the other two images get white ones.
            img1.setImageResource(R.drawable.ic_done_black);
        } else {
            (theme == R.style.colorTheme3 ? img3 : img2).setImageResource(R.drawable.ic_done_white);
        }

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img1.setImageResource(R.drawable.ic_done_black);
                // Setting a transparent color resource removes a check mark shown earlier.
                img2.setImageResource(android.R.color.transparent);
                img3.setImageResource(android.R.color.transparent);

                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                editor.putInt("theme", R.style.colorTheme1);
                // The preference is committed before the analytics call, so a failure there still
                // leaves the theme saved.
                editor.commit();

                // Any exception from getting the Firebase instance or logging is swallowed, so the
                // click never crashes the screen.
                try {

                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChooseTheme.this);


                    Bundle bundle = new Bundle();
                    bundle.putString("screen_class","ChooseTheme");
                    mFirebaseAnalytics.logEvent("Life_White_Theme",bundle);

                } catch (Exception e){
                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img2.setImageResource(R.drawable.ic_done_white);
                img1.setImageResource(android.R.color.transparent);
                img3.setImageResource(android.R.color.transparent);

                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                editor.putInt("theme", R.style.colorTheme2);
                // This writes the same value the screen saved on opening, so choosing it again
                // only logs the event again.
                editor.commit();

                try {

                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChooseTheme.this);


                    Bundle bundle = new Bundle();
                    bundle.putString("screen_class","ChooseTheme");
                    // Each image logs a different event name, so the three choices can be counted
                    // separately.
                    mFirebaseAnalytics.logEvent("Life_Dark_Theme",bundle);

                } catch (Exception e){
                }
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img3.setImageResource(R.drawable.ic_done_white);
                img2.setImageResource(android.R.color.transparent);
                img1.setImageResource(android.R.color.transparent);

                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                editor.putInt("theme", R.style.colorTheme3);
                editor.commit();

                try {

                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChooseTheme.this);


                    Bundle bundle = new Bundle();
                    bundle.putString("screen_class","ChooseTheme");
                    mFirebaseAnalytics.logEvent("Life_Pink_Theme",bundle);

                } catch (Exception e){
                }
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so pressing back from IntroSignin returns to the
                // theme choice.
                Intent nextActivity = new Intent(ChooseTheme.this,IntroSignin.class);
                startActivity(nextActivity);
            }
        });


    }



}
