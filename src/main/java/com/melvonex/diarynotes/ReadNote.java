/*
 * Shows one diary entry read-only, with its images in a horizontal strip and a popup menu to
 * delete, edit, share or print it. The title and text come from the launching intent, and the
 * image names come from DatabaseHandler by the note id. On creation the screen also does
 * housekeeping: it removes one queued deleted image from Firebase Storage, deletes cached image
 * files that no saved note references, and, when auto sync is on, starts a CloudUploader that
 * uploads one cached image. Printing builds an HTML page in an off-screen WebView and hands it to
 * the print manager once loading finishes.
 */
package com.melvonex.diarynotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Activity for the read-only view of a single note, identified by the "id" intent extra.
 */
public class ReadNote extends AppCompatActivity {

    /**
     * titletext and notecontent hold the intent's text and feed both the share action and the
     * printed page; uid is the signed-in user key used in storage paths and is empty when not
     * signed in.
     */
    String titletext,notecontent,uid;
    DatabaseHandler db;
    ImageView popupmenu,themeplaceholder;
    /**
     * themedialog is set on each popup click and read later by the delete confirmation dialog, so
     * the click must run before the dialog is built.
     */
    int themedialog,id;
    StorageReference storageRef;
    RecyclerView images;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the image adapter and read again by doWebViewPrint, so names added
     * here appear in both the strip and the printout.
     */
    List<String> cacheimagenames = new ArrayList<String>();
    ImagesReadRecyclerViewAdapter adapter = null;
    /**
     * At most one uploader is kept, so it can be cancelled before a new one starts and again in
     * onDestroy.
     */
    CloudUploader objuploader = null;
    boolean imageautosync = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme preferences are read first because setTheme only affects views inflated after it.
        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
        int theme = settings.getInt("theme", R.style.colorTheme2);
        int imagetheme = settings.getInt("imagetheme", R.drawable.th_boatimage);
        setTheme(theme);

        setContentView(R.layout.activity_read_note);

        // Analytics failures are swallowed so the screen still opens without them.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Read Memory");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ReadNote");
            mFirebaseAnalytics.logEvent("Life_Read_Memory", bundle);
        }catch(Exception e){
        }

        db = new DatabaseHandler(this);

        Toolbar toolbar = findViewById(R.id.toolbar);setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.read_mode));

        // Any exception in cleanup or sync is swallowed, so storage or database trouble never
        // blocks reading the note.
        try{
            uid = settings.getString("uid", "");
            storageRef = FirebaseStorage.getInstance().getReference();
            //delete images in Deleted table
            if(db.TotalCountDelete()!=0){
                // Only one queued deleted image is handled per screen open. The local row is
                // removed whether the remote delete succeeds or fails, and the count check avoids
                // deleting a row that is already gone.
                final String deleted = db.getRowDeleted();
                storageRef.child("diary/"+uid+"/"+deleted).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(db.CountDeleted(deleted)!=0) {
                            db.DeleteDeleted(deleted);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if(db.CountDeleted(deleted)!=0) {
                            db.DeleteDeleted(deleted);
                        }
                    }
                });
            }

            // Saved names are one string joined by ", ". The cache cleanup runs only when at least
            // one name exists, so an empty database never wipes the cache folder.
            String savedimages = db.getAllimages();
            if(savedimages!=null && !savedimages.equals("")){
                List<String> savedimagesarray = Arrays.asList(savedimages.split(", "));
                //clear unused files from cache folder
                try {
                    File cacheFiles = new File(getApplication().getCacheDir(), "images");
                    // With saved names "a.jpg, b.jpg" and cached files a.jpg and c.jpg, only c.jpg
                    // is deleted. listFiles returns null if the folder is missing, and the
                    // resulting exception is caught below.
                    for (File file : cacheFiles.listFiles()) {
                        if (!file.isDirectory() && !savedimagesarray.contains(file.getName())) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                }
            }

            //sync images
            imageautosync = settings.getBoolean("imageautosync",true);
            // A nonzero Cacheempty result combined with auto sync starts one upload pass in the
            // background.
            if(db.Cacheempty()!=0  && imageautosync) {
                // Cancels any earlier uploader so only one runs at a time.
                if (objuploader != null)
                    objuploader.cancel(true);
                objuploader = new CloudUploader();
                objuploader.execute();
            }
        }catch (Exception e){}

        // Each of the seven image themes shows the saved background image centre-cropped; any
        // other theme leaves the placeholder as the layout defines it.
        themeplaceholder = findViewById(R.id.themeplaceholder);
        if(theme== R.style.imageTheme1){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme2){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme3){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme4){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme5){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme6){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if(theme== R.style.imageTheme7){
            themeplaceholder.setImageResource(imagetheme);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Images scroll horizontally in a fixed-size strip.
        layoutManager = new LinearLayoutManager(ReadNote.this, LinearLayoutManager.HORIZONTAL, false);
        images = findViewById(R.id.images);
        images.setHasFixedSize(true);
        images.setLayoutManager(layoutManager);

        // The adapter gets the same list instance, so filling cacheimagenames later and calling
        // notifyDataSetChanged is enough to show the images.
        adapter = new ImagesReadRecyclerViewAdapter(ReadNote.this, cacheimagenames, images);
        images.setAdapter(adapter);

        popupmenu = findViewById(R.id.popupmenu);

        // Font size defaults to 16 and the title is drawn 2 larger, 18 by default.
        int fontsize = settings.getInt("font", 16);
        int fontname = settings.getInt("fontname", R.font.lato_regular);
        Typeface font = ResourcesCompat.getFont(this, fontname);

        TextView title = findViewById(R.id.title);
        TextView note = findViewById(R.id.note);

        Intent intent = getIntent();
        titletext = intent.getStringExtra("titlecontent");
        notecontent = intent.getStringExtra("notecontent");
        // A missing id extra becomes 0.
        id = intent.getIntExtra("id", 0);

        // Image names are split on exactly ", ". For example, "x.jpg, y.jpg" yields two entries in
        // the strip.
        String imagenames = db.getmediacontent(id);
        if(imagenames!=null && !imagenames.equals("")) {
            String[] imagenamesarray = imagenames.split(", ");
            for (int j = 0; j < imagenamesarray.length; j++) {
                cacheimagenames.add(imagenamesarray[j]);
            }
            // The strip is made visible only when at least one name was added; otherwise it keeps
            // its layout visibility.
            if (cacheimagenames.size() != 0) {
                images.setVisibility(RecyclerView.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

        title.setText(titletext);
        note.setText(notecontent);

        title.setTextSize(fontsize + 2);
        title.setTypeface(font);
        note.setTextSize(fontsize);
        note.setTypeface(font);

        popupmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is read again at click time, with a different default than onCreate
                // uses.
                SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
                int theme = settings.getInt("theme", R.style.DarkTheme);
                int popuptheme;

                // colorTheme1 and imageTheme4 get the white popup and dialog styles; every other
                // theme gets the black ones.
                if(theme== R.style.colorTheme1 || theme== R.style.imageTheme4){
                    popuptheme = R.style.CustomPopupThemeWhite;
                } else {
                    popuptheme = R.style.CustomPopupThemeBlack;
                }

                if (theme== R.style.colorTheme1 || theme== R.style.imageTheme4) {
                    themedialog = R.style.MyAlertDialogThemewhite;
                } else {
                    themedialog = R.style.MyAlertDialogThemeblack;
                }

                ContextThemeWrapper wrapper = new ContextThemeWrapper(ReadNote.this, popuptheme);
                PopupMenu popup;
                // WhiteTheme builds the popup on the plain activity context rather than the themed
                // wrapper.
                if(theme == R.style.WhiteTheme){
                    popup = new PopupMenu(ReadNote.this, popupmenu, Gravity.RIGHT);
                } else {
                    popup = new PopupMenu(wrapper, popupmenu, Gravity.RIGHT);
                }

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.card_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every branch falls through to return false.
                        switch (item.getItemId()) {
                            case R.id.delete:
                                final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ReadNote.this, themedialog))
                                        .setTitle(getString(R.string.sure_to_delete))
                                        .setCancelable(true)
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                            }
                                        })
                                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int which) {

                                                // Each image of the note is queued in the deleted
                                                // table. Later screen opens then remove these images
                                                // from storage, one per open.
                                                String delimages = db.getmediacontent(id);
                                                if(delimages!=null && !delimages.equals("")) {
                                                    String[] delarray = delimages.split(", ");
                                                    for (int i = 0; i < delarray.length; i++) {
                                                        db.adddeleted(delarray[i]);
                                                    }
                                                }

                                                String uid = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("uid", "");
                                                // The cloud copy is keyed by uid and the note's
                                                // creation time, so getRowCreated must run before
                                                // deleteNote removes the row. Nothing is removed
                                                // remotely when uid is empty.
                                                if (!uid.isEmpty()) {
                                                    // Remove the note from the cloud database
                                                    long rowcreated = db.getRowCreated(id);
                                                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                    DatabaseReference myRef = database.getReference(uid + "/" + Long.toString(rowcreated));
                                                    myRef.removeValue();
                                                }

                                                db.deleteNote(id);
                                                Toast.makeText(ReadNote.this, getString(R.string.delete_success), Toast.LENGTH_LONG).show();
                                                // CLEAR_TOP goes back to an existing MainActivity in
                                                // the task and closes the activities above it,
                                                // including this one.
                                                Intent intent = new Intent(ReadNote.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .create();
                                dialog.show();
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(R.drawable.shaperoundprimarybck);
                                break;

                            case R.id.edit:
                                // Only the id is passed to the editor.
                                Intent intent = new Intent(ReadNote.this, CreateMemory.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                                break;

                            case R.id.share:
                                // The shared text is the title, a blank line, then the note body.
                                String sharecontent = titletext + "\n\n" + notecontent;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharecontent);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                                break;

                            case R.id.print:
                                doWebViewPrint();
                                break;

                            default:
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        // The ad view stays hidden until an ad actually loads.
        final NativeAdView nativeAdView2 = findViewById(R.id.nativecontentad2);
        nativeAdView2.setVisibility(View.GONE);

        // A premiumuser value of 0 means ads are requested; any other value skips the loader
        // entirely.
        Integer hidead = settings.getInt("premiumuser", 0);
        if(hidead==0) {
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            nativeAdView2.setVisibility(View.VISIBLE);
                            populateContentAdView2(ad, nativeAdView2);
                        }
                    });

            AdLoader adLoader = builder.withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                        }
                        @Override
                        public void onAdClicked() {
                        }
                    }).build();
            Integer terms = settings.getInt("termsaccept", 0);
            // When termsaccept is 2, the request carries the "npa" extra set to "1", which asks
            // AdMob for non-personalised ads. Any other value sends a plain request.
            if (terms != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes with the shared-element exit transition instead of a plain finish.
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the headline, media and call-to-action subviews and fills the two text assets.
     * setNativeAd comes last so that it registers the view after all assets are mapped.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setMediaView(adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        adView.setNativeAd(nativeAd);
    }

    /**
     * Cancels the background uploader and detaches the adapter from the strip.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (objuploader != null)
                objuploader.cancel(true);
            if (adapter != null)
                images.setAdapter(null);
        }catch (Exception e){
        }
    }

    /**
     * Holds the print WebView while it loads so it is not collected before onPageFinished; that
     * callback clears it.
     */
    private WebView mWebView;

    /**
     * The job name is the app name, an underscore, the current time in milliseconds and ".pdf".
     * Default attributes leave paper and layout choices to the system print dialog.
     */
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        printManager.print(jobName, printAdapter, builder.build());
    }

    /**
     * Builds the printable HTML from the note's creation time, its text and its cached images,
     * then loads it. Printing starts from onPageFinished, not from here.
     */
    private void doWebViewPrint() {

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any URL itself.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job starts only after the page finishes loading, so the text and
                // images are laid out before the adapter is created.
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        // The header date comes from the note row's creation timestamp in milliseconds. The three
        // formats give day and full month name, four-digit year, and weekday with 12-hour time and
        // AM/PM, all in the default locale.
        long rowcreated = db.getRowCreated(id);
        Date date = new Date(rowcreated);
        SimpleDateFormat dateformat = new SimpleDateFormat("dd MMMM");
        SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("EEEE, hh:mm aa");

        String datestring = dateformat.format(date);
        String yearstring = yearformat.format(date);
        String timestring = timeformat.format(date);

        String generate = "";
        String imageshtml = "";
        for (int i = 0; i < cacheimagenames.size() ; i++) {
            // On Android Q and later, each image is decoded, re-encoded as JPEG at quality 90 and
            // embedded as a base64 data URI. An image that fails to decode is skipped silently.
            // Older versions reference the cached file by file URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                try{
                    File imgFile = new File(getApplication().getCacheDir(), "/images/" + cacheimagenames.get(i));
                    ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), Uri.fromFile(imgFile));
                    Bitmap bitmap = ImageDecoder.decodeBitmap(source);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byte[] b = baos.toByteArray();
                    String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(b, Base64.DEFAULT);
                    imageshtml += "<img src=\"" + encodedImage + "\"><br><br>";
                }catch(Exception e){
                }
            } else {
                imageshtml += "<img src=\"" + Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + cacheimagenames.get(i))) + "\"><br><br>";
            }
        }

        SharedPreferences settings = getSharedPreferences("pref", 0);
        Integer hidead = settings.getInt("premiumuser", 0);
        // Non-premium users get a footer line below the images.
        if(hidead==0) {
            generate = "<p>Generated by <a href=\"https://play.google.com/store/apps/details?id=com.melvonex.diarynotes\">Life Personal Diary</a><br>Please purchase Premium version to remove this.</p>";
        }

        // Note text is escaped so that it is printed as plain text
        String notehtml = notecontent == null ? null : TextUtils.htmlEncode(notecontent);

        // The date is on the left with the year floated right in the heading, the time is in a
        // smaller heading, and the escaped note text is followed by the images and footer,
        // centred.
        String webContent =
                "<html><body>\n" +
                        "\n" +
                        "<h1>\n" +
                        "<p style=\"text-align:left;\">" + datestring + "<span style=\"float:right;\">" + yearstring + "</span></p>\n" +
                        "</h1>\n" +
                        "<h3>\n" +
                        "<p>" + timestring + "</p>\n" +
                        "</h3>\n" +
                        "<p>" + notehtml + "</p>\n" +
                        "<center>\n" +
                        "<br>" + imageshtml +
                        generate +
                        "</center>\n" +
                        "</body></html>";

        webView.loadDataWithBaseURL(null, webContent, "text/HTML", "UTF-8", null);
        // Stores the reference only after the load has been started.
        mWebView = webView;
    }

    /**
     * Handles one cached image per run, taken from the cache table. Its row is removed after a
     * successful upload, or right away when the file is missing or empty.
     */
    private class CloudUploader extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final String cachedimg = db.getCachedImage();
            File imgcheck = new File(getApplication().getCacheDir(), "images/" + cachedimg);
            if(imgcheck.exists() && imgcheck.length()!=0) {
                // The storage path matches the one used for deletions in onCreate. putFile runs
                // asynchronously, so doInBackground returns before the upload ends. On failure the
                // row stays in the cache table for a later pass.
                storageRef.child("diary/" + uid + "/" + cachedimg).putFile(Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + cachedimg))).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        db.DeleteCache(cachedimg);
                    }
                });
            }else{
                // A missing or zero-length file is dropped from the queue without uploading.
                db.DeleteCache(cachedimg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
