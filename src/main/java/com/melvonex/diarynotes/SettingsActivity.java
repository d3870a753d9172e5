/*
 * Builds the diary app's settings screen. Each row opens a dialog or another activity, and every
 * choice is written to the private "pref" SharedPreferences file, which other screens read back.
 * onCreate applies the stored theme before inflating the layout, fills each row from stored
 * values, and attaches all the click handlers. Theme and background choices then restart
 * MainActivity so the new style takes effect. The reminder switch, the repeat spinner, the time
 * picker and turnonalarm all build the same AlarmReceiver broadcast PendingIntent, so scheduling
 * replaces the previous alarm and cancelling removes it. When "premiumuser" is 0, a native ad is
 * loaded whose personalization follows the stored "termsaccept" value, and the help row assembles
 * a feedback email from app and device details.
 */
package com.melvonex.diarynotes;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Guards the repeat spinner. It is reset to false each time the reminder dialog opens. The
     * spinner's first onItemSelected callback for that dialog only flips it to true, so only later
     * selections save an interval and reschedule the alarm.
     */
    boolean spinnercheck;
    /**
     * Reminder on/off label on the settings row. It is a field because the alarm switch listener
     * and the delayed runnable in turnonalarm update it long after onCreate has returned.
     */
    TextView reminderstatus;
    /**
     * Title of the app chooser that wraps the help row's email intent.
     */
    private static final String FEEDBACK_CHOOSER_TITLE = "Tell us what went wrong?";
    /**
     * The single recipient that getFeedbackEmailAddress places in the EXTRA_EMAIL array.
     */
    private static final String EMAIL_ADDRESS = "feedback@diary.example";
    /**
     * Typeface currently shown on the font preview label; each font choice replaces it.
     */
    Typeface typeface;
    /**
     * Font size being edited. It is seeded from the "font" preference (default 16) and changed by
     * the seek bar. Because it outlives each dialog, reopening the font-size dialog shows the last
     * value, and this value is what gets saved when a drag ends.
     */
    int fontprogress;
    /**
     * Header image view that shows the stored background picture while an image theme is active.
     */
    ImageView themeplaceholder;
    /**
     * Signed-in user's id from the "uid" preference, or empty when none is stored. It is appended
     * to the device details in feedback emails.
     */
    String userid = "";

    /**
     * Reads the stored settings once, applies the theme, fills every row's label and icon, and
     * wires each row to its dialog or activity. Some stored values are read here and captured by
     * the listeners: the premium flag, the passcode and the consent value. Those handlers
     * therefore keep this snapshot until the activity is created again. Other handlers reopen
     * "pref" when they run, so they see fresh values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setting on this screen lives in the "pref" file. The handlers below reopen it by
        // the same name, so anything written there is visible to later reads.
        SharedPreferences sharedPreferences = getSharedPreferences("pref",MODE_PRIVATE);
        int theme = sharedPreferences.getInt("theme", R.style.colorTheme2);
        int imageTheme = sharedPreferences.getInt("imagetheme",R.drawable.th_boatimage);
        // Captured here for the premium row and the ad loading at the end of onCreate. The theme
        // and background dialogs read the flag again when they open.
        Integer premiumuser = sharedPreferences.getInt("premiumuser", 0);
        // setTheme has to run before setContentView. Otherwise the layout is inflated with the
        // manifest theme instead of the stored one.
        setTheme(theme);

        setContentView(R.layout.activity_settings);
        // Analytics logging sits in its own try block, so a failure there cannot stop the screen
        // from being built. Each theme choice below logs its event the same way.
        try {
            Bundle params = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsActivity");
            mFirebaseAnalytics.logEvent("Life_Settings", params);
        }catch (Exception o){}
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is present here because setSupportActionBar was just given the toolbar.
        // The up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));
        themeplaceholder = findViewById(R.id.themeplaceholder);
        //set theme and image theme
        if(theme==R.style.imageTheme1) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme==R.style.imageTheme2) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(theme==R.style.imageTheme3) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(theme==R.style.imageTheme4) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(theme==R.style.imageTheme5) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(theme==R.style.imageTheme6) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(theme==R.style.imageTheme7) {
            themeplaceholder.setImageResource(imageTheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        final TextView showfont = findViewById(R.id.showfont);
        RelativeLayout fontlin = findViewById(R.id.fontlin);
        TextView font = findViewById(R.id.font);
        final TextView fontsize = findViewById(R.id.fontsize);
        RelativeLayout fontsizelin = findViewById(R.id.fontsizelin);
        TextView themelabel = findViewById(R.id.theme);
        ImageView themestatus = findViewById(R.id.themestatus);
        RelativeLayout themelin = findViewById(R.id.themelin);
        TextView passcode = findViewById(R.id.passcode);
        RelativeLayout passcodelin = findViewById(R.id.passcodelin);
        reminderstatus = findViewById(R.id.reminderstatus);
        RelativeLayout reminderlin = findViewById(R.id.reminderlin);
        RelativeLayout premiumlin = findViewById(R.id.premiumlin);
        TextView removeads = findViewById(R.id.removeads);
        TextView imagetheme = findViewById(R.id.imagetheme);
        // Puts the two labels into the selected state, which a TextView needs before a marquee
        // ellipsis set in the layout will scroll.
        removeads.setSelected(true);
        imagetheme.setSelected(true);
        ImageView premiumcrown = findViewById(R.id.premiumcrown);
        // A value of 1 marks a subscriber. Any other value, including the default 0, gets the
        // purchase label and the plain premium icon.
        if(premiumuser==1){
            removeads.setText(getString(R.string.premium_member));
            premiumcrown.setImageResource(R.drawable.crown);
        }else{
            removeads.setText(getString(R.string.purchase_menu));
            premiumcrown.setImageResource(R.drawable.ic_premium2);
        }

        RelativeLayout shareapp = findViewById(R.id.shareapp);
        RelativeLayout imagebcklin = findViewById(R.id.imagebcklin);
        TextView privacy = findViewById(R.id.privacy);
        TextView needhelp = findViewById(R.id.needhelp);
        TextView faq = findViewById(R.id.faq);
        RelativeLayout signin = findViewById(R.id.signin);
        //check if user us logged in or not
        final TextView signinsync = findViewById(R.id.signinsync);
        // Selected for the same reason as the labels above, so a long display name can scroll.
        signinsync.setSelected(true);
        final ImageView profileimg = findViewById(R.id.profileimg);

        // The font preference stores an R.font resource id rather than a name. The same id drives
        // both the preview typeface here and the label chosen further down.
        int fontname = sharedPreferences.getInt("fontname",R.font.lato_regular);
        // The stored font is loaded and applied to the preview label, so the row is written in the
        // font it names.
        typeface = ResourcesCompat.getFont(SettingsActivity.this,fontname);
        showfont.setTypeface(typeface);

        // A non-empty display name is what marks a signed-in user on this row; the uid is not
        // checked for that.
        String displayname = sharedPreferences.getString("displayname","");
        userid = sharedPreferences.getString("uid","");
        // When no photo is stored, the getter returns the default URL constant. Comparing against
        // the same constant below lets a signed-in user without a photo get a bundled drawable
        // instead of a network load.
        String photourl = sharedPreferences.getString("photourl","http://203.0.113.10/images/default.jpg");
        if(!displayname.equals("")){
            signinsync.setText(displayname);
            profileimg.setVisibility(View.VISIBLE);
            if(photourl.equals("http://203.0.113.10/images/default.jpg")){
                // circleCrop makes Glide crop the loaded image to a circle before putting it into
                // the profile view.
                Glide.with(SettingsActivity.this).load(R.drawable.landingday).circleCrop().into(profileimg);
            }else{
                Glide.with(SettingsActivity.this).load(photourl).circleCrop().into(profileimg);
            }

        }else{
            // With no display name, the row shows the sync-off text and the profile image keeps
            // its layout visibility.
            signinsync.setText(getString(R.string.sync_off));
        }

        // Defaults to true, matching the reminder dialog, so the row reads "on" until the user has
        // switched reminders off.
        boolean setalarm = sharedPreferences.getBoolean("setalarm", true);
        if(setalarm){
            reminderstatus.setText(getString(R.string.on));
        }else{
            reminderstatus.setText(getString(R.string.off));
        }

        // Default size 16. The font-size dialog later keeps the value between 12 and 30.
        fontprogress = sharedPreferences.getInt("font", 16);

        // Maps the stored font id back to the label the font dialog uses for it. An id matching
        // none of these keeps the layout's default text, although the typeface above is still
        // applied.
        if(fontname==R.font.lato_regular){
            showfont.setText("Lato");
        }else if(fontname==R.font.caveat_regular){
            showfont.setText("Caveat");
        }else if(fontname==R.font.dancingscript_regular){
            showfont.setText("Dancing Script");
        }else if(fontname==R.font.gochihand_regular){
            showfont.setText("Gochi Hand");
        }else if(fontname==R.font.greatvibes_regular){
            showfont.setText("Great Vibes");
        }else if(fontname==R.font.indieflower){
            showfont.setText("Indie Flower");
        }else if(fontname==R.font.roboto_light){
            showfont.setText("Roboto");
        }else if(fontname==R.font.lobster_regular){
            showfont.setText("Lobster");
        }else if(fontname==R.font.pacifico_regular){
            showfont.setText("Pacifico");
        }else if(fontname==R.font.sairacondensed_regular){
            showfont.setText("Saira");
        }else if(fontname==R.font.roboto_bold){
            showfont.setText("Roboto Bold");
        }else if(fontname==R.font.lato_bold){
            showfont.setText("Lato Bold");
        }

        // Colour theme picker. It shows ten swatches, ticks the current one, and locks swatches 4
        // to 10 for non-subscribers. Picking an allowed swatch saves its style id and restarts
        // MainActivity.
        themelin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                View promptsView = li.inflate(R.layout.theme_chooser, null);
                // setCancelable(true) lets a tap outside the dialog or the back key close it
                // without saving anything.
                AlertDialog.Builder con = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(promptsView);
                final AlertDialog conDialog = con.create();
                final ImageView img1 = promptsView.findViewById(R.id.img1);
                final ImageView img2 = promptsView.findViewById(R.id.img2);
                final ImageView img3 = promptsView.findViewById(R.id.img3);
                final ImageView img4 = promptsView.findViewById(R.id.img4);
                final ImageView img5 = promptsView.findViewById(R.id.img5);
                final ImageView img6 = promptsView.findViewById(R.id.img6);
                final ImageView img7 = promptsView.findViewById(R.id.img7);
                final ImageView img8 = promptsView.findViewById(R.id.img8);
                final ImageView img9 = promptsView.findViewById(R.id.img9);
                final ImageView img10 = promptsView.findViewById(R.id.img10);
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default dialog frame.
                conDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                conDialog.show();
                // Preferences are read again when the dialog opens. The tick and the locks
                // therefore reflect changes made after onCreate, such as a completed purchase.
                final SharedPreferences sharedPreferences = getSharedPreferences("pref",MODE_PRIVATE);
                int theme = sharedPreferences.getInt("theme", R.style.colorTheme2);
                // Only the swatch matching the stored style gets the tick. Colour 1's tick is also
                // tinted black with a multiply filter. An image style matches none of the ten, so
                // no swatch is ticked.
                if(theme==R.style.colorTheme1){
                    img1.setImageResource(R.drawable.ic_done_black_24dp);
                    img1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blackcolor), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                else if(theme==R.style.colorTheme2){
                    img2.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme3){
                    img3.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme4){
                    img4.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme5){
                    img5.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme6){
                    img6.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme7){
                    img7.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme8){
                    img8.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme9){
                    img9.setImageResource(R.drawable.ic_done_black_24dp);
                }
                else if(theme==R.style.colorTheme10){
                    img10.setImageResource(R.drawable.ic_done_black_24dp);
                }
                final Integer premiumuser = sharedPreferences.getInt("premiumuser",0);
                // The locks are drawn after the tick. For a non-subscriber whose stored theme is
                // colour 4 to 10, the tick on that swatch is therefore replaced by a lock.
                if(premiumuser==0){
                    img4.setImageResource(R.drawable.ic_lock_black_24dp);
                    img5.setImageResource(R.drawable.ic_lock_black_24dp);
                    img6.setImageResource(R.drawable.ic_lock_black_24dp);
                    img7.setImageResource(R.drawable.ic_lock_black_24dp);
                    img8.setImageResource(R.drawable.ic_lock_black_24dp);
                    img9.setImageResource(R.drawable.ic_lock_black_24dp);
                    img10.setImageResource(R.drawable.ic_lock_black_24dp);
                }

                // Each free swatch follows the same order: commit the style id, start MainActivity
                // with CLEAR_TOP, close the dialog, then log the choice. With CLEAR_TOP and no
                // SINGLE_TOP, a MainActivity already in the task is finished and created again, so
                // it rereads "theme". Any activities above it, this one included, are cleared from
                // the stack.
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.colorTheme1);
                        // commit writes synchronously and returns only once the write is done, so
                        // the new theme is stored before MainActivity starts.
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_White_Theme", params);
                        }catch (Exception o){}
                    }
                });

                // Same sequence as swatch 1, storing colour 2, which is also the default theme
                // when nothing is stored.
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.colorTheme2);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Dark_Theme", params);
                        }catch (Exception o){}
                    }
                });

                // Same sequence as swatch 1, storing colour 3, the last swatch open to every user.
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.colorTheme3);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });

                // From swatch 4 on, the premiumuser value captured when the dialog opened decides.
                // A value of 0 shows a toast and opens SubscriptionsPage, leaving the theme
                // unchanged and the dialog open. Any other value saves and restarts exactly like
                // swatches 1 to 3.
                img4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme4);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Blue_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 5.
                img5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme5);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Green_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 6.
                img6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme6);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Yellow_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 7.
                img7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme7);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Purple_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 8.
                img8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme8);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Red_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 9.
                img9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme9);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Teal_Theme", params);
                            }catch (Exception o){}
                        }
                    }
                });

                // Same gating and save sequence as swatch 4, storing colour 10.
                img10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(premiumuser==0){
                            Toast.makeText(SettingsActivity.this, getString(R.string.please_subscribe_for_themes), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                            startActivity(intent);
                        }else {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("theme", R.style.colorTheme10);
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            conDialog.cancel();
                            try {
                                Bundle params = new Bundle();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                                mFirebaseAnalytics.logEvent("Life_Brown_Theme", params);
                            }catch (Exception o){}
                       }
                    }
                });

            }
        });

        // Font picker with twelve entries. Each entry commits an R.font id under "fontname" and
        // updates the preview label's typeface and text in place. No activity is restarted here,
        // and the dialog closes after each choice.
        fontlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                View promptsView = li.inflate(R.layout.font_chooser, null);
                TextView font1 = promptsView.findViewById(R.id.font1);
                TextView font2 = promptsView.findViewById(R.id.font2);
                TextView font3 = promptsView.findViewById(R.id.font3);
                TextView font4 = promptsView.findViewById(R.id.font4);
                TextView font5 = promptsView.findViewById(R.id.font5);
                TextView font6 = promptsView.findViewById(R.id.font6);
                TextView font7 = promptsView.findViewById(R.id.font7);
                TextView font8 = promptsView.findViewById(R.id.font8);
                TextView font9 = promptsView.findViewById(R.id.font9);
                TextView font10 = promptsView.findViewById(R.id.font10);
                TextView font11 = promptsView.findViewById(R.id.font11);
                TextView font12 = promptsView.findViewById(R.id.font12);

                AlertDialog.Builder con = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(promptsView);
                final AlertDialog conDialog = con.create();
                conDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conDialog.show();

                // The label set here for each font id must match the lookup chain in onCreate.
                // Otherwise reopening settings would name the font differently from the one
                // chosen.
                font1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        // Entry 1 stores roboto_light, which onCreate labels "Roboto".
                        editor.putInt("fontname", R.font.roboto_light);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.roboto_light);
                        showfont.setTypeface(typeface);
                        showfont.setText("Roboto");
                        conDialog.cancel();
                    }
                });

                // Entry 2 stores lato_regular, which is also the default when no font has been
                // saved.
                font2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.lato_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.lato_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Lato");
                        conDialog.cancel();
                    }
                });

                // Each remaining entry repeats the same four steps with its own font id and label:
                // commit, load the typeface, apply it to the preview, close the dialog.
                font3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.lobster_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.lobster_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Lobster");
                        conDialog.cancel();
                    }
                });

                font4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.indieflower);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.indieflower);
                        showfont.setTypeface(typeface);
                        showfont.setText("Indie Flower");
                        conDialog.cancel();
                    }
                });

                font5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.dancingscript_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.dancingscript_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Dancing Script");
                        conDialog.cancel();
                    }
                });

                font6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.caveat_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.caveat_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Caveat");
                        conDialog.cancel();
                    }
                });

                font7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.gochihand_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.gochihand_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Gochi Hand");
                        conDialog.cancel();
                    }
                });

                font8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.greatvibes_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.greatvibes_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Great Vibes");
                        conDialog.cancel();
                    }
                });

                font9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.pacifico_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.pacifico_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Pacifico");
                        conDialog.cancel();
                    }
                });

                font10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.sairacondensed_regular);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.sairacondensed_regular);
                        showfont.setTypeface(typeface);
                        showfont.setText("Saira");
                        conDialog.cancel();
                    }
                });

                // The two bold entries store separate font resources, roboto_bold and lato_bold,
                // rather than a bold style on the regular fonts.
                font11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.roboto_bold);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.roboto_bold);
                        showfont.setTypeface(typeface);
                        showfont.setText("Roboto Bold");
                        conDialog.cancel();
                    }
                });

                font12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("fontname", R.font.lato_bold);
                        editor.commit();
                        typeface = ResourcesCompat.getFont(SettingsActivity.this,
                                R.font.lato_bold);
                        showfont.setTypeface(typeface);
                        showfont.setText("Lato Bold");
                        conDialog.cancel();
                    }
                });

            }
        });

        // Font-size dialog built on a plain Dialog with no title. Its window is centred, full
        // width and dims what is behind it by half.
        fontsizelin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SettingsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.fontchange);

                final TextView df = dialog.findViewById(R.id.df);
                // Shows the current size before the seek bar is touched.
                df.setText(fontprogress + "");
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

                wlp.dimAmount = 0.5f;

                window.setAttributes(wlp);

                final SeekBar s = dialog.findViewById(R.id.your_dialog_seekbar);
                // Progress is set while the maximum is still the default 100. setMax(30) then
                // clamps any larger stored value down to 30. The listener is attached only
                // afterwards, so none of this setup writes anything back.
                s.setProgress(fontprogress);
                s.incrementProgressBy(1);
                s.setMax(30);
                s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int topsize;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Values below 12 are raised to 12, giving an effective range of 12 to 30.
                        // For example, dragging to 8 shows 12 in both labels and sets fontprogress
                        // to 12, although the thumb stays at 8.
                        if(i < 12){
                            i = 12;
                        }
                        topsize = i;
                        // Updates the size shown on the settings row live as the seek bar moves.
                        fontsize.setText(topsize + "");
                        df.setText(i + "");
                        fontprogress = i;


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saving only when the drag ends writes one preference per gesture instead
                        // of one per step. The value saved is whatever fontprogress last became,
                        // already clamped.
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("font", fontprogress);
                        editor.commit();
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

        // The passcode is read once when the screen is created. The row's branch below therefore
        // reflects the state at that time, even after SetPassCode or RemovePasscode has run.
        final String pass_shared = sharedPreferences.getString("pass_shared", "");
        if(pass_shared.equals("")){

        }

        passcodelin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no passcode stored, the row goes straight to SetPassCode. Otherwise a menu
                // offers remove and change, plus a biometric toggle on devices that can use strong
                // biometrics.
                if(pass_shared.equals("")){
                    Intent intent = new Intent(SettingsActivity.this,SetPassCode.class);
                    startActivity(intent);
                }else{
                    LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                    View promptsView = li.inflate(R.layout.passcode_menu, null);
                    TextView remove = promptsView.findViewById(R.id.remove);
                    TextView change = promptsView.findViewById(R.id.change);
                    final LinearLayout biometriclin = promptsView.findViewById(R.id.biometriclin);
                    final CheckBox biometriccheck = promptsView.findViewById(R.id.biometriccheck);
                    AlertDialog.Builder con = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(promptsView);
                    final AlertDialog conDialog = con.create();
                    conDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    conDialog.show();
                    BiometricManager biometricManager = BiometricManager.from(SettingsActivity.this);
                    // the biometric option is only offered when strong biometrics can be used
                    if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                        biometriclin.setVisibility(View.VISIBLE);
                    } else {
                        biometriclin.setVisibility(View.GONE);
                    }
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each menu action opens its activity and then closes the menu dialog,
                            // so returning from that activity lands back on the settings screen.
                            Intent intent = new Intent(SettingsActivity.this,RemovePasscode.class);
                            startActivity(intent);
                            conDialog.cancel();
                        }
                    });
                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettingsActivity.this,SetPassCode.class);
                            startActivity(intent);
                            conDialog.cancel();
                        }
                    });
                    // Biometric unlock defaults to on. The checkbox reflects the stored value even
                    // when its row is hidden, and each click writes the new checked state.
                    boolean bioSwitchStatus = sharedPreferences.getBoolean("biometricstatus", true);
                    biometriccheck.setChecked(bioSwitchStatus);
                    biometriccheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(biometriccheck.isChecked()){
                                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putBoolean("biometricstatus", true);
                                editor.commit();
                            }else{
                                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putBoolean("biometricstatus", false);
                                editor.commit();
                            }
                        }
                    });
                }
            }
        });

        // Uses the premium flag read in onCreate. Subscribers get a popup whose link opens the
        // store's subscription management page through ACTION_VIEW. Everyone else goes to
        // SubscriptionsPage.
        premiumlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(premiumuser==1){
                    View view = getLayoutInflater().inflate(R.layout.premium_user_popup, null);
                    TextView manage_subscription = view.findViewById(R.id.manage_subscription);
                    AlertDialog.Builder al = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(view);
                    AlertDialog alertDialog = al.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                    manage_subscription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                            startActivity(intent);
                        }
                    });
                }else{
                    Intent intent = new Intent(SettingsActivity.this, SubscriptionsPage.class);
                    startActivity(intent);
                }
            }
        });

        // Shares a fixed message with the store link as plain text. Wrapping the intent in a
        // chooser makes the system ask for a target app every time.
        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new  Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Hey i found an awesome diary app with night mode and nice features. Try this link \n"+
                        " https://play.google.com/store/apps/details?id=com.melvonex.diarynotes";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
            }
        });

        // Background image picker with seven images and no premium gating. The current image is
        // outlined. Each choice saves the image style under "theme" and its drawable under
        // "imagetheme", then restarts MainActivity as the colour swatches do.
        imagebcklin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                View promptsView = li.inflate(R.layout.image_chooser,null);
                final AlertDialog.Builder con = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(promptsView);
                final AlertDialog conDialog = con.create();
                final ImageView img1 = promptsView.findViewById(R.id.img1);
                final ImageView img2 = promptsView.findViewById(R.id.img2);
                final ImageView img3 = promptsView.findViewById(R.id.img3);
                final ImageView img4 = promptsView.findViewById(R.id.img4);
                final ImageView img5 = promptsView.findViewById(R.id.img5);
                final ImageView img6 = promptsView.findViewById(R.id.img6);
                final ImageView img7 = promptsView.findViewById(R.id.img7);

                conDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conDialog.show();

                // Read again when the dialog opens, so the outline follows the latest stored
                // theme.
                final SharedPreferences sharedPreferences = getSharedPreferences("pref",MODE_PRIVATE);
                int theme = sharedPreferences.getInt("theme", R.style.colorTheme2);

                // Only an image style gets an outline. If a colour theme is stored, none of the
                // seven images is marked.
                if(theme==R.style.imageTheme1){
                    img1.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme2){
                    img2.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme3){
                    img3.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme4){
                    img4.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme5){
                    img5.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme6){
                    img6.setImageResource(R.drawable.shaperoundcorner);
                }else if(theme==R.style.imageTheme7){
                    img7.setImageResource(R.drawable.shaperoundcorner);
                }
                final Integer premiumuser = sharedPreferences.getInt("premiumuser",0);
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        // "theme" and "imagetheme" go into one commit, so the style and the
                        // picture onCreate shows in the header always change together.
                        editor.putInt("theme", R.style.imageTheme1);
                        editor.putInt("imagetheme", R.drawable.th_boatimage);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_White_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme2);
                        // Each later image repeats this step with its own style and drawable pair.
                        // The pair must match between this dialog and what onCreate expects.
                        editor.putInt("imagetheme",R.drawable.th_floral);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Dark_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme3);
                        editor.putInt("imagetheme", R.drawable.th_galaxy);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme4);
                        editor.putInt("imagetheme", R.drawable.th_paperwhite);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme5);
                        editor.putInt("imagetheme", R.drawable.th_christmas);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme6);
                        editor.putInt("imagetheme", R.drawable.th_halloween);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });
                img7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putInt("theme", R.style.imageTheme7);
                        editor.putInt("imagetheme", R.drawable.th_thanks);
                        editor.commit();
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        conDialog.cancel();
                        try {
                            Bundle params = new Bundle();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings");
                            mFirebaseAnalytics.logEvent("Life_Pink_Theme", params);
                        }catch (Exception o){}
                    }
                });
            }
        });

        // Privacy dialog that records the user's consent choice under "termsaccept". That value is
        // what the ad request at the end of onCreate checks.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog d = new Dialog(SettingsActivity.this);
                d.setCancelable(true);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestWindowFeature has to come before setContentView, which is why the title
                // is removed before the layout is set.
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dialogbox_policy_and_terms);
                d.show();

                TextView textbox1 = d.findViewById(R.id.textbox1);
                textbox1.setText("Privacy Policy");
                TextView textbox2 = d.findViewById(R.id.textbox2);
                textbox2.setText("Your privacy is important to us and we want to make it easy for you to understand your data settings. We will collect and use your personal data in accordance with our privacy policy and terms & conditions. If you disagree to this, our partners will use a unique identifier for your device to show you non-personalized ads. You can change your choice anytime in the app settings.\u0020"+
                        "Please go through our detailed privacy and terms articles to understand and accept.");


                final Button b1 = d.findViewById(R.id.dialogb1);
                final TextView b3 = d.findViewById(R.id.dialogb3);
                final Button b4 = d.findViewById(R.id.dialogb4);
                b4.setText("Disagree");
                b1.setText("Agree");
                b3.setText("Privacy Policy");
                // Opens the full policy page in a browser. Any exception, such as no app able to
                // handle the link, is swallowed.
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/diaryappprivacy.php"));
                            startActivity(browserIntent);
                        }catch (Exception o){}
                    }
                });

                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        // 1 records agreement, and ads loaded by this screen then use a standard
                        // request. The dialog closes after saving.
                        editor.putInt("termsaccept", 1);
                        editor.commit();
                        d.dismiss();
                    }
                });

                b4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disagreement is stored as 2 only when the stored region is "EU". For any
                        // other region the dialog just closes and the earlier value stays. 2 is
                        // the value that makes the ad request ask for non-personalized ads.
                        String region = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("region", "");
                        if(region.equals("EU")) {
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putInt("termsaccept", 2);
                            editor.commit();
                        }
                        d.dismiss();

                    }
                });
            }
        });

        // Opens UserHome whether or not a user is signed in.
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this,UserHome.class);
                startActivity(intent);
            }
        });

        // Reminder dialog with an on/off switch, a repeat spinner and a time label. The switch
        // schedules or cancels the AlarmReceiver broadcast directly. Changing the repeat or the
        // time stores the new value and calls turnonalarm, which reschedules the alarm and forces
        // the switch on.
        reminderlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
                // These defaults match the scheduling code: 55,800,000 ms for the time (15 h 30
                // min after the epoch, shown in the device's zone) and AlarmManager.INTERVAL_DAY for
                // the interval. The reminder counts as on until "setalarm" is saved as false.
                final Long remindertime = prefs.getLong("remindertime", 55800000L);
                // Stored interval. It is compared below against the three values the spinner can
                // write, to preselect the matching entry.
                long interval = prefs.getLong("repeattime",AlarmManager.INTERVAL_DAY);
                final boolean alarmstatus = prefs.getBoolean("setalarm", true);
                // Reset for each dialog, so the spinner's first selection callback for this dialog
                // is ignored.
                spinnercheck = false;

                LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                View view = li.inflate(R.layout.reminder_popup, null);
                AlertDialog.Builder al = new AlertDialog.Builder(SettingsActivity.this).setCancelable(true).setView(view);
                final AlertDialog alertDialog = al.create();
                Spinner s = view.findViewById(R.id.spinner);
                // Entries come from the repeat string array. The interval check below selects
                // position 0 for daily, 1 for weekly and 2 for monthly.
                ArrayAdapter<String> aa = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_item, getResources().getStringArray(R.array.repeat));
                aa.setDropDownViewResource(R.layout.spinner_item);
                s.setAdapter(aa);
                final Switch alarmswitch = view.findViewById(R.id.alarmswitch);

                if(alarmstatus){
                    alarmswitch.setText(getString(R.string.on));
                }else{
                    alarmswitch.setText(getString(R.string.off));
                }
                // setChecked runs before the listener is attached, so showing the stored state
                // neither schedules nor cancels anything.
                alarmswitch.setChecked(alarmstatus);

                alarmswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on reads the time and interval fresh from
                        // preferences, because the time picker or the spinner may have changed
                        // them while the dialog was open.
                        if(isChecked){
                            alarmswitch.setText(getString(R.string.on));
                            reminderstatus.setText(getString(R.string.on));
                            // This inner setChecked matches the state that triggered the callback,
                            // so CompoundButton does not fire the listener again.
                            alarmswitch.setChecked(true);
                            SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
                            long millis = prefs.getLong("remindertime", 55800000L);
                            long interval = prefs.getLong("repeattime",AlarmManager.INTERVAL_DAY);
                            Intent intent = new Intent(SettingsActivity.this, AlarmReceiver.class);
                            // Every PendingIntent in this class uses request code 0, the same
                            // AlarmReceiver intent and FLAG_UPDATE_CURRENT, so they all match one
                            // another. A new setInexactRepeating therefore replaces the previous
                            // alarm, and cancel removes it. RTC_WAKEUP wakes the device, and the
                            // inexact variant lets the system batch deliveries, so a broadcast can
                            // arrive somewhat after the set time.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                            // The stored time is a clock time on 1 January 1970, so the trigger is
                            // already in the past. AlarmManager delivers a past trigger straight
                            // away, which is the first broadcast the toast below announces. Later
                            // broadcasts follow at the chosen interval counted from that stored
                            // time.
                            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, interval, pendingIntent);
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putBoolean("setalarm", true);
                            editor.commit();
                            Toast.makeText(SettingsActivity.this, getString(R.string.sample_notification_will_be_shown), Toast.LENGTH_LONG).show();
                        }else {
                            alarmswitch.setText(getString(R.string.off));
                            reminderstatus.setText(getString(R.string.off));
                            alarmswitch.setChecked(false);
                            // Turning the switch off cancels the shared alarm and saves "setalarm"
                            // as false. Both the row label and the switch label switch to off.
                            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(SettingsActivity.this, AlarmReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.cancel(pendingIntent);
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            editor.putBoolean("setalarm", false);
                            editor.commit();
                        }
                    }
                });

                // 24*60*60*1000 is 86,400,000 ms, the value of INTERVAL_DAY, so the default
                // selects "Daily". A stored value matching none of the three leaves the spinner on
                // its first entry.
                if(interval==24*60*60*1000){
                    s.setSelection(0);
                }else if(interval==7*24*60*60*1000){
                    s.setSelection(1);
                }else if(interval==(long)31*24*60*60*1000){
                    s.setSelection(2);
                }
                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Matching is done on the item text, so only entries reading exactly
                        // "Daily", "Weekly" or "Monthly" take effect. Each branch drops the first
                        // callback through spinnercheck; after that it stores the interval and
                        // reschedules.
                        String selected = adapterView.getItemAtPosition(i).toString();
                        if(selected.equals("Daily")){
                            if(!spinnercheck){
                                spinnercheck = true;
                            }else{
                                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                // The int product 86,400,000 is widened to long by putLong.
                                editor.putLong("repeattime",24*60*60*1000);
                                editor.commit();
                                turnonalarm(alarmswitch);
                            }
                        }else if(selected.equals("Weekly")){
                            if(!spinnercheck){
                                spinnercheck = true;
                            }else{
                                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                // 604,800,000 ms, seven days, computed in int without overflow and
                                // then widened.
                                editor.putLong("repeattime",7*24*60*60*1000);
                                editor.commit();
                                turnonalarm(alarmswitch);
                            }
                        }else if(selected.equals("Monthly")){
                            if(!spinnercheck){
                                spinnercheck = true;
                            }else{
                                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                // Same cast as the comparison above, so the stored value is the
                                // full 2,678,400,000 ms.
                                editor.putLong("repeattime",(long)31*24*60*60*1000);
                                editor.commit();
                                turnonalarm(alarmswitch);
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                final TextView alarmtime = view.findViewById(R.id.alarmtime);
                // The stored millis are formatted in the device's zone as a 12-hour time; for
                // example, a stored 07:05 shows as 07:05 AM.
                Date date = new Date(remindertime);
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
                String formattedtime = formatter.format(date);
                alarmtime.setText(formattedtime);
                alarmtime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens at the current time of day, not at the stored reminder
                        // time. The false passed below selects the 12-hour picker.
                        final Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // The chosen time becomes text such as "7:5" for 07:05.
                                // SimpleDateFormat is lenient by default, so "HH:mm" still parses
                                // single digits and yields 07:05 on 1 January 1970 in the device's
                                // zone. Those millis are what gets stored. A parse failure is
                                // swallowed and nothing is saved.
                                String time = hour+":"+minute;
                                try {
                                    Date date = new SimpleDateFormat("HH:mm").parse(time);
                                    long millis = date.getTime();
                                    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
                                    String formattedtime = formatter.format(date);
                                    alarmtime.setText(formattedtime);
                                    SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                                    editor.putLong("remindertime", millis);
                                    editor.commit();
                                    // turnonalarm reschedules with the new time and forces the
                                    // switch on, so picking a time also enables reminders.
                                    turnonalarm(alarmswitch);
                                }catch (Exception e){}
                            }
                        },hour,minute,false);

                        timePickerDialog.show();
                        // The buttons are recoloured after show because the dialog creates its
                        // buttons only when it is first shown; before that, getButton returns
                        // nothing.
                        timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    }
                });

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

        // The ad slot starts hidden and becomes visible only when an ad arrives. Subscribers and
        // failed loads therefore leave no empty space.
        final NativeAdView manativeadsview2 = findViewById(R.id.nativecontentad2);
        manativeadsview2.setVisibility(View.GONE);
        if(premiumuser==0) {
            // Ads are requested only when the premium flag read in onCreate is 0.
            AdLoader.Builder builder = new AdLoader.Builder(SettingsActivity.this, getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            manativeadsview2.setVisibility(View.VISIBLE);
                            populateContentAdView2(nativeAd, manativeadsview2);
                        }
                    });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // The failure and click callbacks do nothing. After a failed load the slot simply
                // stays hidden.
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }

                @Override
                public void onAdClicked() {

                }

            }).build();

            // The value 2 (disagreement recorded for the EU region) sends npa=1 through the AdMob
            // adapter's extras, which asks for non-personalized ads. Any other value sends a plain
            // request. The value is read once per creation, so a choice made in the privacy dialog
            // applies from the next visit.
            Integer option = sharedPreferences.getInt("termsaccept", 0);
            if (option != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adLoader.loadAd(request);
            }

        }

        // Builds a mailto: SENDTO intent, which only email apps handle, filled with the recipient,
        // subject and device-details body from the helpers below.
        needhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                intent.putExtra(Intent.EXTRA_SUBJECT, getFeedbackEmailSubject(SettingsActivity.this));
                intent.putExtra(Intent.EXTRA_TEXT, getFeedbackDeviceInformation(SettingsActivity.this));
                startActivity(Intent.createChooser(intent, FEEDBACK_CHOOSER_TITLE));
            }
        });

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the FAQ screen on top of settings; nothing here waits for a result.
                Intent intent = new Intent(SettingsActivity.this, FAQActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * The toolbar's up arrow behaves like the back button. It returns to whichever screen opened
     * settings rather than a fixed parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reschedules the reminder after the repeat or the time changed. It cancels the current alarm
     * at once and then marks the switch on. If the switch was off, that fires its listener, which
     * schedules immediately and saves "setalarm". Half a second later the runnable rereads the
     * stored time and interval, schedules with them (replacing any alarm set in between), updates
     * the row label and records the reminder as on.
     */
    public void turnonalarm(final Switch alarmswitch){

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SettingsActivity.this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancel matches the alarm set elsewhere because the PendingIntent is built the same way.
        alarmManager.cancel(pendingIntent);

        alarmswitch.setText(getString(R.string.on));
        alarmswitch.setChecked(true);

        // A Handler created without a looper argument uses the calling thread's looper, the main
        // thread here, so the runnable can safely touch reminderstatus.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
                // Read when the runnable runs, so values committed before turnonalarm was called
                // are the ones scheduled.
                long millis = prefs.getLong("remindertime", 55800000L);
                long interval = prefs.getLong("repeattime",AlarmManager.INTERVAL_DAY);
                Intent intent = new Intent(SettingsActivity.this, AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, interval, pendingIntent);
                reminderstatus.setText(getString(R.string.on));
                SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                editor.putBoolean("setalarm", true);
                editor.commit();
            }
        }, 500);

    }

    /**
     * Binds a loaded native ad into the ad view. The headline and call-to-action views are
     * registered with the ad view and filled with the ad's text. The image slot is registered as
     * the media view, whose content the SDK supplies once the ad is attached.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setMediaView(adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        // Set other ad assets.

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        List<NativeAd.Image> images = nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * EXTRA_EMAIL expects a String array, hence the one-element array.
     */
    @NonNull
    private static String[] getFeedbackEmailAddress() {
        return new String[]{EMAIL_ADDRESS};
    }

    /**
     * Joins the application label and the version name; for example, a label "Diary" with version
     * name "2.1" gives "Diary Feedback v2.1".
     */
    @NonNull
    private static String getFeedbackEmailSubject(Context context) {
        return getApplicationName(context) + " Feedback v" + getAppVersion(context);
    }

    @NonNull
    private static String getApplicationName(Context context) {
        // labelRes is the resource id of the manifest application label. This lookup therefore
        // relies on the label being declared as a string resource.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @NonNull
    private static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for basic package info, which includes versionName. If the app's own
            // package cannot be found, the fixed text "vX.XX" is returned instead.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "vX.XX";
        }
    }

    @NonNull
    private String getFeedbackDeviceInformation(Context context) {
        // Places the device details between separator lines and adds a note asking the user to
        // keep them and write underneath.
        return "_________________\n\nDevice info:\n\n" + getHandsetInformation(context) + "\nPlease leave this data in the email to help with app issues and write below here. \n_________________\n\n";
    }

    @SuppressWarnings("StringBuilderWithoutCapacity")
    @NonNull
    private String getHandsetInformation(Context context) {
        // Builds one "Label: value" line per field, separated by newlines. The user id line is
        // empty when nobody is signed in.
        StringBuilder handsetInformation = new StringBuilder();
        handsetInformation.append("Bootloader: ").append(Build.BOOTLOADER);
        handsetInformation.append("\nBrand: ").append(Build.BRAND);
        handsetInformation.append("\nDevice: ").append(Build.DEVICE);
        handsetInformation.append("\nManufacturer: ").append(Build.MANUFACTURER);
        handsetInformation.append("\nModel: ").append(Build.MODEL);
        handsetInformation.append("\nScreen Density: ").append(getDeviceDensity(context));
        handsetInformation.append("\nVersion SDK int: ").append(Build.VERSION.SDK_INT);
        handsetInformation.append("\nVersion codename: ").append(Build.VERSION.CODENAME);
        handsetInformation.append("\nVersion incremental: ").append(Build.VERSION.INCREMENTAL);
        handsetInformation.append("\nUser id: ").append(userid);
        handsetInformation.append("\n");
        return handsetInformation.toString();
    }

    private float getDeviceDensity(Context context) {

        // Logical density scale, for example 2.0 on a 320 dpi screen and 1.0 at the 160 dpi
        // baseline.
        return context.getResources().getDisplayMetrics().density;
    }
}
