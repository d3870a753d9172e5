/*
 * Creates or changes a four-digit passcode stored under "pass_shared" in the "pref" preferences,
 * entered through an on-screen keypad that appends digits to a text field. A text watcher waits
 * for exactly four characters, then after 200 ms clears the field and advances a step counter.
 * With no stored code, step 0 takes the new code and step 1 confirms it; with a stored code, step
 * 0 checks the old code, step 1 takes the new one and step 2 confirms it. A match saves the code,
 * starts SplashActivity and finishes every activity in the task, while a mismatch goes back to
 * asking for the new code.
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
import androidx.biometric.BiometricManager;

public class SetPassCode extends AppCompatActivity {
    private static final String ARG_CURRENT_PIN = "current_pin";
    /**
     * Current stage of the flow; values 0 and 1 are used when no code is stored, and 0, 1 and 2
     * when one exists.
     */
    int step=0;
    /**
     * New code from the previous entry, waiting to be matched by the confirmation entry.
     */
    String savedpass="";
    TextView txt;
    EditText passtxt;
    Button one,two,three,four,five,six,seven,eight,nine,zero;
    ImageView backs,finger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // With no saved theme, colorTheme2 is used; setTheme runs before setContentView so the
        // layout inflates with that theme.
        int mytheme = prefs.getInt("theme", R.style.colorTheme2);
        setTheme(mytheme);
        setContentView(R.layout.activity_set_pass_code);
        txt=findViewById(R.id.txt);
        passtxt=findViewById(R.id.passtxt);
        one=findViewById(R.id.one);
        two=findViewById(R.id.two);
        three=findViewById(R.id.three);
        four=findViewById(R.id.four);
        five=findViewById(R.id.five);
        six=findViewById(R.id.six);
        seven=findViewById(R.id.seven);
        eight=findViewById(R.id.eight);
        nine=findViewById(R.id.nine);
        zero=findViewById(R.id.zero);
        backs=findViewById(R.id.backs);
        finger=findViewById(R.id.finger);
        finger.setImageResource(R.drawable.ic_done_black_24dp);
        // colorTheme1 gives every key a circle background with black text and swaps both icons to
        // black versions; YellowTheme only swaps the icons.
        if(mytheme==R.style.colorTheme1){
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
        }else if(mytheme==R.style.YellowTheme) {
            backs.setImageResource(R.drawable.ic_baseline_backspace_black_24);
            finger.setImageResource(R.drawable.ic_done_black);
        }
        // Read once and captured by the text watcher, so the activity stays in the same branch,
        // set or change, for its whole lifetime.
        final String pass_shared=prefs.getString("pass_shared","");
        if(pass_shared.equals("")){
            txt.setText(getString(R.string.set_passcode));
        }else{
            txt.setText(getString(R.string.enter_old_passcode));
        }
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys only append digits and nothing limits the field length here; the
                // watcher acts only when the length is exactly four.
                passtxt.append("1");
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("2");
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("3");
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("4");
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("5");
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("6");
            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("7");
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("8");
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("9");
            }
        });
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passtxt.append("0");
            }
        });
        backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace drops the last character when there is one, and in every case puts the
                // cursor at the end so later appends stay in order.
                String current = passtxt.getText().toString();
                if(!current.isEmpty())
                {
                    passtxt.setText(current.substring(0, current.length() - 1));
                }
                passtxt.setSelection(passtxt.length());
            }
        });

        finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check button only warns about a short entry; four digits are handled by the
                // watcher without pressing it.
                if(passtxt.getText().toString().length()<4){
                    Toast.makeText(SetPassCode.this,getString(R.string.short_passcode),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // a complete 4-digit entry advances the set/confirm/change flow
        passtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                final String typedpass=s.toString();
                // Typing 1, 2, 3, 4 reaches length four and schedules the step; a fifth digit
                // typed within 200 ms gives length five and schedules nothing, though the pending
                // step still runs and clears the field.
                if(typedpass.length()==4){
                    // The 200 ms delay leaves the fourth digit visible briefly; the no-argument
                    // Handler uses the looper of the thread running the watcher, here the main
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the field fires this watcher again with length zero, which
                            // is ignored.
                            passtxt.setText("");
                            if(pass_shared.equals("")){
                                if(step==0)
                                {
                                    // The first entry is kept and the prompt changes; the second
                                    // entry is compared with it on the next call.
                                    step=1;
                                    txt.setText(getString(R.string.confirm_passcode));
                                    savedpass=typedpass;
                                }else{
                                    if(savedpass.equals(typedpass))
                                    {
                                        Toast.makeText(SetPassCode.this,getString(R.string.passcode_created),Toast.LENGTH_SHORT).show();
                                        SharedPreferences prefs = SetPassCode.this.getSharedPreferences("pref", MODE_PRIVATE);
                                        SharedPreferences.Editor editor=prefs.edit();
                                        editor.putString("pass_shared",savedpass);
                                        // When strong biometrics are not available,
                                        // "biometricstatus" is stored as false; when they are
                                        // available, the flag is left as it was.
                                        if (BiometricManager.from(SetPassCode.this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS) {
                                            editor.putBoolean("biometricstatus",false);
                                        }
                                        // commit writes synchronously, so the new code is on disk
                                        // before SplashActivity starts and reads the preferences.
                                        editor.commit();
                                        Intent intent= new Intent(SetPassCode.this, SplashActivity.class);
                                        startActivity(intent);
                                        // finishAffinity closes this activity and every activity
                                        // below it in the task, so back navigation cannot return
                                        // to them.
                                        finishAffinity();
                                    }else{
                                        Toast.makeText(SetPassCode.this,getString(R.string.passcodes_not_matching),Toast.LENGTH_SHORT).show();
                                        // A mismatch discards the first entry and starts the
                                        // new-code entry again from step 0.
                                        step=0;
                                        txt.setText(getString(R.string.set_passcode));
                                    }
                                }
                            }else {
                                if (step == 0) {
                                    // A wrong old code leaves step at 0, so the old code can be
                                    // entered again.
                                    if (pass_shared.equals(typedpass)) {
                                        step=1;
                                        txt.setText(getString(R.string.set_passcode));
                                    }else{
                                        Toast.makeText(SetPassCode.this,getString(R.string.incorrect_passcode),Toast.LENGTH_SHORT).show();
                                    }
                                } else if(step==1){
                                    // Once the old code has been verified, the next four digits
                                    // become the candidate new code.
                                    step=2;
                                    savedpass=typedpass;
                                    txt.setText(getString(R.string.confirm_passcode));
                                } else {
                                    // The confirmation must equal the candidate exactly; the
                                    // stored old code plays no part in this comparison.
                                    if(savedpass.equals(typedpass)){
                                        Toast.makeText(SetPassCode.this,getString(R.string.passcode_changed),Toast.LENGTH_SHORT).show();
                                        SharedPreferences prefs = SetPassCode.this.getSharedPreferences("pref", MODE_PRIVATE);
                                        SharedPreferences.Editor editor=prefs.edit();
                                        editor.putString("pass_shared",savedpass);
                                        editor.commit();
                                        Intent intent= new Intent(SetPassCode.this, SplashActivity.class);
                                        startActivity(intent);
                                        finishAffinity();
                                    }else{
                                        Toast.makeText(SetPassCode.this,getString(R.string.passcodes_not_matching),Toast.LENGTH_SHORT).show();
                                        // On a mismatch, step returns to 1 and not 0, so the old
                                        // code does not need to be entered again before choosing a
                                        // new one.
                                        step=1;
                                        txt.setText(getString(R.string.set_passcode));
                                    }
                                }
                            }
                        }
                    },200);
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        // Resets the flow state as the activity is destroyed, so no half-entered code remains in
        // this instance's fields.
        step=0;
        savedpass="";
        super.onDestroy();
    }
}
