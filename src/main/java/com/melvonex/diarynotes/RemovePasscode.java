/*
 * Activity that removes the app passcode once the user enters the current one on an on-screen
 * keypad. The digit buttons append to passtxt. A text watcher reacts when the text reaches exactly
 * four characters: it waits 200 ms, clears the field and compares the typed digits with the value
 * read from the "pref" preferences at creation. On a match it writes an empty string under
 * "pass_shared", commits, and restarts the app at SplashActivity with the whole task closed. The
 * saved theme is applied before inflation and then picks the keypad's backgrounds and icons.
 */
package com.melvonex.diarynotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Keypad screen with no state of its own beyond view references; the passcode being checked lives
 * only in a local captured by the listeners.
 */
public class RemovePasscode extends AppCompatActivity {

    /**
     * Prompt label above the entry field, set to the "enter old passcode" text.
     */
    TextView txt;
    /**
     * Holds the digits typed so far; it is filled only by the keypad buttons and emptied after
     * each four-digit attempt.
     */
    EditText passtxt;
    Button one,two,three,four,five,six,seven,eight,nine,zero;
    /**
     * backs deletes the last digit; finger is reused as the done button and shows a tick icon
     * instead of a fingerprint.
     */
    ImageView backs,finger;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout uses it; colorTheme2
        // is the fallback when nothing was saved.
        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
        int l_theme = sp.getInt("theme", R.style.colorTheme2);
        setTheme(l_theme);
        setContentView(R.layout.activity_set_pass_code);

        // Read once and captured as final by the delayed check, so a value changed elsewhere while
        // this screen is open is not seen here.
        final String pass_shared = (sp.getString("pass_shared", ""));

        txt = findViewById(R.id.txt);
        passtxt = findViewById(R.id.passtxt);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        five = findViewById(R.id.five);
        six = findViewById(R.id.six);
        seven = findViewById(R.id.seven);
        eight = findViewById(R.id.eight);
        nine = findViewById(R.id.nine);
        zero = findViewById(R.id.zero);
        backs = findViewById(R.id.backs);
        finger = findViewById(R.id.finger);

        // Default tick icon; the light themes below replace it with a black variant.
        finger.setImageResource(R.drawable.ic_done_black_24dp);


        // colorTheme1 gets black digits on circle backgrounds plus black icons, YellowTheme only
        // swaps the icons, and every other theme keeps the layout's own styling.
        if(l_theme==R.style.colorTheme1){
            one.setBackgroundResource(R.drawable.circle_timeline);
            one.setTextColor(Color.parseColor("#000000"));
            two.setBackgroundResource(R.drawable.circle_timeline);
            two.setTextColor(Color.parseColor("#000000"));
            three.setBackgroundResource(R.drawable.circle_timeline);
            three.setTextColor(Color.parseColor("#000000"));
            four.setBackgroundResource(R.drawable.circle_timeline);
            four.setTextColor(Color.parseColor("#000000"));
            five.setBackgroundResource(R.drawable.circle_timeline);
            five.setTextColor(Color.parseColor("#000000"));
            six.setBackgroundResource(R.drawable.circle_timeline);
            six.setTextColor(Color.parseColor("#000000"));
            seven.setBackgroundResource(R.drawable.circle_timeline);
            seven.setTextColor(Color.parseColor("#000000"));
            eight.setBackgroundResource(R.drawable.circle_timeline);
            eight.setTextColor(Color.parseColor("#000000"));
            nine.setBackgroundResource(R.drawable.circle_timeline);
            nine.setTextColor(Color.parseColor("#000000"));
            zero.setBackgroundResource(R.drawable.circle_timeline);
            zero.setTextColor(Color.parseColor("#000000"));
            backs.setBackgroundResource(R.drawable.circle_timeline);
            backs.setImageResource(R.drawable.ic_baseline_backspace_black_24);
            finger.setBackgroundResource(R.drawable.circle_timeline);
            finger.setImageResource(R.drawable.ic_done_black);


        }else if(l_theme==R.style.YellowTheme){
            backs.setImageResource(R.drawable.ic_baseline_backspace_black_24);
            finger.setImageResource(R.drawable.ic_done_black);



        }

        txt.setText(getString(R.string.enter_old_passcode));
        // Each digit button appends one character with no length cap; the watcher below decides
        // when an attempt is complete.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("1");

            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("2");
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("3");
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("4");
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("5");
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("6");
            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("7");
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("8");
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("9");
            }
        });
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passtxt.append("0");
            }
        });
        // Backspace drops the last character when there is one, then moves the cursor to the end
        // of the shortened text; on an empty field the text is unchanged.
        backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String current=passtxt.getText().toString();
                if (!current.isEmpty()) {
                    passtxt.setText(current.substring(0,current.length()-1));

                }
                passtxt.setSelection(passtxt.length());
            }
        });
        // Done only warns when fewer than four digits are typed; at four the text watcher has
        // already started the check.
        finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String current=passtxt.getText().toString();
                if (current.length()<4) {
                    Toast.makeText(RemovePasscode.this, getString(R.string.short_passcode), Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        passtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String typedpass = s.toString();

                // Fires on the exact change to length four, for example "123" to "1234". The later
                // setText("") drops the length to zero, so clearing never starts a second check.
                if (typedpass.length() == 4) {

                    // The no-argument Handler binds to the looper of the thread running the
                    // watcher, so the delayed check runs on the UI thread and can touch views and
                    // show toasts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                    // The field is cleared for a match or a miss alike, so a wrong attempt leaves
                    // an empty field for the next try.
                    passtxt.setText("");

                        // Compares the four-digit snapshot captured when the length hit four, not
                        // whatever the field held when the 200 ms delay ended.
                        if(typedpass.equals(pass_shared)){
                            Toast.makeText(RemovePasscode.this, getString(R.string.passcode_removed), Toast.LENGTH_SHORT).show();

                            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                            final SharedPreferences.Editor editor = pref.edit();
                            editor.putString("pass_shared", "");

                            // commit writes synchronously, so the stored value is already changed
                            // before SplashActivity starts and reads the preferences.
                            editor.commit();
                            Intent i = new Intent( RemovePasscode.this, SplashActivity.class);
                            startActivity(i);
                            // finishAffinity closes this activity and those below it in the task,
                            // so Back cannot return to the screens that were open before.
                            finishAffinity();


                        }else{
                            // On a mismatch the user stays here and can retry at once, because the
                            // field was already emptied.
                            Toast.makeText(RemovePasscode.this, getString(R.string.incorrect_passcode), Toast.LENGTH_SHORT).show();
                        }

                        }
                    }, 200);

                }

            }
        });






    }
}
