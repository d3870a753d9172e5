/*
 * Shows diary notes from a search result as cards with the formatted creation time, the note text
 * and the first attached image, using a text size and typeface read once from the "pref"
 * preferences. The image comes from a local cache folder when its file exists. Otherwise its
 * download URL is fetched from Firebase Storage, the bitmap is drawn if the row still shows that
 * image, and the bitmap is then written to the cache on a background thread. A tap opens the note
 * reader with a shared-element transition. A long press opens a menu to edit, delete, share as
 * plain text or print, and printing renders an HTML page in an off-screen WebView that goes to the
 * system print service once it has loaded.
 */
package com.melvonex.diarynotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchContentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it is shared by every adapter instance, and each constructor overwrites it with
     * the typeface saved at that moment.
     */
    private static Typeface typeFace;
    /**
     * Typed as Object, but every access casts the entry to ItemObjectNotes, so an entry of any
     * other type throws ClassCastException when it is bound or clicked.
     */
    private List<Object> itemData;
    private Activity context;
    DatabaseHandler db;
    /**
     * Base text size in sp: the note text uses it as is and the date uses it plus two, so the
     * default of 16 gives 16 for the note and 18 for the date.
     */
    int fontprogress;
    /**
     * Item of the row last bound, tapped or long-pressed; each of those paths reassigns it, and
     * the popup menu actions read it after the long press has set it.
     */
    ItemObjectNotes currentItem;

    /**
     * Size and typeface are read only here, so a changed font setting shows once a new adapter is
     * built; with nothing saved, size 16 and lato_regular are used.
     */
    public SearchContentRecyclerViewAdapter(Activity context, List<Object> itemData) {
        this.itemData = itemData;
        this.context = context;
        db = new DatabaseHandler(context);
        SharedPreferences prefs= context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        fontprogress=prefs.getInt("font",16);
        int fontname=prefs.getInt("fontname",R.font.lato_regular);
        typeFace =ResourcesCompat.getFont(context,fontname);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root view's layout_* attributes from the XML are
        // not applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.diary_item, null);
        return new DiaryContentRecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DiaryContentRecyclerViewHolder rcholder=(DiaryContentRecyclerViewHolder)holder;
        currentItem = (ItemObjectNotes) itemData.get(position);
        Date d = new Date(currentItem.getCreated());
        // The pattern gives weekday name, day, short month name, four-digit year and 12-hour time
        // with AM/PM, in the device's default locale.
        String datesubmit = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa").format(d);
        rcholder.createdat.setText(datesubmit);
        rcholder.createdat.setTextSize(fontprogress+2);
        rcholder.createdat.setTypeface(typeFace);
        rcholder.diarynote.setText(currentItem.getTextcontent());
        rcholder.diarynote.setTextSize(fontprogress);
        rcholder.diarynote.setTypeface(typeFace);

        // Only the first media entry is ever shown; a note with no media has its image card hidden
        // so a recycled row does not keep an old picture.
        if (currentItem.getMediacontent().size()== 0) {
            rcholder.cardimg.setVisibility(View.GONE);
        }else{
            final String imageurl= currentItem.getMediacontent().get(0);
            rcholder.cardimg.setVisibility(View.VISIBLE);
            // Marks the image this row shows now and drops the load of the one before, so a
            // download that ends after a rebind is not drawn here.
            rcholder.imgnote.setTag(imageurl);
            Glide.with(context.getApplicationContext()).clear(rcholder.imgnote);
            // The media entry is used directly as the file name under cacheDir/images, which is
            // the same name the download below renames its file to.
            if (new File(context.getApplication().getCacheDir() + "/images/" +imageurl).exists()) {
                Glide.with(context.getApplicationContext()).load(Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + imageurl))).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(rcholder.imgnote);
            }else{
                SharedPreferences prefs= context.getSharedPreferences("pref",Context.MODE_PRIVATE);
                String uid= prefs.getString("uid","");
                StorageReference storageReference= FirebaseStorage.getInstance().getReference();
                storageReference.child("diary/"+ uid+"/" +imageurl).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Glide is told to keep no disk copy, because the app's own cache file
                        // written below serves as the persistent copy.
                        Glide.with(context.getApplicationContext()).asBitmap().load(uri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // If the holder has been rebound to another image by now, the
                                // bitmap is not drawn, but it is still written to the cache.
                                if (imageurl.equals(rcholder.imgnote.getTag()))
                                    rcholder.imgnote.setImageBitmap(resource);
                                // Writing the file would block the UI, so it runs on a background
                                // thread; each download creates its own single-thread executor,
                                // which ends once the write is done.
                                ExecutorService executor= Executors.newSingleThreadExecutor();
                                final Handler handler=new Handler(Looper.getMainLooper());
                                executor.execute(() -> {
                                    //Background work here
                                    try {
                                        File file = new File(context.getApplication().getCacheDir(), "images");
                                        file.mkdirs();
                                        // Written under a temporary name and renamed when
                                        // whole, so the cache check above never finds a part.
                                        try (FileOutputStream os = new FileOutputStream(file + "/" + imageurl + ".part")) {
                                            // The bitmap is saved as WEBP at quality 99, whatever
                                            // format the download had.
                                            resource.compress(Bitmap.CompressFormat.WEBP, 99, os);
                                        }
                                        // Only after this rename does the existence check in
                                        // onBindViewHolder find the file and skip the download.
                                        new File(file, imageurl + ".part").renameTo(new File(file, imageurl));
                                    }catch (Exception e){
                                        // Any failure while writing removes the partial file, so a
                                        // later attempt starts fresh.
                                        new File(context.getApplication().getCacheDir(), "images/" + imageurl + ".part").delete();
                                    }

                                    handler.post(() -> {
                                    });
                                });
                                // shutdown lets the already submitted write run to completion and
                                // then stops the thread.
                                executor.shutdown();

                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // When the URL cannot be fetched, the image view stays cleared and nothing is
                    // retried until the row is bound again.
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                    }
                });
            }
        }
        // Both listeners capture the position at bind time, so they read the item that was at that
        // index when the row was last bound.
        rcholder.diarycard.setOnClickListener(new OnItemClickListener(position,rcholder.createdat,rcholder.diarynote));
        rcholder.diarycard.setOnLongClickListener(new OnItemLongClickListener(position,rcholder.diarycard));
    }

    @Override
    public int getItemCount() {
        return itemData.size();
    }

    private class OnItemLongClickListener implements View.OnLongClickListener{
        private int mPosition;
        private CardView mcardView;

        OnItemLongClickListener(int position, CardView cardView) {
            mPosition = position;
            this.mcardView = cardView;
        }
        @Override
        public boolean onLongClick(View view) {
            currentItem = (ItemObjectNotes) itemData.get(mPosition);
            // With no saved theme, DarkTheme is assumed; only WhiteTheme uses the plain activity
            // context, and every other theme wraps it in the black popup style.
            int mytheme = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("theme", R.style.DarkTheme);
            int popupstyle= (mytheme== R.style.WhiteTheme)?R.style.CustomPopupThemeWhite:R.style.CustomPopupThemeBlack;
            final Context wrapper = new ContextThemeWrapper(context, popupstyle);
            PopupMenu popup;
            if(mytheme== R.style.WhiteTheme){
                popup = new PopupMenu(context, mcardView, Gravity.RIGHT);
            }else{
                popup = new PopupMenu(wrapper, mcardView, Gravity.RIGHT);
            }
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.card_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            Intent intent = new Intent(context, CreateMemory.class);
                            intent.putExtra("id", currentItem.getId());
                            context.startActivity(intent);
                            break;

                        case R.id.delete:
                            // Only the database row is removed and the list held here is not
                            // changed; restarting MainActivity with CLEAR_TOP finishes the
                            // activities above an existing MainActivity instance in the task.
                            db.deleteNote(currentItem.getId());
                            Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            Intent intent2 = new Intent(context, MainActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent2);
                            break;

                        case R.id.share:
                            Date d = new Date(currentItem.getCreated());
                            String dateshare = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa").format(d);
                            // The shared text is the formatted date, a blank line, then the note
                            // text.
                            String mycontent = dateshare + "\n\n" + currentItem.getTextcontent();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, mycontent);
                            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
                            break;

                        case R.id.print:
                            doWebViewPrint(currentItem.getId(),currentItem.getTextcontent(),currentItem.getMediacontent());
                            break;
                    }
                    return false;
                }
            });
            popup.show();
            // Returning true consumes the long press, so the card's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Holds the print WebView between doWebViewPrint and onPageFinished, when it is handed to the
     * print manager and released.
     */
    private WebView mWebView;
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;
        private TextView mtitle;
        private TextView mnote;
        OnItemClickListener(int position, TextView title,TextView note) {
            mPosition = position;
            this.mtitle=title;
            this.mnote=note;
        }

        @Override
        public void onClick(View v) {
            // The item is looked up again by the captured position rather than reusing the item
            // set during binding.
            currentItem = (ItemObjectNotes) itemData.get(mPosition);
            Date d = new Date(currentItem.getCreated());
            String datesubmit = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa").format(d);
            Intent intent = new Intent(context, ReadNote.class);
            intent.putExtra("id", currentItem.getId());
            intent.putExtra("titlecontent", datesubmit);
            intent.putExtra("notecontent", currentItem.getTextcontent());
            // The date and note views are paired with their transition names, so ReadNote can
            // animate its matching views, and it receives the date text and note text as extras.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                    Pair.create(mtitle,ViewCompat.
                            getTransitionName(mtitle)),Pair.create(mnote,
                            ViewCompat.getTransitionName(mnote)));
            context.startActivity(intent, options.toBundle());
        }
    }

    /**
     * Builds an HTML page for one note, with a date header, the escaped text and every attached
     * image, and loads it into a new WebView whose finished load starts the print job.
     */
    private void doWebViewPrint(int row_id,String textcontent,List<String> mediacontent) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any link inside the page itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
                mWebView = null;
            }
        });
        String mdate,myear,mtime;
        // The creation time is read again from the database by row id instead of from the item.
        long datecreated=db.getRowCreated(row_id);
        Date datesys=new Date(datecreated);
        mdate = new SimpleDateFormat("dd MMMM").format(datesys);
        myear = new SimpleDateFormat("yyyy").format(datesys);
        mtime = new SimpleDateFormat("EEEE, hh:mm aa").format(datesys);
        String imagecontent="";
        // Each media name becomes an img tag pointing at its file in the cache folder, so only
        // images already cached can appear in the printout.
        for (int i=0;i<mediacontent.size();i++) {
            imagecontent=imagecontent+"<img src=\""+ Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + mediacontent.get(i)))+"\"><br><br>";
        }
        // The note text is HTML-escaped, while the date parts come straight from the formatters;
        // the footer is added only when the "premiumuser" preference is 0, which is also its
        // default.
        webView.loadDataWithBaseURL(null,"<html><body>\n" + "\n" +
                "<h1>\n" +
                "<p style=\"text-align:left;\">"+ mdate +"<span style=\"float:right;\">"+ myear +"</span></p>\n" +
                "</h1>\n" +
                "<h3>\n" +
                "<p>"+ mtime +"</p>\n" +
                "</h3>\n" +
                "<p>"+ TextUtils.htmlEncode(String.valueOf(textcontent)) +"</p>\n" +
                "<center>\n" +
                "<br>"+ imagecontent + ((context.getSharedPreferences("pref",0).getInt("premiumuser",0)==0)?"<p>Generated by <a href=\"https://play.google.com/store/apps/details?id=com.melvonex.diarynotes\">Life Personal Diary</a><br>Please purchase Premium version to remove this.</p>":"") +
                "</center>\n" +
                "</body></html>","text/HTML","UTF-8",null);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }

    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context
                .getSystemService(Context.PRINT_SERVICE);

        // The job name is the app name, an underscore, the current time in milliseconds and
        // ".pdf".
        String jobName = context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }
}
