package com.melvonex.diarynotes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The support toolbar set up in onCreate shows an up arrow, which onOptionsItemSelected maps to a
 * back press; auth and sync callbacks write their results straight into this activity's views and
 * dialogs.
 */
public class UserHome extends AppCompatActivity {

    /**
     * Log tag for the Google sign-in and Firebase credential messages.
     */
    private static final String TAG = "GoogleActivity";
    /**
     * Request code that onActivityResult matches to route the Google sign-in result to
     * firebaseAuthWithGoogle; it must stay distinct from GALLERY_IMAGE_REQUEST.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the image picker started from profilepicchanger; onActivityResult also
     * requires RESULT_OK and non-null data before it uploads anything.
     */
    private static final int GALLERY_IMAGE_REQUEST = 1;
    TextView deleteAccount, privacy;
    private SignInButton sign_in_button;
    Button sign_out_button,sync,emailSignin,verifyEmailButton;
    ImageView profileimage,profileback;
    /**
     * cloudtxt2 carries the sync status line, set by updateUI on each start and rewritten by
     * lastsyncdetailssaver whenever a sync reaches its save point.
     */
    TextView profilename,profilemailid,cloudtxt,cloudtxt0,cloudtxt2;
    /**
     * Built once in onCreate from the sign-in options; signIn takes its sign-in intent and signOut
     * clears the account it holds.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Root of the Realtime Database; databaseUpload writes each entry under the child path
     * uid/key.
     */
    private DatabaseReference mDatabase;
    LinearLayout verifyemaillin,logedindetailslin;
    /**
     * cloudprogress stays up across the chained sync and is dismissed where a path of the chain
     * ends; mProgressDialog covers single auth or profile calls and is closed by updateUI or by
     * the call's own callback.
     */
    ProgressDialog cloudprogress, mProgressDialog;
    /**
     * Local store that the sync reads entries, pending edit keys and queued file names from, and
     * writes downloaded entries into; deleteUser clears it.
     */
    DatabaseHandler db;
    /**
     * Held as fields so the asynchronous auth callbacks can close them: nutdialog1 is the sign-up
     * dialog, nutdialog2 the sign-in dialog.
     */
    Dialog nutdialog1,nutdialog2;
    FloatingActionButton fabimage;
    /**
     * Mirrors the imageautosync preference; this screen stores the choice but its own sync steps
     * do not read it.
     */
    CheckBox synccheck;
    /**
     * Names of images referenced by local entries that are absent from Storage and have a
     * non-empty cached file; rebuilt on each syncdata run and walked by index in imageuploader.
     */
    List<String> uploadphotolist = new ArrayList<String>();
    /**
     * Count of photos still to upload, shown in the progress message; it is decremented right
     * after each message, so the text shown before an upload includes that upload.
     */
    int pendingcount = 0;
    private FirebaseAuth mAuth;
    /**
     * Keys of entries to push, filled by databasePreUpload and consumed in order by
     * databaseUpload; each key must parse as a long, since databaseUpload parses it on success.
     */
    List<String> pendingCreatedList = new ArrayList<>();
    /**
     * Set by the merge branch of databasePreUpload to the number of entries the merge added; a
     * value above zero makes removefirebasedata reopen MainActivity at the end of the sync.
     */
    int redirectflag = 0;
    /**
     * Set when a step of the current sync fails, so the sync does not end with the success toast.
     */
    boolean syncfailed = false;
    /**
     * Signed-in user's id, reloaded from the pref file by databasePreUpload, the sync button, the
     * photo upload and deleteUser; it forms the database and Storage paths and is an empty string
     * after sign-out.
     */
    String uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Color Picker at the time Activity Starts
        SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The theme must be applied before setContentView so the inflated layout and the attribute
        // lookup below resolve against it; colorTheme2 is used when nothing was saved.
        int apptheme = prefrence.getInt("theme",R.style.colorTheme2);
        // Any non-zero premiumuser value skips loading the native ad further down.
        int premiumuser =  prefrence.getInt("premiumuser",0);
        setTheme(apptheme);


        setContentView(R.layout.activity_user_home);

        // Logs a screen event; any analytics failure is swallowed so the screen still opens.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(UserHome.this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"User Profile");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"UserHome");
            mFirebaseAnalytics.logEvent("Life_User_Profile", bundle);
        }catch (Exception error){
            //Analytics
        }

        db  = new DatabaseHandler(this);
        // Initializes Firebase before the Auth, Database and Storage getInstance calls made here
        // and in the callbacks.
        FirebaseApp.initializeApp(this);

        //Toolbar Starts Here
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above; taps on the up arrow arrive in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.your_account));

        sign_in_button = findViewById(R.id.sign_in_button);
        sign_out_button = findViewById(R.id.sign_out_button);
        profileimage = findViewById(R.id.profileimage);
        profileback = findViewById(R.id.profileback);
        cloudtxt0 = findViewById(R.id.cloudtxt0);
        cloudtxt = findViewById(R.id.cloudtxt);
        cloudtxt2 = findViewById(R.id.cloudtxt2);
        profilename = findViewById(R.id.profilename);
        profilemailid = findViewById(R.id.profilemailid);
        sync= findViewById(R.id.sync);
        emailSignin= findViewById(R.id.emailSignin);
        synccheck = findViewById(R.id.synccheck);
        verifyEmailButton = findViewById(R.id.verifyEmailButton);
        verifyemaillin= findViewById(R.id.verifyemaillin);
        logedindetailslin= findViewById(R.id.logedindetailslin);
        fabimage= findViewById(R.id.fabimage);
        deleteAccount= findViewById(R.id.deleteAccount);
        privacy= findViewById(R.id.privacy);

        mProgressDialog = new ProgressDialog(this);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's secondary background attribute, following references, so both
        // progress dialogs get a window color matching the current theme.
        UserHome.this.getTheme().resolveAttribute(R.attr.themeSecondaryBackground, typedValue, true);
        int color = typedValue.data;
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));

        mProgressDialog.setMessage(getString(R.string.please_wait) + "...");
        // Indeterminate spinner with a fixed message, reused for every single auth and profile
        // operation on this screen.
        mProgressDialog.setIndeterminate(true);

        // Configure sign-in to request the user"s ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Root reference kept for databaseUpload; databasePreUpload reads the user node through a
        // reference of its own.
        mDatabase =  FirebaseDatabase.getInstance().getReference();

        // Defaults to true, so the auto-sync box starts checked on a first run.
        Boolean imagesync = prefrence.getBoolean("imageautosync", true);

        if(imagesync){
            synccheck.setChecked(true);
        }else{
            synccheck.setChecked(false);
        }

        //Cloud Progress bar
        cloudprogress = new ProgressDialog(this);
        cloudprogress.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        cloudprogress.setMessage(getString(R.string.syncing_notes));
        cloudprogress.setIndeterminate(true);

        // Each click stores the new checked state at once; commit writes synchronously before the
        // click handler returns.
        synccheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (((CheckBox) v).isChecked()) {

                    SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("imageautosync", true);
                    editor.commit();

                } else {

                    SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("imageautosync", false);
                    editor.commit();

                }

            }
        });


        //Email Button if not login

        emailSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the email sign-in dialog, from which the user can switch to sign-up or
                // request a password reset.
                EmailSignIn();
            }
        });


        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the Google flow; its result comes back through onActivityResult under
                // RC_SIGN_IN.
                signIn();
            }
        });
        sign_out_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Signs out of both Firebase and Google, then resets the screen to the signed-out
                // state.
                signOut();

            }
        });

        verifyEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends a verification mail; when it is sent, sendEmailVerification also signs the
                // user out.
                sendEmailVerification();

            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sync dialog opens first and is closed again when the stored uid is empty,
                // which is what updateUI writes after sign-out, so no sync starts for a signed-out
                // user.
                cloudprogress.show();
                SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
                uid = prefrence.getString("uid","");

                if(!uid.isEmpty()){
                    // Starts the chained sync; the dialog stays up until a step at the end of the
                    // chain dismisses it or the activity finishes.
                    databasePreUpload();
                } else {
                    cloudprogress.dismiss();
                }
            }
        });

        final NativeAdView nativeadView2 = findViewById(R.id.nativecontentad2);
        // Hidden until an ad is delivered, so a failed or skipped load leaves no empty ad block.
        nativeadView2.setVisibility(View.GONE);

        AdLoader.Builder builder = null;


        if(premiumuser==0) {
            // The native ad is requested only for non-premium users; otherwise the builder stays
            // null and is never touched.
            builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                            nativeadView2.setVisibility(View.VISIBLE);

                            // Fills and attaches the ad only after it has loaded, right after the
                            // view has been made visible.
                            populateContentAdView2(unifiedNativeAd, nativeadView2);
                        }
                    });

            // Load failures and clicks are ignored; on failure the ad view simply stays hidden.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                }

                @Override
                public void onAdClicked() {
                    // Called when the user clicks on an ad.
                }

            }).build();

            int termvalue = prefrence.getInt("termsaccept", 0);
            // A termsaccept value of 2 adds the AdMob npa=1 network extra, which requests
            // non-personalized ads; any other value sends a plain request.
            if (termvalue == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adLoader.loadAd(request);

            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        profilename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflates the rename popup each time the name is tapped, prefilled with the name
                // currently shown.
                View view = (UserHome.this).getLayoutInflater().inflate(R.layout.profile_name_popup, null);
                final EditText editname = view.findViewById(R.id.editname);
                final TextView save = view.findViewById(R.id.save);
                TextView cancel = view.findViewById(R.id.cancel);

                editname.setText(profilename.getText().toString());
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(UserHome.this)
                        .setCancelable(true).setView(view).create();
                // A transparent window background leaves the popup layout's own background as the
                // visible frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog.show();

                        // Updates only the Firebase display name; the displayname key in prefs is
                        // rewritten the next time updateUI runs.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(editname.getText().toString())
                                .build();

                        // The update runs asynchronously: the popup is dismissed right after this
                        // call while the progress dialog stays until the callback fires.
                        user.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(UserHome.this, getString(R.string.name_changed), Toast.LENGTH_SHORT).show();
                                            // The label changes only after Firebase accepts the
                                            // new name; on failure the old name stays.
                                            profilename.setText(editname.getText().toString());

                                        } else {

                                            Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                        mProgressDialog.dismiss();
                                    }

                                });

                        alertDialog.dismiss();

                    }
                });

            }
        });

        fabimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The floating button and the profile image both open the same photo popup.
                profilepicchanger();
            }
        });

        profileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                profilepicchanger();
            }
        });


        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows a confirmation dialog; only its delete button goes on to deleteUser.
                accountDeleteFunction();
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://diary.example/privacy.php"));
                // Opens the privacy policy page in an external browser.
                startActivity(browserIntent);

            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Re-renders on every start from the cached Firebase user; for a signed-in user who has
        // never synced, updateUI also starts the first sync.
        updateUI(currentUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in code and a successful gallery pick are handled; any other result
        // is ignored.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // getResult throws ApiException when the Google flow failed or was cancelled,
                // which leads to the signed-out UI in the catch.
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                // The Google ID token is exchanged for a Firebase credential in
                // firebaseAuthWithGoogle.
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                // updateUI(null) also blanks the cached email, uid, photo and name preferences.
                updateUI(null);
            }

        }else if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            final Uri uri = data.getData();
            // This toast appears before decoding and upload begin; the outcome is reported by a
            // second toast from the callbacks.
            Toast.makeText(this,getString(R.string.uploading)+". "+getString(R.string.please_wait)+"..!", Toast.LENGTH_SHORT).show();
            try {

                // Glide decodes the picked image to a Bitmap off the main thread and hands it to
                // the target; DiskCacheStrategy.NONE keeps this one-off load out of the disk
                // cache.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                // Caps the longer side at 250 pixels before upload; for example a
                                // 1000x800 pick becomes 250x200.
                                Bitmap scaledbmp = scaleBitmapDown(resource,250);

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG at quality 100 of the already small bitmap; the byte array
                                // is uploaded as it is.
                                scaledbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] data = baos.toByteArray();

                                SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                                // uid comes from the prefs written by updateUI, so the upload path
                                // follows the signed-in user.
                                uid = preferences.getString("uid","");

                                // The fixed file name means each new photo overwrites the previous
                                // one in Storage.
                                final StorageReference profilepicRef = FirebaseStorage.getInstance().getReference().child("diary/" + uid + "/profilepic.jpg");


                                UploadTask uploadTask = profilepicRef.putBytes(data);

                                uploadTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        // The download URL, not the Storage path, becomes the
                                        // profile photo, so updateUI and profilepicchanger can
                                        // load it by URL.
                                        profilepicRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri downloadUrl) {
                                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                                                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                        .setPhotoUri(downloadUrl)
                                                        .build();

                                                user.updateProfile(profileUpdates)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Toast.makeText(UserHome.this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                                                                    // The on-screen image changes only after the profile
                                                                    // update succeeds, cropped to a circle like in
                                                                    // updateUI.
                                                                    Glide.with(getApplicationContext()).load(downloadUrl).circleCrop().into(profileimage);
                                                                } else {
                                                                    Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                        });




                                            }
                                        });
                                    }
                                });


                            }

                            // No-op: the bitmap is used only inside onResourceReady and is not
                            // kept by any view.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });


            } catch(Exception e) {
                // Catches only errors thrown while setting up the load; upload and profile
                // failures are reported by their own listeners.
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Signs into Firebase with the Google ID token; the progress dialog stays until the callback,
     * where updateUI shows the user or the signed-out state.
     */
    private void firebaseAuthWithGoogle(String idToken) {

        mProgressDialog.show();
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void signIn() {
        // The result is delivered to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Firebase sign-out takes effect at once; the UI is reset only after the Google client has
     * also signed out and dropped the account it held.
     */
    private void signOut() {
        // Firebase sign out
        mAuth.signOut();

        // Google sign out
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        updateUI(null);
                    }
                });
    }

    /**
     * Renders the screen for a user or for null and keeps the pref file in step: a user's email,
     * uid, photo URL and name are cached there, and null blanks them.
     */
    private void updateUI(FirebaseUser user) {

        // Several callers show mProgressDialog before an async auth call; dismissing it here
        // closes it whichever path reached this method.
        mProgressDialog.dismiss();

        if (user != null) {

            // A null, empty or default photo address falls back to the bundled landingday
            // drawable; any other address is loaded by URL and cropped to a circle.
            if(user.getPhotoUrl() != null){
                if(!user.getPhotoUrl().toString().equals("http://203.0.113.10/images/default.jpg") && !user.getPhotoUrl().toString().equals("")) {
                    Glide.with(this).load(user.getPhotoUrl().toString()).circleCrop().into(profileimage);
                } else {
                    Glide.with(this).load(R.drawable.landingday).circleCrop().into(profileimage);
                }
            } else {
                Glide.with(this).load(R.drawable.landingday).circleCrop().into(profileimage);
            }



            profilename.setText(user.getDisplayName());
            profilemailid.setText(user.getEmail());

            // The verification banner shows while Firebase reports the email as unverified, and
            // hides once it reports it verified.
            if(user.isEmailVerified()) {
                verifyemaillin.setVisibility(View.GONE);
            }else{
                verifyemaillin.setVisibility(View.VISIBLE);
            }

            // Cached so the sync steps, the photo upload and deleteUser can read uid and email
            // from prefs without asking Firebase again.
            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("email", user.getEmail());
            editor.putString("uid",user.getUid());

            // A user without a photo gets the same default address that createAccount assigns, so
            // photourl holds one value for no photo.
            if(user!= null && user.getPhotoUrl() != null){
                editor.putString("photourl", user.getPhotoUrl().toString());
            } else{
                editor.putString("photourl", "http://203.0.113.10/images/default.jpg");
            }
            editor.putString("displayname", user.getDisplayName());
            editor.commit();


            // Signed-in layout: the sign-in options, privacy link, cloud hint texts and background
            // image are hidden and the account controls shown.
            sign_in_button.setVisibility(View.GONE);
            emailSignin.setVisibility(View.GONE);
            privacy.setVisibility(View.GONE);
            cloudtxt.setVisibility(View.GONE);
            cloudtxt0.setVisibility(View.GONE);
            profileback.setVisibility(View.GONE);
            deleteAccount.setVisibility(View.VISIBLE);
            sign_out_button.setVisibility(View.VISIBLE);
            logedindetailslin.setVisibility(View.VISIBLE);

            SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);

            // A stored synctime of 0 means no sync has reached its save point yet; that case skips
            // the reminder and is handled below.
            long lastsynctime = prefrence.getLong("synctime",0);

            if(lastsynctime != 0) {

                Date currentDatetime = new Date();
                long currenttime = currentDatetime.getTime();

                // Seven days is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int
                // before the comparison widens it to long; an older sync points a showcase at the
                // sync button, and singleUse with id "1" lets the library show it only once.
                if((currenttime - lastsynctime) > (7*24*60*60*1000)){
                    //7days More than
                    new MaterialShowcaseView.Builder((UserHome.this))
                            .setTarget(sync)
                            .setContentText(getString(R.string.tap_to_sync_tutorial))
                            .setDelay(100)
                            .singleUse("1")
                            .setDismissOnTouch(true)
                            .show();

                }
            }

            // With no recorded sync, one starts automatically as soon as a signed-in user reaches
            // this screen, including right after sign-in or account creation.
            long lastsync = prefrence.getLong("synctime", 0);
            if(lastsync == 0){
                cloudtxt2.setText(getString(R.string.sync));
                cloudprogress.show();
                databasePreUpload();
            }else {
                Date date = new Date(lastsync);
                // The pattern prints the full weekday name, two-digit day, short month name,
                // four-digit year and 12-hour time with an AM/PM marker, in the default locale.
                SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");

                String formattedDate=outputFormat.format(date);

                cloudtxt2.setText(getString(R.string.last_synced) + " on " + formattedDate);

            }


        } else {

            // The signed-out state blanks the cached identity, so a later tap on sync finds an
            // empty uid and does nothing; favoriteempty is reset to 0 as well.
            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("email", "");
            editor.putString("uid","");
            editor.putString("photourl", "");
            editor.putString("displayname", "");
            editor.putInt("favoriteempty",0);
            editor.commit();

            // Signed-out layout, the mirror image of the signed-in branch above.
            sign_in_button.setVisibility(View.VISIBLE);
            emailSignin.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.VISIBLE);
            cloudtxt.setVisibility(View.VISIBLE);
            cloudtxt0.setVisibility(View.VISIBLE);
            profileback.setVisibility(View.VISIBLE);
            deleteAccount.setVisibility(View.GONE);
            sign_out_button.setVisibility(View.GONE);
            verifyemaillin.setVisibility(View.GONE);
            logedindetailslin.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the sign-up form; validation is local and only a form that passes every check reaches
     * createAccount.
     */
    private void EmailSignUp(){
        nutdialog1 = new Dialog(UserHome.this);
        nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, otherwise the dialog throws when
        // the feature is requested.
        nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nutdialog1.setContentView(R.layout.dialogbox_signup);
        nutdialog1.show();

        final EditText username = nutdialog1.findViewById(R.id.username);
        final EditText useremail = nutdialog1.findViewById(R.id.useremail);
        final EditText userpass1 = nutdialog1.findViewById(R.id.userpass1);
        final EditText userpass2 = nutdialog1.findViewById(R.id.userpass2);



        // Button Variables

        Button sign_up_button = nutdialog1.findViewById(R.id.sign_up_button);





        // On click listener

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String username_str = username.getText().toString();
                String useremail_str = useremail.getText().toString();
                String userpass1_str = userpass1.getText().toString();
                String userpass2_str = userpass2.getText().toString();

                // Checks run in order and stop at the first failure: all four fields filled, email
                // containing both @ and a dot, both passwords at least 8 characters, then both
                // equal; for example a@b fails at the email check.
                if(username_str.isEmpty() || useremail_str.isEmpty() || userpass1_str.isEmpty() || userpass2_str.isEmpty()){
                    Toast.makeText(UserHome.this, getString(R.string.fill_the_fields), Toast.LENGTH_SHORT).show();

                } else if( !useremail_str.contains("@") ||  !useremail_str.contains(".") ){
                    Toast.makeText(UserHome.this, getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();

                } else if( userpass1_str.length() < 8 || userpass2_str.length() < 8 ){
                    Toast.makeText(UserHome.this, getString(R.string.weak_password), Toast.LENGTH_SHORT).show();

                } else if( !userpass1_str.equals(userpass2_str)){
                    Toast.makeText(UserHome.this, getString(R.string.passwords_not_match), Toast.LENGTH_SHORT).show();

                }else{
                    // The progress dialog and nutdialog1 stay open until createAccount's callbacks
                    // close them.
                    mProgressDialog.show();
                    createAccount(useremail_str, userpass1_str, username_str);

                }

            }
        });

    }

    /**
     * Shows the sign-in form, which also links to sign-up and password reset; each call builds a
     * fresh dialog and stores it in nutdialog2.
     */
    private void EmailSignIn(){
        nutdialog2 = new Dialog(UserHome.this);
        nutdialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        nutdialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nutdialog2.setContentView(R.layout.dialogbox_signin);
        nutdialog2.show();


        final EditText usersigninemail = nutdialog2.findViewById(R.id.usersigninemail);
        final EditText usersigninpass = nutdialog2.findViewById(R.id.usersigninpass);

        Button sign_in_button = nutdialog2.findViewById(R.id.sign_in_button);
        TextView forgotPassword = nutdialog2.findViewById(R.id.forgotPassword);
        TextView dontHaveAccount = nutdialog2.findViewById(R.id.dontHaveAccount);



        // On click listener

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String useremail_str = usersigninemail.getText().toString();
                String userpass1_str = usersigninpass.getText().toString();


                // Uses the same email shape check as sign-up; a password shorter than 8 characters
                // is reported as wrong without contacting Firebase.
                if(useremail_str.isEmpty() || userpass1_str.isEmpty() ){
                    Toast.makeText(UserHome.this, getString(R.string.enter_email_password), Toast.LENGTH_SHORT).show();

                } else if( !useremail_str.contains("@") ||  !useremail_str.contains(".") ){
                    Toast.makeText(UserHome.this, getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();

                } else if( userpass1_str.length() < 8 || userpass1_str.length() < 8 ){
                    Toast.makeText(UserHome.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();

                } else{

                    mProgressDialog.show();
                    EmailsignIn( useremail_str, userpass1_str);
                }

            }
        });

        // Closes this form and opens the sign-up form in its place.
        dontHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nutdialog2.dismiss();
                EmailSignUp();
            }
        });


        forgotPassword.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {


                // The reset uses the address typed into the sign-in email field; the sign-in form
                // is closed before the request is sent.
                String useremail_str = usersigninemail.getText().toString();

                if(useremail_str.isEmpty() ){
                    Toast.makeText(UserHome.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();

                } else if( !useremail_str.contains("@") ||  !useremail_str.contains(".") ){
                    Toast.makeText(UserHome.this, getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();

                } else {

                    nutdialog2.dismiss();
                    mProgressDialog.show();
                    sendPasswordReset(useremail_str);
                }
            }
        });
    }

    /**
     * Creates the Firebase account, then sets the chosen display name and the default photo
     * address; once that update succeeds it sends the verification mail and shows the signed-in
     * screen.
     */
    private void createAccount(String email, String password, final String username) {


        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign up success, set the profile of the new user
                            final FirebaseUser user = mAuth.getCurrentUser();

                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(username)
                                    .setPhotoUri(Uri.parse("http://203.0.113.10/images/default.jpg"))
                                    .build();

                            user.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                mProgressDialog.dismiss();
                                                nutdialog1.dismiss();
                                                // sendEmailVerification runs asynchronously, so
                                                // updateUI below renders the new user first; when
                                                // the mail has been sent the user is signed out
                                                // again.
                                                sendEmailVerification();
                                                updateUI(user);
                                                Toast.makeText(UserHome.this, getString(R.string.welcome)+" " + user.getDisplayName(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                        } else {
                            // If sign up fails, display a message to the user.

                            try {
                                // getException is rethrown so the catch clauses can pick a message
                                // by exception type; a collision means the email is already
                                // registered.
                                throw task.getException();
                            } catch( FirebaseAuthUserCollisionException e) {
                                // Thrown if there already exists an account with the given email address.
                                Toast.makeText(UserHome.this, getString(R.string.already_registered), Toast.LENGTH_SHORT).show();
                            } catch(Exception e) {
                                Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                            // nutdialog1 stays open on failure so the user can correct the form.
                            mProgressDialog.dismiss();
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Email/password sign-in; on success both dialogs close and updateUI shows the user, on
     * failure the message depends on the exception type and the form stays open.
     */
    private void EmailsignIn(String email, String password) {


        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information

                            mProgressDialog.dismiss();
                            nutdialog2.dismiss();
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);

                        } else {
                            // If sign in fails, display a message to the user.

                            try {
                                // Rethrown for type dispatch: invalid credentials covers a
                                // malformed email or wrong password, invalid user covers an email
                                // with no account.
                                throw task.getException();
                            } catch(FirebaseAuthInvalidCredentialsException e) {
                                // Thrown if the email address is malformed or the password did not match.
                                Toast.makeText(UserHome.this, getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthInvalidUserException e) {
                                // Thrown if the user ID was malformed or there exists no user record corresponding to the provided identifier.
                                Toast.makeText(UserHome.this, getString(R.string.account_not_found), Toast.LENGTH_SHORT).show();
                            } catch(Exception e) {
                                Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                            mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Needs a signed-in user; its two callers are the verify button, which updateUI shows only for
     * a signed-in unverified user, and createAccount after the profile update.
     */
    private void sendEmailVerification() {

        mProgressDialog.show();
        final FirebaseUser user = mAuth.getCurrentUser();
        user.sendEmailVerification()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            mProgressDialog.dismiss();
                            // On success the banner is hidden, a dialog names the target address
                            // and the user is signed out; updateUI shows the banner again on the
                            // next sign-in while Firebase still reports the email unverified.
                            verifyemaillin.setVisibility(View.GONE);

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserHome.this);
                            dialogBuilder.setMessage(getString(R.string.verification_mail_to) + " " + user.getEmail() + "\n\n" + getString(R.string.click_to_verify));
                            dialogBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {


                                }
                            });

                            dialogBuilder.show();

                            signOut();


                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Asks Firebase to mail a reset link; the progress dialog opened by the caller is closed in
     * both outcomes.
     */
    public void sendPasswordReset(String Email) {

        mAuth.sendPasswordResetEmail(Email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(UserHome.this, getString(R.string.password_reset_mail_sent), Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        } else {
                            Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        }
                    }
                });

    }


    /**
     * Deletes, one per call, the Storage files listed in the local deleted table, then calls
     * itself until TotalCountDelete returns 0. Success and failure both drop the local row, so a
     * remote delete that fails is not attempted again. When none remain, it ends the sync: the
     * success toast unless a step failed, then MainActivity when the merge added entries.
     */
    public void removefirebasedata(){


        SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Reads uid from prefs into a local that shadows the field of the same name.
        String uid = prefrence.getString("uid","");

        final FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();

        // Each pass handles one queued name; the next pass starts from inside the delete callback,
        // so deletions run strictly one after another.
        if(db.TotalCountDelete() != 0) {

            String filename = db.getRowDeleted();

            final StorageReference imageRef = storageRef.child("diary/" + uid + "/" + filename);
            imageRef.delete()


                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            // The row is dropped and the next pass started only while that name is
                            // still counted in the table.
                            if (db.CountDeleted(filename) != 0) {
                                db.DeleteDeleted(filename);
                                removefirebasedata();
                            }

                        }

                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            if (db.CountDeleted(filename) != 0) {
                                db.DeleteDeleted(filename);
                                removefirebasedata();
                            }

                        }
                    });
        }else{
            // syncfailed was reset by databasePreUpload at the start of this sync, so the toast
            // reflects only this run.
            if (!syncfailed)
                Toast.makeText(this, getString(R.string.synced_successfully), Toast.LENGTH_LONG).show();
            //Redirect
            if(redirectflag > 0){
                Intent intent = new Intent(UserHome.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            }
        }


    }

    /**
     * Last step of each sync path that reaches the image phase; it hands over to
     * removefirebasedata.
     */
    public void cleancache(){

        //Delete Procedure at last
        removefirebasedata();

    }

    /**
     * Image phase: lists the user's Storage folder, works out which locally cached images are
     * missing there and starts imageuploader, or goes straight to the deletion step when nothing
     * needs uploading.
     */
    public void syncdata() {


        SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String uid = prefrence.getString("uid","");

        final List<String> firebasefilenames = new ArrayList<>();
        // Cleared per run so names queued by an earlier sync are not uploaded again.
        uploadphotolist.clear();
        pendingcount = 0;

        try {


            FirebaseStorage storage = FirebaseStorage.getInstance();

            StorageReference listRef = storage.getReference().child("diary/" + uid);

            listRef.listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {
                            // listAll returns the files directly under the folder; only their
                            // names are kept for comparison.
                            for (StorageReference item : listResult.getItems()) {
                                // All the items under listRef.

                                firebasefilenames.add(item.getName());
                            }

                            try {

                                // Image names come back joined into one string; null or empty
                                // means no entry references an image, and the sync moves on to
                                // deletions.
                                String imagenames = db.getAllimages();


                                if (imagenames == null || imagenames.equals("")) {

                                    //Upload Not Required

                                    cloudprogress.dismiss();
                                    cleancache();
                                } else {

                                    // Splits on comma plus space, so "a.jpg, b.jpg" yields a.jpg
                                    // and b.jpg; Arrays.asList gives a fixed-size view.
                                    List<String> items = Arrays.asList(imagenames.split(", "));
                                    for (int z = 0; z < items.size(); z++) {

                                        if (!firebasefilenames.contains(items.get(z))) {

                                            // A name is queued only when Storage lacks it and its
                                            // cache file exists with non-zero length; a missing or
                                            // empty file is treated as removed locally.
                                            File imagefile = new File(getApplication().getCacheDir(), "images/" + items.get(z));


                                            //Check Whether file already deleted then do not upload

                                            if(imagefile.exists() && imagefile.length() != 0) {

                                                uploadphotolist.add(items.get(z));
                                                pendingcount++;
                                            }

                                        }

                                    }

                                    // Worked count: with 3 queued the message reads 3 before the
                                    // first upload, then pendingcount drops to 2 for the next
                                    // message.
                                    if (pendingcount > 0) {

                                        cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                                        pendingcount--;
                                        // uploadphotolist is non-empty here because pendingcount
                                        // counts exactly its additions in this run.
                                        imageuploader(0);
                                    } else {

                                        cleancache();
                                        cloudprogress.dismiss();
                                    }

                                }


                            } catch (Exception error){

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // Uh-oh, an error occurred!

                            syncfailed = true;
                            // A listing failure still runs the deletion step, with syncfailed set
                            // so the success toast is skipped.
                            cloudprogress.dismiss();
                            cleancache();
                            Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });

        }catch (Exception error){
            // A synchronous failure is handled the same way: failure flag, dialog closed, deletion
            // step, error toast.
            syncfailed = true;
            cloudprogress.dismiss();
            cleancache();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads uploadphotolist at index to diary/<uid>/<name>, then calls itself with index + 1
     * from the callback until the list is exhausted, ending in cleancache; the caller must pass an
     * index below the list size.
     */
    public void imageuploader(final int index){

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();


        //Check whether file already deleted then stop upload

        File imagefile = new File(getApplication().getCacheDir(), "images/" + uploadphotolist.get(index));

        // The cache file is checked again because it can disappear between the listing and this
        // upload; a missing one is skipped in the else branch.
        if(imagefile.exists() && imagefile.length() != 0) {



            // Uses the uid field set by databasePreUpload for this sync, not the local read in
            // syncdata.
            final StorageReference imageRef = storageRef.child("diary/" + uid + "/" + uploadphotolist.get(index));

            try {

                // The leading slash in the child path still resolves under the cache directory, to
                // the same file checked above.
                UploadTask uploadTask = imageRef.putFile(Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + uploadphotolist.get(index))));


                // Register observers to listen for when the upload is done or if it fails
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        syncfailed = true;
                        // A failed upload marks the sync failed but the chain moves on to the next
                        // image instead of stopping.
                        int idx = index+1;
                        if(idx < uploadphotolist.size()) {
                            cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                            pendingcount--;
                            imageuploader(idx);
                        }else{
                            cloudprogress.dismiss();
                            cleancache();
                        }

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    // On success any CountCache row for this image name is deleted, then the chain
                    // advances the same way as after a failure.
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        //Is exist deleted cache

                        if(db.CountCache(uploadphotolist.get(index)) != 0 ){

                            //Delete the flag
                            db.DeleteCache(uploadphotolist.get(index));


                        }

                        int idx = index+1;

                        if(idx < uploadphotolist.size()) {
                            cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                            pendingcount--;
                            imageuploader(idx);
                        }else{
                            cloudprogress.dismiss();
                            cleancache();
                        }



                    }
                });
            }catch (Exception error){
                // An exception while starting the upload ends the image phase at once, leaving the
                // remaining images for a later sync.
                syncfailed = true;
                cloudprogress.dismiss();
                cleancache();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

            }
        }else{

            // A vanished file is skipped and the chain continues with the next index.
            int idx = index+1;
            if(idx < uploadphotolist.size()) {
                cloudprogress.setMessage(pendingcount + " " + getString(R.string.photos_remaining));
                pendingcount--;
                imageuploader(idx);
            }else{
                cloudprogress.dismiss();
                cleancache();
            }

        }

    }

    /**
     * Entry point of a sync: reads the user's database node once and takes one of four paths
     * depending on whether the remote node and the local store hold entries.
     */
    public void databasePreUpload(){

        SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
        uid = prefrence.getString("uid","");
        // Cleared here so a failure from an earlier sync does not suppress this run's success
        // toast.
        syncfailed = false;

        // The user's entries live directly under a node named by the uid, one child per entry key.
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference(uid + "/");

        userRef.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Remote entries exist: either fill an empty local store, or merge and
                        // then push what the server lacks.
                        if(dataSnapshot.getChildrenCount() > 0) {

                            // Empty local store: every remote entry is copied in, the sync time
                            // saved and MainActivity reopened; this path ends here without the
                            // upload, image or deletion steps.
                            if(db.diarynotesCount()==0) {
                                //DO data Download

                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                                    String key = dsp.getKey();

                                    // Each child maps onto Items; its key must parse as a long,
                                    // which becomes the first argument of addcontent.
                                    Items downloaditems = dsp.getValue(Items.class);
                                    db.addcontent(Long.parseLong(key), downloaditems.diarytime, downloaditems.diarydate, downloaditems.textcontent, downloaditems.mediacontent);


                                }


                                // Sync Done
                                lastsyncdetailssaver();

                                //Intent Call to refresh
                                Intent intent = new Intent(UserHome.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                startActivity(intent);
                            } else {

                                //Download Data
                                List<String> remoteCreatedList = new ArrayList<>();
                                pendingCreatedList.clear();
                                // Counts local entries before the merge so the difference
                                // afterwards is the number it added; for example 10 before and 13
                                // after gives 3.
                                redirectflag = db.diarynotesCount();

                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    String key = dsp.getKey();
                                    // Remote keys are remembered so local entries that never
                                    // reached the server can be found below.
                                    remoteCreatedList.add(key);
                                    Items downloaditems = dsp.getValue(Items.class);
                                    db.addcontent(Long.parseLong(key), downloaditems.diarytime, downloaditems.diarydate, downloaditems.textcontent, downloaditems.mediacontent);
                                }

                                redirectflag = db.diarynotesCount() - redirectflag;

                                //Upload Left Out Data
                                List<String> localCreatedList =  db.getDiaryCreatedList();

                                // Local keys absent from the remote node are queued for upload.
                                for(int z = 0; z <localCreatedList.size() ; z++){

                                    //This content not uploaded to firebase
                                    if(!remoteCreatedList.contains(localCreatedList.get(z))){

                                        pendingCreatedList.add(localCreatedList.get(z));

                                    }

                                }
                                // Keys with pending local edits are queued too, skipping any
                                // already queued, so an entry both new and edited is pushed once.
                                List<String> pendingList = db.getpendingeditList();

                                for(int z = 0; z < pendingList.size();z++){

                                    if(!pendingCreatedList.contains(pendingList.get(z))){
                                        pendingCreatedList.add(pendingList.get(z));
                                    }

                                }


                                // With nothing to push, the sync time is saved and the image phase
                                // starts at once; otherwise databaseUpload walks the queue first.
                                if(pendingCreatedList.isEmpty() && pendingCreatedList != null){
                                    //Last Sync time
                                    lastsyncdetailssaver();
                                    cloudprogress.setMessage(getString(R.string.syncing_photos));
                                    syncdata();
                                } else {
                                    databaseUpload(0);
                                }
                            }

                        }else{


                            // Remote node empty but local entries exist: every local key is queued
                            // and uploaded.
                            if(db.diarynotesCount()>0){
                                //Upload all the data in local to server

                                pendingCreatedList =  db.getDiaryCreatedList();

                                //Upload all the data

                                databaseUpload(0);

                            }else{

                                //No Content
                                lastsyncdetailssaver();

                                // Both sides empty: the sync time is saved and the sync ends here,
                                // without the image phase, the deletion step or the success toast.
                                cloudprogress.dismiss();

                            }



                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        // A cancelled read ends the sync with only this message; none of the later
                        // steps run.
                        cloudprogress.dismiss();
                        Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Pushes pendingCreatedList at index and recurses with index + 1 from the callback, one write
     * at a time; past the end it saves the sync time and starts the image phase.
     */
    public void databaseUpload(final int index){


        if(index < pendingCreatedList.size()) {

            // Looks up the local entry for the key; an empty result means no entry can be built
            // and the key is skipped.
            List<Diary> singlediary = db.getPendingSingleContent(pendingCreatedList.get(index));

            if(singlediary.size() != 0) {

                Items items = new Items(singlediary.get(0).getDiarytime(), singlediary.get(0).getDiarydate(), singlediary.get(0).getTextcontent(), singlediary.get(0).getMediacontent());

                // Writes the entry at uid/key, replacing whatever was stored there before.
                mDatabase.child(uid).child(pendingCreatedList.get(index)).setValue(items)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // The key is parsed back to a long to match the pending-edit
                                // table; a successful write clears that key's pending-edit row.
                                long created = Long.parseLong(pendingCreatedList.get(index));

                                if(db.alreadypendingedit(created)!=0){
                                    db.Deletependingedit(created);
                                }

                                databaseUpload(index + 1);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // A failed write marks the sync failed, tells the user the entry was
                        // skipped and continues with the next key; its pending-edit row stays for
                        // a later sync.
                        syncfailed = true;
                        Toast.makeText(UserHome.this, getString(R.string.entries_ignored), Toast.LENGTH_SHORT).show();
                        databaseUpload(index+1);
                    }
                });
            }  else {
                // A key with no local entry is skipped with the same message and logged as an
                // analytics event whose name carries the uid and key.
                Toast.makeText(UserHome.this, getString(R.string.entries_ignored), Toast.LENGTH_SHORT).show();
                // The next upload is started before the analytics event is logged; the event only
                // records the skipped key.
                databaseUpload(index+1);

                //Log to know what to upload and what to ignore
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(UserHome.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Home Page");
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"MainActivity");
                    mFirebaseAnalytics.logEvent("Life_Bug_"+uid+"_"+pendingCreatedList.get(index), bundle);
                }catch (Exception error){
                    //Analytics
                }

            }

        }else{
            // The sync time is saved even when some writes failed; syncfailed only affects the
            // final toast.
            lastsyncdetailssaver();

            //Upload Image

            cloudprogress.setMessage(getString(R.string.syncing_photos));
            syncdata();


        }



    }

    /**
     * Stores the current time in milliseconds as synctime and rewrites the status line; updateUI
     * reads synctime for the seven-day reminder and the first-sync check.
     */
    public void lastsyncdetailssaver(){

        Date currentDatetime = new Date();
        long currenttime = currentDatetime.getTime();

        SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putLong("synctime", currenttime);
        editor.commit();

        SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");
        String formattedDate=outputFormat.format(currentDatetime);
        // Puts a line break before the date, while updateUI joins the same label and date with "
        // on ".
        cloudtxt2.setText(getString(R.string.last_synced)+"\n" + formattedDate);

    }

    /**
     * Shows a popup with the current profile photo and an upload button that opens the system
     * image picker.
     */
    public void profilepicchanger(){

        View mView = getLayoutInflater().inflate(R.layout.profile_pic_popup, null);
        // This popup ImageView shadows the field of the same name; the screen's circle-cropped
        // image is not touched here.
        final ImageView profileimage = mView.findViewById(R.id.profileimage);
        Button uploadimage = mView.findViewById(R.id.uploadimage);

        final android.app.AlertDialog alertDialog =  new android.app.AlertDialog.Builder(UserHome.this).setCancelable(true).setView(mView).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();


        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Same photo choice as updateUI, but loaded without the circle crop.
        if (user != null && user.getPhotoUrl() != null) {

            if(!user.getPhotoUrl().toString().equals("http://203.0.113.10/images/default.jpg") && !user.getPhotoUrl().toString().equals("")) {

                Glide.with(this)
                        .load(user.getPhotoUrl().toString())
                        .into(profileimage);
            } else {

                Glide.with(this)
                        .load(R.drawable.landingday)
                        .into(profileimage);
            }

        } else {

            Glide.with(this)
                    .load(R.drawable.landingday)
                    .into(profileimage);
        }



        uploadimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both storage permissions are requested with request code 2; only a true result
                // closes the popup and opens the picker, otherwise the popup stays and nothing is
                // picked in this call.
                boolean result = PermissionUtils.requestPermission(UserHome.this, 2, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if(result){
                    //Proceed with following Function
                    alertDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);

                    // The chosen image returns through onActivityResult under
                    // GALLERY_IMAGE_REQUEST.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), GALLERY_IMAGE_REQUEST);

                }

            }
        });
    }


    /**
     * Populates a {@link NativeAdView} object with data from a given {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        // Registering the media and call-to-action views lets the SDK fill the media view and
        // track taps on the button as ad clicks.
        adView.setMediaView(adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        // The headline is guaranteed to be in every NativeAd.

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());



        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);


    }

    /**
     * Scales so the longer side equals maxDimension, keeping the aspect ratio, unless both sides
     * are already below it.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        // Both sides under the limit keep their size, e.g. 200x150 stays 200x150.
        if (originalHeight < maxDimension && originalWidth < maxDimension) {
            // return image as it is as it already fits in bound
            resizedHeight = originalHeight;
            resizedWidth = originalWidth;

        }else if (originalHeight > originalWidth) {
            resizedHeight = maxDimension;
            // Taller image: 600 wide by 800 tall gives height 250 and width (int)(250 * 600 / 800)
            // = 187.
            resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
        }  else if (originalWidth > originalHeight) {
            resizedWidth = maxDimension;
            // Wider image: 1000x800 gives 250x200; 250x100 also lands here and keeps its size.
            resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
        }

        // A square at or above the limit hits no branch and becomes maxDimension square, e.g.
        // 500x500 to 250x250; filter false uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
    }


    /**
     * Confirmation dialog for account deletion; only the delete button starts deleteUser.
     */
    public void accountDeleteFunction(){

        final Dialog nutdialog = new Dialog(UserHome.this);
        nutdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nutdialog.setContentView(R.layout.dialogbox_delete);
        nutdialog.show();

        TextView deletebtn = nutdialog.findViewById(R.id.deletebtn);
        TextView cancelbtn = nutdialog.findViewById(R.id.cancelbtn);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nutdialog.dismiss();

            }
        });

        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog is shown before the async delete and closed by its callback,
                // while the confirmation closes at once.
                mProgressDialog.show();
                deleteUser();
                nutdialog.dismiss();

            }
        });
    }

    /**
     * Deletes the Firebase account; on success it records the deletion, wipes local data and prefs
     * and restarts the app at SplashActivity, and when Firebase demands a recent login it offers
     * to sign out.
     */
    public void deleteUser(){

        SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // uid is read before anything is cleared, since the success path needs it for the deletion
        // record.
        uid = prefrence.getString("uid","");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        user.delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            // Record the deletion time and email
                            DatabaseReference rootRef =  FirebaseDatabase.getInstance().getReference();
                            Long currenttime = System.currentTimeMillis();

                            SharedPreferences prefrence = getSharedPreferences("pref", Context.MODE_PRIVATE);
                            // The email is read from prefs before editor.clear below wipes them.
                            String userem = prefrence.getString("email","");
                            // Writes delete/<uid> as the deletion time in milliseconds and the
                            // email, separated by a space.
                            rootRef.child("delete").child(uid).setValue(currenttime+" "+userem);
                            db.cleartables();
                            Toast.makeText(UserHome.this, getString(R.string.account_deleted_2), Toast.LENGTH_LONG).show();

                            uid = "";
                            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                            // clear removes every key in the pref file, including theme, premium
                            // and sync settings, not only the identity keys.
                            editor.clear();
                            editor.commit();

                            // updateUI(null) writes the blank identity keys back into the
                            // just-cleared file and shows the signed-out layout.
                            updateUI(null);
                            // finishAffinity closes this task's activities before SplashActivity
                            // is started.
                            finishAffinity();
                            Intent intent = new Intent(UserHome.this, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }else{

                            try {
                                // A recent-login error opens a dialog whose positive button signs
                                // out so the user can sign in again and retry; any other error
                                // shows a generic toast.
                                throw task.getException();
                            } catch( FirebaseAuthRecentLoginRequiredException e) {

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserHome.this);
                                dialogBuilder.setMessage(getString(R.string.signin_again_msg));
                                dialogBuilder.setPositiveButton(getString(R.string.sign_in_again), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        signOut();
                                    }

                                });
                                dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                });
                                dialogBuilder.show();
                            } catch(Exception e) {
                                Toast.makeText(UserHome.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }

                        // Runs for both outcomes, closing the dialog shown by
                        // accountDeleteFunction.
                        mProgressDialog.dismiss();

                    }
                });

    }

}
