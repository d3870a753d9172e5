/*
 * Lets a premium user choose a start and end day, builds one HTML page of every diary note in that
 * range, and sends it to the Android print service; other users are sent to the subscription
 * screen and shown a native ad. The two date pickers store their choices as epoch milliseconds in
 * shared fields. The print button validates those fields and builds the page on a HandlerThread.
 * The page is stored in htmldata, and a message to the same handler calls doWebViewPrint, which
 * loads it into a WebView on the main thread and starts the print job once loading finishes.
 */
package com.melvonex.diarynotes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrintDiary extends AppCompatActivity {

    /**
     * Starting year, month and day for both date pickers; each click resets them to today, so a
     * picker always opens on the current date rather than the last one chosen.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Zero means that bound has not been picked yet, which the print button checks before building
     * anything.
     */
    long starttimemilli=0;
    long endtimemilli=0;
    DatabaseHandler db;
    private WebView mWebView;
    /**
     * The HTML that doWebViewPrint loads; the background build replaces it with a complete page
     * just before the print message is sent.
     */
    String htmldata = "<html><body>\n";
    /**
     * Indeterminate "loading" dialog, shown when a build starts and dismissed on every validation
     * failure or after the print job is created.
     */
    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and premium flag are read once here, so the premiumuser value seen by the
        // click handlers is the one stored when the activity was created.
        SharedPreferences sipref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        int selectedtheme = sipref.getInt("theme", R.style.colorTheme2);
        int premiumuser = sipref.getInt("premiumuser", 0);
        // The theme is applied before setContentView so the layout inflates with it, and so the
        // themeBackground attribute resolved below comes from it.
        this.setTheme(selectedtheme);
        setContentView(R.layout.activity_print_diary);
        // Analytics errors are swallowed so the screen still opens if logging fails.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Print Diary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PrintDiary");
            mFirebaseAnalytics.logEvent("Life_Print_Diary", bundle);
        } catch (Exception e) {
        }
        mProgressDialog = new ProgressDialog(this);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's background colour so the progress dialog matches the chosen theme.
        this.getTheme().resolveAttribute(R.attr.themeBackground, typedValue, true);
        int themecolor = typedValue.data;
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(themecolor));
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        db = new DatabaseHandler(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.advanced_print));
        TextView datestart = findViewById(R.id.datestart);
        TextView dateend = findViewById(R.id.dateend);
        Button printbutton = findViewById(R.id.printbutton);

        datestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cal = Calendar.getInstance();
                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(PrintDiary.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // monthOfYear counts from 0, so one is added; for example the third
                            // month arrives as 2 and is written as 3 to match the MM field below.
                            String ls_date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            Date datefor = sdf.parse(ls_date);
                            // Parsing without a time gives local midnight, so the start bound
                            // includes the whole chosen day.
                            starttimemilli = datefor.getTime();
                            sdf = new SimpleDateFormat("dd-MMM-yyyy");
                            String setdate = sdf.format(datefor);
                            datestart.setText(setdate);
                        } catch (Exception e) { }
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        dateend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cal = Calendar.getInstance();
                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(PrintDiary.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            String ls_date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            Date datefor = sdf.parse(ls_date);
                            // endtimemilli is the last millisecond of the chosen end day, so that
                            // day's entries are included.
                            Calendar endday = Calendar.getInstance();
                            endday.setTime(datefor);
                            // Adding one day rolls over month and year ends, so the last day of a
                            // month moves to the first day of the next before one millisecond is
                            // subtracted.
                            endday.add(Calendar.DAY_OF_MONTH, 1);
                            endtimemilli = endday.getTimeInMillis() - 1;
                            sdf = new SimpleDateFormat("dd-MMM-yyyy");
                            String setdate = sdf.format(datefor);
                            dateend.setText(setdate);
                        } catch (Exception e) { }
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        printbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored value of exactly 1 unlocks printing; anything else takes the
                // subscription branch.
                if (premiumuser==1) {
                    mProgressDialog.show();
                    // Builds the HTML on a background thread, then prints on the main thread
                    HandlerThread thread = new HandlerThread("DiaryHandlerThread");
                    thread.start();
                    Looper bgrunner = thread.getLooper();
                    // This handler runs on the background looper; any message it receives starts
                    // the print, and the message content is not read.
                    Handler diaryhandler = new Handler(bgrunner){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // doWebViewPrint itself posts to the main thread, because the WebView
                            // has to be built there.
                            doWebViewPrint();
                        }
                    };
                    // Posting the build to the background handler keeps the database queries and
                    // image encoding off the main thread.
                    diaryhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Zero means a picker was never used; both bounds must be set before
                            // querying.
                            if(starttimemilli==0 || endtimemilli==0)
                            {
                                Toast.makeText(PrintDiary.this, getString(R.string.choose_date_range), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                            }
                            else if(starttimemilli>endtimemilli)
                            {
                                Toast.makeText(PrintDiary.this, getString(R.string.choose_small_start), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                            }
                            else
                            {
                                // Each returned Diary supplies a diary date that is used to fetch
                                // that day's notes, so the page is grouped by day.
                                List<Diary> printdates = db.getPrintableDates(starttimemilli, endtimemilli);
                                if(printdates.size()==0)
                                {
                                    Toast.makeText(PrintDiary.this, getString(R.string.no_entries_in_date), Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                                else
                                {
                                    // Each build fills its own page and hands it over whole, so a
                                    // second tap or a pause cannot mix into it.
                                    String page = "<html><body>\n";
                                    // Days appear in the order getPrintableDates returns them, and
                                    // notes in the order getPrintaDayDiaryNotes returns them.
                                    for (Diary onedaydetail:printdates)
                                    {
                                        // Set after the first note of a day, so the date heading
                                        // is written once per day and not once per note.
                                        int datewritten = 0;
                                        List<Diary> daysdiary = db.getPrintaDayDiaryNotes(onedaydetail.getDiarydate());
                                        for (Diary eachday:daysdiary)
                                        {
                                            Date datefor = new Date(eachday.getCreated());
                                            // The heading's day, month and year come from the
                                            // first note's created time.
                                            if(datewritten==0)
                                            {
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                                                String printdate = sdf.format(datefor);
                                                sdf = new SimpleDateFormat("yyyy");
                                                String printyear = sdf.format(datefor);
                                                page += "\n<h1>\n" +
                                                        "<p style=\"text-align:left;\">"+printdate+"<span style=\"float:right;\">"+printyear+"</span></p>\n" +
                                                        "</h1>\n";
                                                datewritten = 1;
                                            }
                                            List<String> diaryphotos = new ArrayList<>();
                                            String photoshtml = "";
                                            // Null or empty media content leaves the photo list
                                            // empty, so the note prints with no images.
                                            if(!(eachday.getMediacontent()==null || eachday.getMediacontent().equals("")))
                                            {
                                                // Image names are separated by a comma and a space;
                                                // for example "a.jpg, b.jpg" gives two entries, both
                                                // looked up under the images folder of the cache
                                                // directory.
                                                diaryphotos = Arrays.asList(eachday.getMediacontent().split(", "));
                                            }
                                            for (int ph=0;ph<diaryphotos.size();ph++)
                                            {
                                                // From Android 10 the image is decoded and embedded
                                                // in the page as data, so the WebView does not need
                                                // to read the file; older versions link the file URI
                                                // directly.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                                {
                                                    try
                                                    {
                                                        // Any image that fails to decode or compress is
                                                        // skipped, and the rest of the note still prints.
                                                        Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + diaryphotos.get(ph)))));
                                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                        // Re-encoding as JPEG at quality 70 sets the size of
                                                        // each embedded image whatever format the cached
                                                        // file used.
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                                        byte[] byteArrayImage = baos.toByteArray();
                                                        // The Base64 text is prefixed with a JPEG data URI
                                                        // header so it can go straight into an img src
                                                        // attribute.
                                                        String encodedImage = "data:image/jpeg;base64,"+ Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                                                        photoshtml+= "<img src=\""+encodedImage+"\">"+"<br><br>";
                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }

                                                }
                                                else
                                                {
                                                    // Here the page refers to the cached file by its
                                                    // file URI rather than embedding its bytes.
                                                    photoshtml+= "<img src=\""+Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + diaryphotos.get(ph)))+"\">"+"<br><br>";
                                                }
                                            }
                                            // Each note is labelled with its weekday and a 12-hour
                                            // time with an AM/PM marker.
                                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, hh:mm aa");
                                            String printtime = sdf.format(datefor);
                                            // The note text is HTML-escaped so characters such as
                                            // < and & show as text and do not become markup;
                                            // photos follow it, centred.
                                            page += "</h1>\n<h3>\n<p>"+printtime+"</p>\n</h3>\n<p>"+TextUtils.htmlEncode(String.valueOf(eachday.getTextcontent()))+"</p>\n<center>\n<br>"+photoshtml+"</center>\n";
                                        }
                                    }
                                    // The closing tags are added only once the whole page is
                                    // built, and the result replaces htmldata in one assignment.
                                    htmldata = page + "</body></html>";
                                    // Only the fact that a message arrives matters to the handler;
                                    // the string in obj is never read.
                                    Message msg = new Message();
                                    msg.obj = "Diary Handler Message!";
                                    diaryhandler.sendMessage(msg);
                                }
                            }
                            // The message sent above is still handled; then the thread ends.
                            thread.quitSafely();
                        }
                    });
                }
                else
                {
                    // Non-premium users see a message and are taken to SubscriptionsPage instead
                    // of printing.
                    Toast.makeText(PrintDiary.this, getString(R.string.subscribe_to_unlock), Toast.LENGTH_LONG).show();
                    Intent samhome = new Intent(PrintDiary.this, SubscriptionsPage.class);
                    startActivity(samhome);
                }
            }
        });

        final NativeAdView nativeadView2 = findViewById(R.id.nativecontentad2);
        // The ad view stays hidden unless an ad loads, so premium users and failed loads show no
        // empty ad area.
        nativeadView2.setVisibility(View.GONE);
        // Ads are requested only for users whose premium flag is 0.
        if(premiumuser==0) {
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_content));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Show the ad.
                    nativeadView2.setVisibility(View.VISIBLE);
                    populateContentAdView2(nativeAd, nativeadView2);
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }
            }).build();
            // The stored consent choice decides whether the request carries the non-personalized
            // flag.
            int consenttype = sipref.getInt("termsaccept",0);
            if(consenttype!=2) {
                // Create ad request. Any consent other than 2 shows personalized ads
                AdRequest adRequest = new AdRequest.Builder().build();
                // Load the Ads.
                adLoader.loadAd(adRequest);
            }
            else {
                // The "npa" extra set to "1" tells the AdMob adapter to request non-personalized
                // ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adLoader.loadAd(request);
            }
        }
    }

    /**
     * Hands the loaded WebView's content to the system print dialog with default attributes, so
     * paper size and similar options are left to the user there.
     */
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        // The current time in milliseconds is added to the app name so each print job gets its own
        // name.
        String jobName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Called from the background handler once htmldata holds a full page, and hands the printing
     * back to the main thread.
     */
    private void doWebViewPrint() {
        // The WebView must be created and used on the main thread, so the work is posted to the
        // main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh WebView is created for each print job and never attached to the layout.
                WebView webView = new WebView(PrintDiary.this);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView handle any navigation itself instead of
                        // passing it to another app.
                        return false; }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The print adapter is created only after the page has finished loading,
                        // so the printed document contains the whole page.
                        createWebPrintJob(view);
                        mWebView = null;
                        mProgressDialog.dismiss();
                    }
                });
                // No base URL is given, so the page needs no network to render.
                webView.loadDataWithBaseURL(null, htmldata, "text/HTML", "UTF-8", null);
                // The field holds the WebView while its page loads, so it stays reachable until
                // onPageFinished clears it.
                mWebView = webView;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();

        // The toolbar's Up arrow acts like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // htmldata goes back to its opening tags; each print build replaces it with a whole page.
        htmldata = "<html><body>\n";
    }

    /**
     * Binds a loaded native ad's headline, media and call-to-action to the views in adView, then
     * passes the ad to setNativeAd.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        // The media view is registered here and filled by the SDK when setNativeAd runs.
        adView.setMediaView(adView.findViewById(R.id.contentad_image2));
        // The headline and call-to-action views are registered before their text is set, because
        // the lines below read them back through the ad view's getters.
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        nativeAd.getImages();
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
