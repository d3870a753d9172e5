/*
 * Locks the diary behind a four-digit passcode or a biometric prompt, and from the same screen
 * lets a signed-in user sync diary entries and photos with Firebase. A correct unlock opens
 * CreateMemory when the launching intent asked for "reminder", otherwise MainActivity. The sync is
 * a chain of asynchronous callbacks, each step started from the previous step's listener:
 * databasePreUpload reads the cloud entries, databaseUpload pushes local entries one at a time,
 * syncdata finds photos to upload, imageuploader uploads them one at a time, and
 * removefirebasedata deletes queued cloud photos. The steps share uid, the pending lists,
 * pendingcount, syncfailed and the progress dialog.
 */
package com.melvonex.diarynotes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

public class Passcode extends AppCompatActivity {
    TextView txt;
    /**
     * Holds the typed digits; the text watcher checks the passcode once this reaches exactly four
     * characters.
     */
    EditText passtxt;
    Button one,two,three,four,five,six,seven,eight,nine,zero;
    ImageView backs;
    ImageView finger;
    /**
     * "reminder" sends a successful unlock to CreateMemory; any other value, including the default
     * empty string, sends it to MainActivity.
     */
    String pass_extra = "";
    /**
     * Stored passcode read from preferences with any commas removed; typed input must equal it
     * exactly.
     */
    String pass_shared = "";

    /**
     * The executor, prompt and prompt info are built only when the biometric preference is on;
     * otherwise they stay null and the finger button becomes a done button.
     */
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private static final String ARG_CURRENT_PIN = "current_pin";



    /**
     * Local database used for entries, the image list, the photo cache records, pending edits and
     * the queue of photos to delete from the cloud.
     */
    DatabaseHandler db;

    /**
     * Tapping this starts the cloud sync, but only when a uid is stored in preferences.
     */
    TextView sync;
    /**
     * Set from preferences on each sync tap and again in databasePreUpload; databaseUpload and
     * imageuploader build cloud paths from it, so those steps must run after databasePreUpload.
     */
    String uid;
    /**
     * Created anew on each sync tap; the last step reached on each sync path dismisses it.
     */
    ProgressDialog cloudprogress;
    /**
     * Names of cached images missing from cloud storage, filled by syncdata and walked by index in
     * imageuploader.
     */
    List<String> uploadphotolist = new ArrayList<>();
    /**
     * Countdown shown in the progress message; it is displayed and then decremented before each
     * upload starts.
     */
    int pendingcount = 0;
    /**
     * Keys of diary entries to push to the cloud, built in databasePreUpload and walked by index
     * in databaseUpload.
     */
    List<String> pendingCreatedList =new ArrayList<>();
    // Set when a step of the current sync fails, so the sync does not end with the success toast.
    boolean syncfailed = false;
    /**
     * Root reference of the realtime database; entries are written under uid/key.
     */
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);



        // The theme is read and applied before setContentView so the inflated layout uses it;
        // colorTheme2 is the default when nothing is stored.
        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        int theme_no = shared.getInt("theme",R.style.colorTheme2);

        setTheme(theme_no);

        setContentView(R.layout.activity_passcode);

        // Analytics failures are swallowed so the lock screen still opens.
        try {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Passcode");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Passcode");
            mFirebaseAnalytics.logEvent("Life_Passcode", bundle);


        } catch (Exception e) {}

        // Without the extra, pass_extra keeps its empty default and unlock leads to MainActivity.
        Intent pending = getIntent();
        if(pending.hasExtra("pass_extra")){
            pass_extra = pending.getStringExtra("pass_extra");
        }

        sync = findViewById(R.id.sync);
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




// The light theme gives every keypad key a circle background with black text and a black backspace
// icon; YellowTheme swaps only the backspace icon.
if(theme_no == R.style.colorTheme1){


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

}else if(theme_no == R.style.YellowTheme){
    backs.setImageResource(R.drawable.ic_baseline_backspace_black_24);


}






        txt.setText(getString(R.string.enter_passcode2));

            // Digit keys only append; the watcher on passtxt does the checking, so a key press
            // needs no further handling here.
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // Removes the last digit when there is one, then moves the cursor to the end
                    // so the next append lands after it.
                    String current = passtxt.getText().toString();
                    if(!current.isEmpty()) {
                        passtxt.setText(current.substring(0, current.length() - 1));
                    }
                    passtxt.setSelection(passtxt.length());
                }
            });

            // Created before any sync runs, because every sync step reads or writes this handler.
            db = new DatabaseHandler(this);
            mDatabase = FirebaseDatabase.getInstance().getReference();

            pass_shared = shared.getString("pass_shared", "");
            // Commas are stripped and the cleaned value is written back, so later reads already
            // match typed input, e.g. "1,2,3,4" is stored and compared as "1234".
            if (pass_shared.contains(",")) {
                pass_shared = pass_shared.replaceAll(",", "");
                SharedPreferences shared2 = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared2.edit();
                editor.putString("pass_shared", pass_shared);
                editor.commit();
            }

            SharedPreferences shared3 = getSharedPreferences("pref", MODE_PRIVATE);
            // Biometric unlock is on unless the preference was explicitly set to false.
            boolean biometricStatus = shared3.getBoolean("biometricstatus", true);

            if (biometricStatus) {

                // Dark icons go with the two light themes and the light icon with the rest, the
                // same split used for the done icon below.
                if(theme_no == R.style.colorTheme1 || theme_no == R.style.YellowTheme){
                    finger.setImageResource(R.drawable.ic_baseline_fingerprint_black_24);
                } else {
                    finger.setImageResource(R.drawable.ic_baseline_fingerprint_24);
                }

                // The main executor makes the callbacks run on the UI thread, so they can start
                // activities and finish this one directly.
                executor = ContextCompat.getMainExecutor(this);
                biometricPrompt = new BiometricPrompt(Passcode.this,
                        executor, new BiometricPrompt.AuthenticationCallback() {
                    // Errors, including dismissing the prompt with its "use passcode" button, do
                    // nothing here, which leaves the keypad on screen for manual entry.
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            @NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // Takes the same route as a correct passcode: CreateMemory for "reminder",
                        // otherwise MainActivity, then this screen is finished so back does not
                        // return to it.
                        if (pass_extra.equals("reminder")) {
                            Intent intent = new Intent(Passcode.this, CreateMemory.class);
                            startActivity(intent);
                            Passcode.this.finish();
                        } else {
                            Intent intent = new Intent(Passcode.this, MainActivity.class);
                            startActivity(intent);
                            Passcode.this.finish();
                        }
                    }

                    // A single rejected fingerprint keeps the prompt open for another try, so
                    // nothing is done here.
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();

                    }
                });


                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.app_name) + " - " + getString(R.string.biometric_unlock))
                        .setSubtitle(getString(R.string.biometric_message))
                        .setNegativeButtonText(getString(R.string.use_passcode))
                        .build();

                // Shown at once when the screen opens, so the user can unlock without touching the
                // keypad.
                biometricPrompt.authenticate(promptInfo);


                // Lets the user reopen the prompt after cancelling it.
                finger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        biometricPrompt.authenticate(promptInfo);

                    }
                });

            } else {

                if(theme_no == R.style.colorTheme1 || theme_no == R.style.YellowTheme){
                    finger.setImageResource(R.drawable.ic_done_black);
                } else {
                    finger.setImageResource(R.drawable.ic_done_black_24dp);
                }

                // In passcode-only mode this button only warns about input shorter than four
                // digits; four digits are already checked by the watcher.
                finger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String current = passtxt.getText().toString();
                        if (current.length() < 4) {
                            Toast.makeText(Passcode.this, getString(R.string.short_passcode), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }


            // Acts as the unlock button: the passcode is checked automatically as digits arrive.
            passtxt.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(final Editable s) {
                    final String password = s.toString();
                    int length =password.length();

                    // Only exactly four characters trigger a check. The 200 ms delay lets the
                    // fourth digit appear before the field is cleared, and the check uses the
                    // captured text, not the field.
                    if(length ==4){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first empties the field whether or not the passcode
                                // matches; the change this makes re-enters afterTextChanged with
                                // length 0, which does nothing.
                                passtxt.setText("");
                                if (password.equals(pass_shared)) {
                                    if (pass_extra.equals("reminder")) {
                                        Intent intent = new Intent(Passcode.this, CreateMemory.class);
                                        startActivity(intent);
                                        Passcode.this.finish();
                                    } else {
                                        Intent intent = new Intent(Passcode.this, MainActivity.class);
                                        startActivity(intent);
                                        Passcode.this.finish();
                                    }
                                }else{
                                    // On a mismatch the field is already empty, so the user starts
                                    // a fresh four-digit try.
                                    Toast.makeText(Passcode.this, getString(R.string.incorrect_passcode),Toast.LENGTH_SHORT ).show();
                                }

                            }
                        }, 200);

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });


            sync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // uid is read again on each tap, so signing in elsewhere takes effect
                        // without reopening this screen.
                        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
                        uid = shared.getString("uid", "");

                        if (!uid.isEmpty()) {
                            cloudprogress = new ProgressDialog(Passcode.this);


                            // The dialog background takes the color from the current theme's
                            // themeBackground attribute so it matches the chosen theme.
                            TypedValue typedValue = new TypedValue();
                            Passcode.this.getTheme().resolveAttribute(R.attr.themeBackground, typedValue, true);
                            int color = typedValue.data;
                            cloudprogress.getWindow().setBackgroundDrawable(new ColorDrawable(color));

                            cloudprogress.setMessage(getString(R.string.syncing_notes));
                            cloudprogress.setIndeterminate(true);
                            cloudprogress.show();
                            if (!uid.isEmpty()) {

                                // Starts the chain; each later step is started from the previous
                                // step's callback, not from here.
                                databasePreUpload();
                            } else {
                                cloudprogress.dismiss();
                            }

                        } else {
                            // Without a stored uid there is no cloud path to sync with, so only a
                            // message is shown.
                            Toast.makeText(Passcode.this, getString(R.string.sorry_not_signed_in), Toast.LENGTH_SHORT).show();
                        }

                    }
                });



            }


  //  storage copy
    public void syncdata(){
        // This local uid shadows the field; imageuploader still uses the field set in
        // databasePreUpload.
        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        String uid = shared.getString("uid", "");
        final List<String> firebasefilenames = new ArrayList<>();
        // Both are reset on every run so a new sync does not count or re-upload photos from an
        // earlier one.
        uploadphotolist.clear();
        pendingcount = 0;
        try {
            // Lists every file under diary/uid; the names found there decide which local photos
            // still need uploading.
            FirebaseStorage.getInstance().getReference().child("diary/" + uid).listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {
                            for (StorageReference item : listResult.getItems()) {
                                firebasefilenames.add(item.getName());
                            }
                            try {
                                String images = db.getAllimages();
                                // With no local images there is nothing to upload, so the run goes
                                // straight to the deletion pass.
                                if (images == null || images.equals("")) {
                                    cloudprogress.dismiss();
                                    cleancache();
                                } else {
                                    // The image list is one string split on ", ", e.g. "a.jpg,
                                    // b.jpg" gives a.jpg and b.jpg; a name is queued only if the
                                    // cloud lacks it and its cache file exists and is not empty.
                                    List<String> localfilenames = Arrays.asList(images.split(", "));
                                    for (int x = 0; x < localfilenames.size(); x++) {
                                        if (!firebasefilenames.contains(localfilenames.get(x))) {
                                            File localFile = new File(getApplication().getCacheDir(), "images/" + localfilenames.get(x));
                                            if (localFile.exists() && localFile.length() != 0) {
                                                uploadphotolist.add(localfilenames.get(x));
                                                pendingcount++;
                                            }
                                        }
                                    }
                                    // The full count is shown, then decremented before the first
                                    // upload; with 3 pending the message reads 3, then 2 and 1 as
                                    // imageuploader moves on to indexes 1 and 2.
                                    if (pendingcount > 0) {
                                        cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                                        pendingcount--;
                                        imageuploader(0);
                                    } else {
                                        cleancache();
                                        cloudprogress.dismiss();
                                    }


                                }
                            } catch (Exception esp) {

                            }




                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed listing marks the sync failed, so the deletion pass that
                            // follows ends without the success toast.
                            syncfailed = true;
                            cloudprogress.dismiss();
                            cleancache();
                            Toast.makeText(Passcode.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception e){
            syncfailed = true;
            cloudprogress.dismiss();
            cleancache();
            Toast.makeText(Passcode.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Ends the photo stage by running the cloud deletion pass.
     */
    public void cleancache(){
        //checking any deleted photo in cloud
        removefirebasedata();

    }
    //delete firebase cloud synced based on local cache
    public void removefirebasedata(){



        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        String uid = shared.getString("uid", "");

        StorageReference mStorageReference = FirebaseStorage.getInstance().getReference();

        // Deletes one queued name at a time, the one returned by db.getRowDeleted(), and recurses
        // only after that row is removed locally, so the queue shrinks by one per step until the
        // count is zero.
        if(db.TotalCountDelete()!=0){

            final String deleted = db.getRowDeleted();
            mStorageReference.child("diary/" +uid+"/"+deleted).delete().addOnSuccessListener(
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            // The local row is removed whether the cloud delete succeeds or fails,
                            // so a photo already gone from the cloud does not stop the pass; if
                            // the row has already disappeared, recursion stops there without the
                            // success toast.
                            if(db.CountDeleted(deleted)!=0){
                                db.DeleteDeleted(deleted);
                                removefirebasedata();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if(db.CountDeleted(deleted)!=0){
                        db.DeleteDeleted(deleted);
                        removefirebasedata();
                    }
                }});
        }else if (!syncfailed){
            Toast.makeText(Passcode.this, getString(R.string.synced_successfully), Toast.LENGTH_LONG).show();
        }


    }


    /**
     * finishAffinity closes this activity and those beneath it in the task, so back leaves the app
     * instead of bypassing the lock.
     */
    @Override
    public void onBackPressed() {
            finishAffinity();
    }



    /**
     * Uploads uploadphotolist[index] to diary/uid/name, then starts the next index from the
     * listener, so only one upload runs at a time; after the last index the dialog closes and the
     * deletion pass runs.
     */
    public void imageuploader(final int index){

        StorageReference mStorageReference = FirebaseStorage.getInstance().getReference();

        File localFile = new File(getApplication().getCacheDir(), "images/" +uploadphotolist.get(index));
        // The file is checked again because it may have been removed or emptied since syncdata
        // queued it; such a file is skipped and the chain moves on.
        if(localFile.exists() && localFile.length() != 0) {
            StorageReference photoRef = mStorageReference.child("diary/" + uid + "/" + uploadphotolist.get(index));
            try {
                photoRef.putFile(Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + uploadphotolist.get(index))))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // A failed upload marks the sync failed but does not stop the
                                // chain; the remaining photos are still tried.
                                syncfailed = true;
                                if (index + 1 < uploadphotolist.size()) {


                                    cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                                    pendingcount--;
                                    imageuploader(index + 1);
                                } else {
                                    cloudprogress.dismiss();
                                    cleancache();
                                }

                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                                // After a successful upload the photo's cache record is removed if
                                // the database still has one.
                                if (db.CountCache(uploadphotolist.get(index)) != 0) {
                                    db.DeleteCache(uploadphotolist.get(index));
                                }

                                if (index + 1 < uploadphotolist.size()) {

                                    cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                                    pendingcount--;
                                    imageuploader(index + 1);
                                } else {
                                    cloudprogress.dismiss();
                                    cleancache();
                                }


                            }
                        });
            } catch (Exception e) {
                // A failure to start the upload ends the whole photo stage here: the remaining
                // photos are not tried, and the deletion pass still runs.
                syncfailed = true;
                cloudprogress.dismiss();
                cleancache();
                Toast.makeText(Passcode.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (index + 1 < uploadphotolist.size()) {

                cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                pendingcount--;
                imageuploader(index + 1);
            } else {
                cloudprogress.dismiss();
                cleancache();
            }
        }

    }

    //uploading text data
    public void databasePreUpload() {

        // Reads uid and clears syncfailed at the start of every sync, then reads the whole uid
        // node once.
        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        uid = shared.getString("uid", "");
        syncfailed = false;

        FirebaseDatabase.getInstance().getReference(uid+"/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getChildrenCount()>0) {
                    // With no local entries, every cloud entry is restored locally, keys parsed as
                    // long ids, and the sync ends here without the photo stage.
                    if (db.diarynotesCount() == 0) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Items post = postSnapshot.getValue(Items.class);
                            db.addcontent(Long.parseLong(postSnapshot.getKey()), post.diarytime, post.diarydate, post.textcontent, post.mediacontent);
                        }
                        lastsyncdetailssaver();
                        Toast.makeText(Passcode.this, getString(R.string.synced_successfully), Toast.LENGTH_SHORT).show();

                        cloudprogress.dismiss();
                    } else {

                        // Otherwise cloud entries are merged into the local database, then pending
                        // keys are gathered for upload.
                        List<String> firdbstringlist = new ArrayList<>();
                        pendingCreatedList.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            firdbstringlist.add(postSnapshot.getKey());

                            Items post = postSnapshot.getValue(Items.class);
                            db.addcontent(Long.parseLong(postSnapshot.getKey()), post.diarytime, post.diarydate, post.textcontent, post.mediacontent);

                        }

                        List<String> createdlist = db.getDiaryCreatedList();

                        // Pending keys are local keys missing from the cloud plus pending edits,
                        // without duplicates, e.g. local 1,2,3, cloud 1,2 and edits 1 give 3 then
                        // 1.
                        for (int x = 0; x < createdlist.size(); x++) {
                            if (!firdbstringlist.contains(createdlist.get(x))) {
                                pendingCreatedList.add(createdlist.get(x));
                            }
                        }

                        List<String> pendingeditlist = db.getpendingeditList();

                        for (int x = 0; x < pendingeditlist.size(); x++) {
                            if (!pendingCreatedList.contains(pendingeditlist.get(x))) {
                                pendingCreatedList.add(pendingeditlist.get(x));
                            }

                        }


                        // When nothing is pending, the sync time is saved and the run goes
                        // straight to the photo stage.
                        if (pendingCreatedList.isEmpty()) {
                            lastsyncdetailssaver();
                            cloudprogress.setMessage(getString(R.string.syncing_photos));
                            syncdata();
                        } else {
                            databaseUpload(0);
                        }
                    }
                } else{
                    // The cloud node is empty: every local entry is queued for upload, or, with
                    // nothing local either, the sync time is saved and the dialog closed.
                    if(db.diarynotesCount()>0){
                        pendingCreatedList =db.getDiaryCreatedList();
                        databaseUpload(0);
                    }else{

                        lastsyncdetailssaver();
                        cloudprogress.dismiss();
                    }
                }



            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read closes the dialog with an error message and no later step runs.
                cloudprogress.dismiss();
                Toast.makeText(Passcode.this,  getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Pushes pendingCreatedList[index] and then calls itself with index + 1 from the listener, so
     * writes run one at a time; past the end it saves the sync time and starts the photo stage.
     */
    public void databaseUpload(final int index){

        if(index <pendingCreatedList.size()){

            // The key is looked up locally; an empty result means the entry no longer exists and
            // is skipped with a message.
            List<Diary> singlecontent = db.getPendingSingleContent(pendingCreatedList.get(index));
            if(singlecontent.size()!=0) {
                Items items = new Items(singlecontent.get(0).getDiarytime(),singlecontent.get(0).getDiarydate(),singlecontent.get(0).getTextcontent(),singlecontent.get(0).getMediacontent());

                // Each entry is written at uid/key; keys must be numeric because the success path
                // parses them with Long.parseLong.
                mDatabase.child(uid).child(pendingCreatedList.get(index)).setValue(items)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // After a successful write the entry's pending-edit mark is
                                // cleared so the next sync does not push it again.
                                long count = db.alreadypendingedit(Long.parseLong(pendingCreatedList.get(index)));
                                if(count!=0){
                                    db.Deletependingedit(Long.parseLong(pendingCreatedList.get(index)));
                                }
                                databaseUpload(index+1);

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed write is counted as a sync failure, reported, and skipped so
                        // the remaining entries still upload.
                        syncfailed = true;
                        Toast.makeText(Passcode.this, getString(R.string.entries_ignored), Toast.LENGTH_SHORT).show();

                        databaseUpload(index+1);
                    }
                });


            }else{
                Toast.makeText(Passcode.this, getString(R.string.entries_ignored), Toast.LENGTH_SHORT).show();
                databaseUpload(index+1);
                try {

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Home Page");
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
                    // Logs an analytics event whose name carries the uid and the missing key.
                    mFirebaseAnalytics.logEvent("Life_Bug_"+uid+"_"+pendingCreatedList.get(index), bundle);


                } catch (Exception e) {}
            }
        }else{
            // Reached once every index is handled; the sync time is saved before photos are
            // synced.
            lastsyncdetailssaver();
            cloudprogress.setMessage(getString(R.string.syncing_photos));
            syncdata();
        }

    }
    /**
     * Stores the current time in milliseconds under "synctime"; commit writes it synchronously.
     */
    public void lastsyncdetailssaver(){
        Date date = new Date();
        long millis = date.getTime();

        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("synctime", millis);
        editor.commit();
    }




}
