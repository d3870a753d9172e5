/*
 * Runs the diary's home screen. It reads theme, sign-in id and launch counters from the "pref"
 * SharedPreferences, then builds a horizontal date timeline and a one-column list of notes for the
 * selected date from DatabaseHandler. The selected date lives in the preference
 * "diarydateselected", which onCreate seeds and which dateonclick and deleteonclick rewrite before
 * both lists are rebuilt and fresh adapters are set. A Play Billing connection made in onCreate
 * leads to queryPurchases, which stores the "premiumuser" flag; that flag gates the remove-ads
 * prompts and native ad loading. Startup also shows the sync, privacy, passcode, rating and
 * remove-ads prompts, starts CloudUploader for one cached image, and checks for a Play app update
 * that onResume may restart.
 */
package com.melvonex.diarynotes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implementing PurchasesUpdatedListener lets onCreate pass this activity to setListener, so the
 * billing client reports purchase updates to onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    RecyclerView datetimeline;
    RecyclerView diarycontent;
    DateTimelineRecyclerViewAdapter timelineAdapter = null;
    /**
     * The same list instance is cleared and refilled on every rebuild and handed to each new
     * DateTimelineRecyclerViewAdapter.
     */
    List<Object> timelineItems = new ArrayList<>();
    DiaryContentRecyclerViewAdapter contentAdapter = null;
    /**
     * Holds one ItemObjectNotes per note of the selected date and is cleared and refilled like
     * timelineItems.
     */
    List<Object> contentItems = new ArrayList<>();
    LinearLayout writeNew;
    LinearLayout recycleLinear;
    /**
     * Built only in onCreate when no user id is stored. In the signed-in branch syncwarning is
     * disabled, so its click handler that shows this dialog is not reached there.
     */
    AlertDialog conDialog;
    DatabaseHandler db;
    private LinearLayoutManager timelineLayoutManager;
    private GridLayoutManager contentLayoutManager;
    Button syncwarning;
    NativeAdView nativeadView2;
    /**
     * The running CloudUploader, if any. A previous task is cancelled before a new one is
     * assigned, and onDestroy cancels it.
     */
    CloudUploader objuploader = null;
    /**
     * Defaults to true and is replaced in onCreate by the "imageautosync" preference, with true
     * used when the key is absent.
     */
    boolean imageautosync = true;
    ImageView themeplaceholder;
    ImageView landingimage;
    TextView landingtext;

    /**
     * Request code passed to both startUpdateFlowForResult calls, the one in onCreate and the one
     * in onResume.
     */
    int MY_REQUEST_CODE = 111;

    /**
     * Created in onCreate and reused by onResume, which runs after onCreate in the activity
     * lifecycle.
     */
    AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The completion callback is empty. The ad loads in dateonclick do not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // All settings share the private "pref" file. An empty "uid" means no signed-in user, and
        // the stored theme is a style resource id that defaults to colorTheme2.
        SharedPreferences sharedPref4 = getSharedPreferences("pref", Context.MODE_PRIVATE);
        int theme = sharedPref4.getInt("theme", R.style.colorTheme2);
        int imagebackground = sharedPref4.getInt("imagetheme", R.drawable.th_boatimage);
        String user_id = sharedPref4.getString("uid","");
        // setTheme has to run before setContentView so that the inflated views resolve the chosen
        // theme's attributes.
        setTheme(theme);

        setContentView(R.layout.activity_main);

        // Analytics runs inside a try with an empty catch, so a failure here does not stop the
        // rest of onCreate.
        try {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Home Page");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
            mFirebaseAnalytics.logEvent("Life_Home_Page", bundle);
        }
        catch (Exception e)
        {
        }

        try {
            // startConnection is asynchronous. queryPurchases runs only after setup reports OK,
            // and a disconnect is ignored without a retry, so a failed connection leaves
            // "premiumuser" at its last stored value.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int response = billingResult.getResponseCode();
                    if (response == BillingClient.BillingResponseCode.OK) {
                        queryPurchases();
                    }
                }
            });
        }
        catch (Exception e)
        {

        }

        // recycleLinear wraps the notes list. Its visibility and tint are set below according to
        // the note count and the theme.
        recycleLinear = findViewById(R.id.diarycontentLineralayout);
        themeplaceholder = findViewById(R.id.themeplaceholder) ;



        db = new DatabaseHandler(this);

        AppBarLayout appbar = findViewById(R.id.appBar);
        ImageView settingsbtn = findViewById(R.id.settingsbtn);
        Button printbtn = findViewById(R.id.printbtn);
        ImageView search = findViewById(R.id.search);
        Button photomemories = findViewById(R.id.photomemories);
        landingimage = findViewById(R.id.landingimage);
        landingtext = findViewById(R.id.landingtext);
        syncwarning = findViewById(R.id.syncwarning);

        //For SYnc warning
        if(user_id.isEmpty())
        {
            // With no user id the warning button is visible and the sign-in dialog is built but
            // not shown; it appears only when syncwarning is tapped.
            syncwarning.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
            // The view is inflated with a null parent because the AlertDialog supplies its own
            // container through setView.
            View txEntryView = layoutInflater.inflate(R.layout.sync_warning_popup, null);
            TextView t1 = txEntryView.findViewById(R.id.t1);
            TextView t2 = txEntryView.findViewById(R.id.t2);
            Button signinbtn = txEntryView.findViewById(R.id.sign_in);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this).setCancelable(true)
                    .setView(txEntryView);
            conDialog = alertDialogBuilder.create();

            signinbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent Naintent = new Intent(MainActivity.this, UserHome.class);
                    startActivity(Naintent);
                    // The dialog is dismissed after UserHome is started, so it is closed when the
                    // user returns.
                    conDialog.dismiss();
                }
            });
        }
        else
        {
            // A signed-in user sees a disabled "Synced" button with a cloud-done icon drawn on its
            // start side.
            syncwarning.setEnabled(false);
            syncwarning.setVisibility(View.VISIBLE);
            syncwarning.setText("Synced");

            Drawable img = syncwarning.getContext().getResources().getDrawable( R.drawable.ic_twotone_cloud_done_24);
            syncwarning.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        }

        // The listener is attached in both branches but only acts while the button is enabled,
        // which happens in the no-user-id branch where conDialog was created.
        syncwarning.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                conDialog.show();
            }
        });


        // With zero notes the landing image and text replace the lists. INVISIBLE rather than GONE
        // keeps the hidden views' layout space.
        if (db.diarynotesCount() == 0) {
            landingimage.setVisibility(View.VISIBLE);
            landingtext.setVisibility(View.VISIBLE);
            recycleLinear.setVisibility(View.INVISIBLE);
            themeplaceholder.setVisibility(View.INVISIBLE);
            landingimage.setImageResource(R.drawable.frontintroimage);
        } else {
            landingimage.setVisibility(View.INVISIBLE);
            landingtext.setVisibility(View.INVISIBLE);
            recycleLinear.setVisibility(View.VISIBLE);
            themeplaceholder.setVisibility(View.VISIBLE);
        }

        // Each image theme puts the stored background image into themeplaceholder, cropped to
        // fill, and tints recycleLinear with an #AARRGGBB colour. For example "#20000000" is black
        // at alpha 0x20, about 12.5% opacity. Any other theme leaves themeplaceholder without an
        // image.
        if(theme == R.style.imageTheme1)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#20000000"));
        }

        if(theme == R.style.imageTheme2)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // imageTheme2 and imageTheme3 use the same tint, black at alpha 0x45, about 27%
            // opacity.
            recycleLinear.setBackgroundColor(Color.parseColor("#45000000"));
        }

        if(theme == R.style.imageTheme3)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#45000000"));
        }

        if(theme == R.style.imageTheme4)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#45e2ebf2"));
        }

        if(theme == R.style.imageTheme5)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#452a0f4f"));
        }

        if(theme == R.style.imageTheme6)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#45050d18"));
        }

        if(theme == R.style.imageTheme7)
        {
            themeplaceholder.setImageResource(imagebackground);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recycleLinear.setBackgroundColor(Color.parseColor("#3725040c"));
        }


        settingsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Naintent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(Naintent);
            }
        });

        printbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Naintent = new Intent(MainActivity.this, PrintDiary.class);
                startActivity(Naintent);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Naintent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(Naintent);
            }
        });

        photomemories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Naintent = new Intent(MainActivity.this, PhotoMemories.class);
                startActivity(Naintent);
            }
        });


        String Selecteddate = "";

        SharedPreferences sharedPref2 = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Seeds the selected date on first use with db.getLatestDiarydate() when notes exist. With no
        // notes the selection stays empty and both lists come out empty.
        if (sharedPref2.getString("diarydateselected", "").equals("") && db.diarynotesCount() > 0) {
            // commit writes synchronously, so the getString on the next statement already returns
            // the seeded date.
            SharedPreferences sharedPref22 = getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref22.edit();
            editor.putString("diarydateselected", db.getLatestDiarydate());
            editor.commit();
        }

        // Stays "" when no notes exist, and then no timeline date matches and getAllDiaryNotes
        // receives an empty date.
        Selecteddate = sharedPref2.getString("diarydateselected", "");

        //Horizontal date timeline

        timelineLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        datetimeline = findViewById(R.id.datetimeline);
        // setHasFixedSize tells RecyclerView that content changes do not alter the view's own
        // size, which lets it skip a full relayout.
        datetimeline.setHasFixedSize(true);
        datetimeline.setLayoutManager(timelineLayoutManager);

        //Diary content grid

        contentLayoutManager = new GridLayoutManager(this, 1);
        diarycontent = findViewById(R.id.diarycontent);
        diarycontent.setHasFixedSize(true);
        // The grid has a span count of 1, so notes stack in a single column.
        diarycontent.setLayoutManager(contentLayoutManager);


        //Goes to right position in recyclerview
        int index = 0;
        // index is the adapter position of each date. When dates are [d1, d2, d3] and d2 is
        // selected, the scroll goes to position 1. Without a match the timeline stays at the
        // start, and when a date repeats the last match wins.
        for (Diary di : db.getAllDates()) {
            if (Selecteddate.equals(di.getDiarydate())) {
                timelineLayoutManager.scrollToPosition(index);
            }
            index += 1;
            timelineItems.add(new ItemObjectDate(di.getDiarydate()));
        }


        // The activity is passed as the third argument along with the list the adapter will
        // display.
        this.timelineAdapter = new DateTimelineRecyclerViewAdapter(this, timelineItems, this);
        datetimeline.setAdapter(timelineAdapter);


        // The list is cleared first so that rebuilding it never appends to stale entries.
        contentItems.clear();

        // Media names are stored as one ", "-separated string. For example "a.jpg, b.jpg" becomes
        // ["a.jpg", "b.jpg"], and null or "" gives an empty list. Arrays.asList returns a
        // fixed-size list.
        for (Diary nt : db.getAllDiaryNotes(Selecteddate)) {
            List<String> Mediaitems = new ArrayList<>();
            if(nt.getMediacontent() != null && !nt.getMediacontent().equals("")) {
                Mediaitems = Arrays.asList(nt.getMediacontent().split(", "));
            }
            contentItems.add(new ItemObjectNotes(nt.getID(),nt.getCreated(), nt.getDiarytime() ,nt.getTextcontent(), Mediaitems));
        }

        this.contentAdapter = new DiaryContentRecyclerViewAdapter(this, contentItems, this);
        diarycontent.setAdapter(contentAdapter);

        writeNew = findViewById(R.id.write_diary1);
        // The inline "write" area and the floating button below both open CreateMemory.
        writeNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Naintent = new Intent(MainActivity.this, CreateMemory.class);
                startActivity(Naintent);
            }
        });

        //Floating button

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent Naintent = new Intent(MainActivity.this, CreateMemory.class);
                startActivity(Naintent);
            }
        });

        //Reminds to sync when the last sync is more than a week old

        long synctime = sharedPref4.getLong("synctime", 0);
        if (synctime != 0) {
            Date currentTime = new Date();
            long diff = currentTime.getTime() - synctime;
            // DateUtils.WEEK_IN_MILLIS is one week. A synctime of 0 means no sync has
            // been recorded, so no reminder is shown.
            if (diff > DateUtils.WEEK_IN_MILLIS) {
                // The snackbar action opens UserHome, the same screen the sign-in dialog leads to.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.not_synced_msg), Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this,R.color.textcolorforblack));
                snackbar.setAction(getString(R.string.sync_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent Naintent = new Intent(MainActivity.this, UserHome.class);
                        startActivity(Naintent);
                    }
                });
                snackbar.show();
            }
        }

        //Privacy policy prompt, otherwise passcode prompt

        final Integer[] termsaccept = {sharedPref4.getInt("termsaccept", 0)};
        // These values are wrapped in one-element arrays, the form anonymous listeners can read.
        // Only index 0 is used.
        final Integer[] passcodeask = {sharedPref4.getInt("passcodeasked", 0)};
        String temppasscode = sharedPref4.getString("pass_shared", "");

        // A "termsaccept" of 0 means the policy has not been answered yet. Agree stores 1 and
        // Disagree stores 2, and dateonclick reads 2 to request non-personalized ads. The passcode
        // prompt lives in the else branch, so it never appears on the same launch as this dialog.
        if (termsaccept[0] == 0) {
            final Dialog nutdialog1 = new Dialog(MainActivity.this);
            nutdialog1.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            // requestWindowFeature runs before setContentView, as Dialog requires.
            nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nutdialog1.setContentView(R.layout.dialogbox_policy_and_terms);
            nutdialog1.show();

            // The lookups follow setContentView and show, so the dialog's views already exist.
            TextView textbox1 = nutdialog1.findViewById(R.id.textbox1);
            textbox1.setText("Privacy Policy");

            TextView textbox2 = nutdialog1.findViewById(R.id.textbox2);
            textbox2.setText("Your privacy is important to us and we want to make it easy for you to understand your data settings. We will collect and use your personal data in accordance with our privacy policy. Our partners will collect data and use a unique identifier on your device to show you ads. You can change your choice anytime in the app settings. Please read them to understand and accept.");

            Button dialogButton1 = nutdialog1.findViewById(R.id.dialogb1);
            TextView dialogButton2 = nutdialog1.findViewById(R.id.dialogb3);
            Button dialogButton3 = nutdialog1.findViewById(R.id.dialogb4);
            dialogButton3.setText("Disagree");
            dialogButton1.setText("Agree");
            dialogButton2.setText("Privacy Policy");

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Failure to open a browser is caught and ignored, and the policy dialog stays
                    // open.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/diaryappprivacy.php"));
                        startActivity(browserIntent);

                    } catch (Exception e) {
                    }
                }
            });


            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    SharedPreferences sharedPref5 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref5.edit();
                    editor.putInt("termsaccept", 1);
                    editor.commit();

                    nutdialog1.dismiss();


                }
            });


            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPref50 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String region = sharedPref50.getString("region", "");

                    SharedPreferences sharedPref5 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref5.edit();
                    // Disagreeing still dismisses the dialog and lets the app continue. Only the
                    // stored value 2 changes later ad requests.
                    editor.putInt("termsaccept", 2);
                    editor.commit();

                    nutdialog1.dismiss();


                }
            });


        }else {
            // The passcode warning appears at most once. It needs "passcodeasked" to be 0 and no
            // stored passcode, and the flag is set to 1 right after show whichever button is
            // pressed.
            if (passcodeask[0] == 0 && temppasscode.equals("")) {
                //Warning layout
                LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                View txEntryView = layoutInflater.inflate(R.layout.passcode_warning_popup, null);
                TextView t1 = txEntryView.findViewById(R.id.t1);
                TextView t2 = txEntryView.findViewById(R.id.t2);
                Button passbtn = txEntryView.findViewById(R.id.pass_warning);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this).setCancelable(true)
                        .setView(txEntryView);
                final AlertDialog passDialog = alertDialogBuilder.create();

                passbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent Naintent = new Intent(MainActivity.this, SetPassCode.class);
                        startActivity(Naintent);
                        // The dialog is dismissed after SetPassCode starts, so it is gone when the
                        // user comes back.
                        passDialog.dismiss();
                    }
                });

                passDialog.show();

                //Marks the passcode prompt as shown so it is not shown again
                SharedPreferences sharedPref222 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor22 = sharedPref222.edit();
                editor22.putInt("passcodeasked", 1);
                editor22.commit();
            }
        }


        // A launch carrying the extra "notification" = "reminder" goes straight to writing. With
        // no passcode it opens CreateMemory, otherwise it opens Passcode with "pass_extra" =
        // "reminder".
        Intent intent = getIntent();
        if(intent.getExtras()!= null) {
            if (intent.getExtras().getString("notification", "").equals("reminder")) {
                if(sharedPref4.getString("pass_shared","").equals(""))
                {
                    startActivity(new Intent(MainActivity.this, CreateMemory.class));
                }
                else {
                    Intent intent1 = new Intent(MainActivity.this, Passcode.class);
                    intent1.putExtra("pass_extra", "reminder");
                    startActivity(intent1);
                }
            }
        }




        //Asking For Rating
        int promote = sharedPref4.getInt("promote", 0);
        // "homepopup" counts launches. The stored value is incremented, but the decisions below
        // use the value read before the increment. On the first launch the count is 0 and no
        // prompt shows, and on the second it is 1.
        int newpopcount = sharedPref4.getInt("homepopup", 0);
        int premiumuser = sharedPref4.getInt("premiumuser", 0);

        SharedPreferences sharedPref5 = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref5.edit();
        // commit makes the increment durable before any prompt is shown, so a crash in a dialog
        // still advances the count.
        editor.putInt("homepopup", newpopcount + 1);
        editor.commit();


        //Remove Ad popup
        if(newpopcount == 1  && premiumuser != 1) {
            // Shown when the pre-increment count is 1, which is the second launch, unless the user
            // is premium. The dialog is cancelable by default.
            final Dialog nutdialog1 = new Dialog(MainActivity.this);
            nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nutdialog1.setContentView(R.layout.dialogbox_promote);
            nutdialog1.show();

            TextView textbox1 = nutdialog1.findViewById(R.id.textbox1);
            textbox1.setText(getString(R.string.remove_ads));

            TextView textbox2 = nutdialog1.findViewById(R.id.textbox2);
            textbox2.setText(getString(R.string.remove_ads_msg));

            Button dialogButton1 = nutdialog1.findViewById(R.id.dialogb2);
            Button dialogButton2 = nutdialog1.findViewById(R.id.dialogb3);
            dialogButton1.setText(getString(R.string.later));
            dialogButton2.setText(getString(R.string.yes));

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes opens SubscriptionsPage. The "premiumuser" flag itself is refreshed only
                    // by queryPurchases.
                    Intent Naintent = new Intent(MainActivity.this, SubscriptionsPage.class);
                    startActivity(Naintent);
                    nutdialog1.dismiss();
                    nutdialog1.dismiss();
                }
            });

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    nutdialog1.dismiss();

                }
            });
        }

        //If popupcount is 3,6,9 and not rated show rating popup
        else if((newpopcount % 3) == 0 && promote == 0 && newpopcount != 0) {
            // At counts 3, 6, 9 and so on, the rating prompt wins while "promote" is 0, whether or
            // not the user is premium. Only Rate now sets "promote" to 1, so Later lets the prompt
            // return at the next multiple of three.
            final Dialog nutdialog1 = new Dialog(MainActivity.this);
            nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nutdialog1.setContentView(R.layout.dialogbox_promote);
            nutdialog1.show();

            TextView textbox1 = nutdialog1.findViewById(R.id.textbox1);
            textbox1.setText(getString(R.string.love_using_app));

            TextView textbox2 = nutdialog1.findViewById(R.id.textbox2);
            textbox2.setText(getString(R.string.love_using_app_msg));

            Button dialogButton1 = nutdialog1.findViewById(R.id.dialogb2);
            Button dialogButton2 = nutdialog1.findViewById(R.id.dialogb3);
            dialogButton1.setText(getString(R.string.later));
            dialogButton2.setText(getString(R.string.rate_now));

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.setData(Uri.parse("market://details?id=com.melvonex.diarynotes"));
                    // The store app's market scheme is tried first. MyStartActivity returns false
                    // when no activity handles it, and then the https store page is opened
                    // instead.
                    if (!MyStartActivity(rate)) {
                        rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melvonex.diarynotes"));
                        MyStartActivity(rate);
                    }

                    SharedPreferences sharedPref5 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref5.edit();
                    editor.putInt("promote", 1);
                    editor.commit();

                    nutdialog1.dismiss();



                }
            });

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    nutdialog1.dismiss();


                }
            });


        }

        //If popupcount is 3,6,9 and user is not premium show remove ads popup
        else if((newpopcount % 3) == 0 && newpopcount != 0  && premiumuser != 1) {
            // Reached at a multiple of three only after the user has rated ("promote" not 0) and
            // is not premium. For example, count 6 with promote 1 and premiumuser 0 shows this
            // remove-ads prompt.
            final Dialog nutdialog1 = new Dialog(MainActivity.this);
            nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nutdialog1.setContentView(R.layout.dialogbox_promote);
            nutdialog1.show();

            TextView textbox1 = nutdialog1.findViewById(R.id.textbox1);
            textbox1.setText(getString(R.string.remove_ads));

            TextView textbox2 = nutdialog1.findViewById(R.id.textbox2);
            textbox2.setText(getString(R.string.remove_ads_msg));

            Button dialogButton1 = nutdialog1.findViewById(R.id.dialogb2);
            Button dialogButton2 = nutdialog1.findViewById(R.id.dialogb3);
            dialogButton1.setText(getString(R.string.later));
            dialogButton2.setText(getString(R.string.yes));

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent Naintent = new Intent(MainActivity.this, SubscriptionsPage.class);
                    startActivity(Naintent);
                    nutdialog1.dismiss();
                    nutdialog1.dismiss();
                }
            });

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    nutdialog1.dismiss();


                }
            });


        }

        //Cloud Image upload autosync
        SharedPreferences sharedPref5t = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The upload runs when autosync is on and db.Cacheempty() returns nonzero. Any earlier
        // uploader is cancelled before the reference is replaced.
        imageautosync = sharedPref5t.getBoolean("imageautosync", true);
        if(db.Cacheempty() != 0 && imageautosync == true) {
            if(objuploader != null) {
                objuploader.cancel(true);
            }

            objuploader = new CloudUploader();
            // One execution uploads at most one cached image, so the remaining entries wait for
            // later launches.
            objuploader.execute();
        }

        // The native ad view starts hidden and is shown only after an ad loads in dateonclick.
        nativeadView2 =findViewById(R.id.nativecontentad2);
        nativeadView2.setVisibility(View.GONE);

        //Checking for update

        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        // The Play update query is asynchronous. The flow starts only when an update is available
        // and the stated update type is allowed, and its errors are printed rather than thrown.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    MainActivity.this,
                                    MY_REQUEST_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //Resumes an update that is already in progress
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every return to the foreground. It restarts the flow only when Play reports
        // an update the app started is still in progress.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                            {
                                try {
                                    appUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.IMMEDIATE,
                                            MainActivity.this,
                                            MY_REQUEST_CODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }



    //When date on timeline (horizontal recyclerview) is clicked,
    public void dateonclick(String strdate)
    {
        //Saving selected date to shared preference
        SharedPreferences sharedPref4 = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Persisting the date means a later onCreate reopens the same day, and deleteonclick reads
        // it back.
        SharedPreferences.Editor editor = sharedPref4.edit();
        editor.putString("diarydateselected", strdate);
        editor.commit();

        // The timeline is rebuilt from the database on each tap and scrolls to the tapped date,
        // using the same index walk as onCreate.
        timelineItems.clear();

        int index = 0;
        for (Diary nt : db.getAllDates())
        {
            if(strdate.equals(nt.getDiarydate()))
            {
                timelineLayoutManager.scrollToPosition(index);
            }
            index += 1;
            timelineItems.add(new ItemObjectDate(nt.getDiarydate()));
        }


        // A new adapter is created for each rebuild instead of the existing one being notified of
        // changes.
        this.timelineAdapter = new DateTimelineRecyclerViewAdapter(this, timelineItems, this);
        datetimeline.setAdapter(timelineAdapter);

        contentItems.clear();

        //Fall-down layout animation
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(diarycontent.getContext(), R.anim.layout_animation_fall_down);
        // The layout animation is attached to the RecyclerView itself, so it plays again when the
        // new adapter below lays out its rows.
        diarycontent.setLayoutAnimation(controller);
        diarycontent.getAdapter().notifyDataSetChanged();
        diarycontent.scheduleLayoutAnimation();



        // Notes for the tapped date are loaded with the same ", " split of media names that
        // onCreate uses.
        for (Diary nt : db.getAllDiaryNotes(strdate))
        {
            List<String> Mediaitems = new ArrayList<>();
            if(nt.getMediacontent() != null && !nt.getMediacontent().equals("")) {
                Mediaitems = Arrays.asList(nt.getMediacontent().split(", "));
            }
            contentItems.add(new ItemObjectNotes(nt.getID(),nt.getCreated(), nt.getDiarytime() ,nt.getTextcontent(), Mediaitems));
        }

        this.contentAdapter = new DiaryContentRecyclerViewAdapter(this, contentItems, this);
        diarycontent.setAdapter(contentAdapter);

        Random rand = new Random();
        // nextInt(5) yields 0 to 4, so no is 1 to 5 and equals 3 with probability 1/5.
        int no = rand.nextInt(5)+1;



        //Ads code..
        if (db.datePresentCount(strdate) == 1 && no == 3) {
            // A native ad is requested only when datePresentCount for the date is 1, the random
            // roll is 3, and "premiumuser" is 0. The view stays hidden unless onNativeAdLoaded
            // fires.
            nativeadView2.setVisibility(View.GONE);
            SharedPreferences sharedPref5u = getSharedPreferences("pref", Context.MODE_PRIVATE);
            int premiumuser2t = sharedPref5u.getInt("premiumuser", 0);
            final Integer themetermsaccept = sharedPref5u.getInt("termsaccept", 0);
            if (premiumuser2t == 0) {
                // The ad unit id comes from a string resource, and the loaded ad is bound into
                // nativeadView2 by populateContentAdView2.
                AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_content));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeadView2.setVisibility(View.VISIBLE);
                        populateContentAdView2(nativeAd, nativeadView2);
                    }
                });

                // Both callbacks are empty, so a failed load leaves the ad view GONE.
                AdLoader adLoader2 = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                }).build();

                //Non-personalized ads when the terms were declined
                if(themetermsaccept != 2) {
                    adLoader2.loadAd(new AdRequest.Builder().build());
                }
                else {
                    // The "npa" = "1" extra, sent through AdMobAdapter, asks AdMob for
                    // non-personalized ads when the user chose Disagree.
                    Bundle extras22u = new Bundle();
                    extras22u.putString("npa", "1");
                    adLoader2.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras22u).build());
                }
            }
        }
        else {
            // The ad view is hidden for any date or roll that does not qualify, so an ad from an
            // earlier tap does not linger.
            nativeadView2.setVisibility(View.GONE);
        }



    }

    //When delete button is clicked,
    public void deleteonclick(int note_id) {

        // The note's media names and creation value are read before deleteNote, because both
        // lookups need the row to still exist.
        String mediacon = db.getmediacontent(note_id);

        if(mediacon != null && !mediacon.equals("")){
            String[] mediaarray = mediacon.split(", ");

            int i = 0;

            while(i < mediaarray.length)
            {

                // Each media name of the note is passed to db.adddeleted one at a time. Null or
                // empty media content adds nothing.
                db.adddeleted(mediaarray[i]);

                i += 1;
            }

        }




        SharedPreferences sharedPref432 = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String user_id =  sharedPref432.getString("uid","");

        // For a signed-in user, the cloud copy is removed at path uid/created. For example, uid
        // "u1" and created 12345 give "u1/12345". removeValue is not awaited, and the local delete
        // proceeds either way.
        if(!user_id.isEmpty()) {
            long rowchild = db.getRowCreated(note_id);

            DatabaseReference delNotesDatabase = FirebaseDatabase.getInstance().getReference(user_id + "/" + Long.toString(rowchild));
            delNotesDatabase.removeValue();
        }




        // The local row is deleted only after the media names and cloud path have been gathered.
        db.deleteNote(note_id);
        Snackbar.make(findViewById(android.R.id.content),getString(R.string.delete_success), Snackbar.LENGTH_LONG).show();
        String Selecteddate = "";
        SharedPreferences sharedPref2 = getSharedPreferences("pref", Context.MODE_PRIVATE);
        Selecteddate = sharedPref2.getString("diarydateselected", "");
        // If the deleted note was the last one on the selected date, the selection moves to
        // db.getLatestDiarydate(). When no notes remain at all, the old date is kept and the lists
        // render empty.
        if (db.datePresentCount(Selecteddate) == 0) {
            if (db.diarynotesCount() > 0) {
                SharedPreferences sharedPref22 = getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref22.edit();
                editor.putString("diarydateselected", db.getLatestDiarydate());
                editor.commit();


            }
            SharedPreferences sharedPref22 = getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The date is re-read so the rebuild below uses the replacement date when one was
            // stored.
            Selecteddate = sharedPref22.getString("diarydateselected", "");
        }

        // The landing image returns once the last note is gone.
        if (db.diarynotesCount() == 0) {
            landingimage.setVisibility(View.VISIBLE);
            landingtext.setVisibility(View.VISIBLE);
            landingimage.setImageResource(R.drawable.frontintroimage);
        } else {
            landingimage.setVisibility(View.INVISIBLE);
            landingtext.setVisibility(View.INVISIBLE);
        }

        //Goes to right position in recyclerview
        timelineItems.clear();
        // The timeline is rebuilt so a date with no notes left drops out, and the view scrolls to
        // the current selection.
        int index = 0;
        for (Diary nt : db.getAllDates()) {
            if (Selecteddate.equals(nt.getDiarydate())) {
                timelineLayoutManager.scrollToPosition(index);
            }
            index += 1;
            timelineItems.add(new ItemObjectDate(nt.getDiarydate()));
        }
        this.timelineAdapter = new DateTimelineRecyclerViewAdapter(this, timelineItems, this);
        datetimeline.setAdapter(timelineAdapter);



        contentItems.clear();

        //Fall-down layout animation
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(diarycontent.getContext(), R.anim.layout_animation_fall_down);
        // The fall-down animation is reapplied as in dateonclick before the remaining notes are
        // reloaded.
        diarycontent.setLayoutAnimation(controller);
        diarycontent.getAdapter().notifyDataSetChanged();
        diarycontent.scheduleLayoutAnimation();

        for (Diary nt : db.getAllDiaryNotes(Selecteddate)) {
            List<String> Mediaitems = new ArrayList<>();
            if(nt.getMediacontent() != null && !nt.getMediacontent().equals("")) {
                Mediaitems = Arrays.asList(nt.getMediacontent().split(", "));
            }
            contentItems.add(new ItemObjectNotes(nt.getID(),nt.getCreated(), nt.getDiarytime() ,nt.getTextcontent(), Mediaitems));
        }
        this.contentAdapter = new DiaryContentRecyclerViewAdapter(this, contentItems, this);
        diarycontent.setAdapter(contentAdapter);


        // Any native ad shown for the previous list is hidden after a delete.
        nativeadView2.setVisibility(View.GONE);

    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {

        // cancel(true) marks the task cancelled and interrupts its worker thread. Any exception is
        // swallowed so super.onDestroy always runs.
        try{
            if(objuploader != null) {
                objuploader.cancel(true);
            }
        }
        catch (Exception e)
        {

        }

        super.onDestroy();


    }

    /**
     * Returns true when the intent was started and false only on ActivityNotFoundException. Other
     * exceptions still propagate.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * The headline, body, media and call-to-action views are registered with the NativeAdView so
     * the SDK can link them to the ad, and then their text is filled from the NativeAd.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setBodyView(adView.findViewById(R.id.ad_content2));
        adView.setMediaView(adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * The Runnable runs synchronously on the calling thread, here the billing setup callback.
     * Cached SUBS and INAPP purchases are read, and "premiumuser" becomes 1 when either list holds
     * any purchase and 0 otherwise. When both lists are null, the flag is left unchanged.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                Purchase.PurchasesResult inappResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (subsResult.getPurchasesList() != null || inappResult.getPurchasesList() != null) {

                    int subsResultsize = 0;
                    int inappResultsize= 0;

                    if (subsResult.getPurchasesList() != null) {
                        subsResultsize = subsResult.getPurchasesList().size();
                    }
                    if (inappResult.getPurchasesList() != null) {
                        inappResultsize = inappResult.getPurchasesList().size();
                    }


                    SharedPreferences sharedPrefprem = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefprem.edit();


                    // Any returned purchase counts, whatever its state; the PURCHASED check
                    // happens only in handlePurchase. For example, zero subscriptions and one
                    // in-app item gives premiumuser 1 and logs "Life_Premium_User".
                    if ( subsResultsize > 0 || inappResultsize > 0 ) {
                        editor.putInt("premiumuser", 1);
                        editor.commit();
                        FirebaseAnalytics mFirebaseAnalytics;

                        try {
                            // Obtain the FirebaseAnalytics instance.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
                            mFirebaseAnalytics.logEvent("Life_Premium_User", bundle);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else {
                        editor.putInt("premiumuser", 0);
                        editor.commit();
                        FirebaseAnalytics mFirebaseAnalytics;

                        try {
                            // Obtain the FirebaseAnalytics instance.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
                            mFirebaseAnalytics.logEvent("Life_Free_User", bundle);
                        }
                        catch (Exception e)
                        {
                        }

                    }

                    // Every purchase from both lists goes to handlePurchase so it can be
                    // acknowledged if needed.
                    if (subsResultsize > 0) {
                        for (Purchase purchase : subsResult.getPurchasesList()) {
                            handlePurchase(purchase);
                        }
                    }

                    if (inappResultsize > 0) {
                        for (Purchase purchase : inappResult.getPurchasesList()) {
                            handlePurchase(purchase);
                        }
                    }
                }
                // Only the subscription response code is checked, and it is logged rather than
                // acted on.
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("ContentValues", "Got an error response trying to query subscription purchases");
                }
            }
        };
        queryToExecute.run();

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // No purchase data is processed here. The premium flag changes only through
        // queryPurchases.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            billingResult.getResponseCode();
        }
    }

    /**
     * Assigned in onCreate, which runs before any use by queryPurchases or handlePurchase.
     */
    private BillingClient billingClient;

    void handlePurchase(Purchase purchase)
    {
        // Only PURCHASED items that are not yet acknowledged are acknowledged, so pending and
        // already acknowledged purchases are skipped. The response listener ignores the result.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };
            //Acknowledge the purchase if it is not yet acknowledged
            if(!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            }
        }



    }

    /**
     * Runs doInBackground on a worker thread. It takes one cached image name, and when the file
     * under cacheDir/images exists and is non-empty it uploads it to Firebase Storage at
     * "diary/uid/name", for example "diary/u1/x.jpg". The cache entry is deleted when the upload
     * succeeds, or right away when the file is missing or empty. After a failed upload the entry
     * stays for a later run.
     */
    private class CloudUploader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences sharedPref43t = getSharedPreferences("pref", Context.MODE_PRIVATE);
            String user_idt =  sharedPref43t.getString("uid","");

            String cachedimg = db.getCachedImage();

            File file = new File(getApplication().getCacheDir(), "images" + "/" + cachedimg);

            if(file.exists() && (file.length() != 0)) {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageReference = storage.getReference();
                StorageReference ref = storageReference.child("diary/" + user_idt + "/" + cachedimg);
                // This names the same file as file above, because java.io.File collapses the
                // repeated separator.
                Uri fileUri = Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + cachedimg));

                // putFile starts the upload and returns at once, so doInBackground ends before the
                // upload completes. The listeners run later.
                ref.putFile(fileUri)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {

                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                // The cache entry is cleared only after a successful upload, which
                                // keeps failed images eligible for another attempt.
                                db.DeleteCache(cachedimg);

                            }
                        });
            }
            else
            {
                db.DeleteCache(cachedimg);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Nothing is done after the background step, since the upload result arrives through
            // the Firebase listeners.
            super.onPostExecute(result);
        }
    }



}
