/*
 * Shows diary notes as cards and turns taps and long presses into note actions. Binding fills each
 * card with the note's date, text and first image. The image comes from the app's cache folder if
 * it is there; otherwise it is downloaded from Firebase Storage, drawn only if the card still
 * shows that image, and saved to the cache. A tap opens the note with a shared-element transition.
 * A long press opens a menu to delete, edit, share or print the note; printing builds HTML, loads
 * it into a WebView and starts the print job when the page finishes. Font size and typeface are
 * read from preferences once, in the constructor.
 */
package com.melvonex.diarynotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiaryContentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds plain Objects, and every element is cast to ItemObjectNotes when it is bound or
     * clicked, so any other element type throws ClassCastException.
     */
    private List<Object> itemData;
    /**
     * Shared by binding and the click listener, which reassigns it from its own position before
     * use, so it holds the item touched last, not a per-row value. The long-press menu keeps its
     * own note, so a rebind while the menu is open cannot change it.
     */
    ItemObjectNotes currentItem;
    private Activity context;
    DatabaseHandler db;
    /**
     * Keeps the print WebView referenced from the start of loading until onPageFinished, which
     * sets it back to null.
     */
    private WebView mWebView;
    /**
     * Set from the saved theme on each long press and read later when the delete dialog is built.
     */
    int themedialog;
    int fontprogress;
    /**
     * Static, so it is shared by every adapter instance and replaced each time the constructor
     * runs.
     */
    private static Typeface typeFace;
    MainActivity mainActivity;

    /**
     * Reads text settings from the "pref" preferences: "font" is a size that defaults to 16, and
     * "fontname" is a font resource id that defaults to lato_regular. With no saved values, note
     * text is 16sp and the date line is 17sp.
     */
    public DiaryContentRecyclerViewAdapter(Activity context, List<Object> itemData, MainActivity mainActivity) {
        this.itemData = itemData;
        this.context = context;
        this.mainActivity = mainActivity;
        db = new DatabaseHandler(context);

        SharedPreferences myPrefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        fontprogress = myPrefs.getInt("font", 16);
        typeFace = ResourcesCompat.getFont(context, myPrefs.getInt("fontname", R.font.lato_regular));
    }


    @Override
    public int getItemCount() {
        return this.itemData.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.diary_item, null);
        RecyclerView.ViewHolder rcv = new DiaryContentRecyclerViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final DiaryContentRecyclerViewHolder holder = (DiaryContentRecyclerViewHolder)holder1;

        this.currentItem = (ItemObjectNotes) itemData.get(position);

        Date d = new Date(currentItem.getCreated());
        // Gives the full weekday, a two-digit day, the short month, a four-digit year and 12-hour
        // time with an AM/PM marker, in the device's default locale and time zone.
        @SuppressLint("SimpleDateFormat")
        DateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");
        final String dateFormatted = formatter.format(d);

        holder.createdat.setText(dateFormatted);
        holder.createdat.setTextSize(fontprogress + 1);
        holder.createdat.setTypeface(typeFace);

        holder.diarynote.setText(currentItem.getTextcontent());
        holder.diarynote.setTextSize((fontprogress));
        holder.diarynote.setTypeface(typeFace);

        // Only the first media entry is shown on the card, and a note with no media hides the
        // image card completely.
        if (currentItem.getMediacontent().size() == 0) {
            holder.cardimg.setVisibility(View.GONE);
        } else {

            final String imagename = currentItem.getMediacontent().get(0);
            holder.cardimg.setVisibility(View.VISIBLE);
            // Marks which image this card shows now and drops the load of the one before, so a
            // download that ends after a rebind is not drawn here.
            holder.imgnote.setTag(imagename);
            Glide.with(context.getApplicationContext()).clear(holder.imgnote);

            // The cache file is looked up under getCacheDir()/images/ by the media entry's exact
            // name, which is the same path the download branch writes to.
            if (new File(context.getApplication().getCacheDir() + "/images/" + imagename).exists()) {
                //load image into imageview
                Glide.with(context.getApplicationContext()).load(Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + imagename)))
                        .transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(holder.imgnote);

            } else {
                // The storage path is diary/<uid>/<image name>, with the uid read from the same
                // preferences.
                String uid = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .getString("uid", "");

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference imgRef = storage.getReference().child("diary/" + uid + "/" + imagename);

                // Resolving the download URL runs asynchronously, and a failure is ignored, so the
                // image view stays cleared.
                imgRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {

                        // The image is requested as a Bitmap so it can be written to the app's own
                        // cache file, and Glide's disk cache is turned off because that file takes
                        // its place.
                        Glide.with(context.getApplicationContext())
                                .asBitmap()
                                .load(uri)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                        if (imagename.equals(holder.imgnote.getTag()))
                                            holder.imgnote.setImageBitmap(bitmap);

                                        // Each downloaded image gets its own single-thread
                                        // executor. shutdown() is called right after the task is
                                        // submitted, so the task still runs and the thread then
                                        // ends.
                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                        Handler handler = new Handler(Looper.getMainLooper());

                                        // cache the downloaded image on a background thread
                                        executor.execute(() -> {
                                            try {
                                                File folder = new File(context.getApplication().getCacheDir(), "images");
                                                folder.mkdirs();

                                                // The file name matches the media entry, so the
                                                // existence check above finds it on the next bind. It
                                                // gets that name only once written whole. A failed
                                                // write is swallowed, and the next bind downloads
                                                // again.
                                                try (FileOutputStream fileOutputStream = new FileOutputStream(folder + "/" + imagename + ".part")) {
                                                    // The file is always written as WEBP at quality 99,
                                                    // whatever the original format was.
                                                    bitmap.compress(Bitmap.CompressFormat.WEBP, 99, fileOutputStream);
                                                }
                                                new File(folder, imagename + ".part").renameTo(new File(folder, imagename));

                                            } catch (Exception ignored) {
                                                new File(context.getApplication().getCacheDir(), "images/" + imagename + ".part").delete();
                                            }
                                            handler.post(() -> {

                                            });
                                        });
                                        executor.shutdown();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }

        // New listeners are made on every bind, each carrying the position and views of this bind.
        holder.diarycard.setOnClickListener(new OnItemClickListener(position, holder.createdat, holder.diarynote));

        holder.diarycard.setOnLongClickListener(new OnItemLongClickListener(position, holder.diarycard));

    }



    /**
     * Remembers the position from bind time and the date and text views, which become shared
     * elements in the transition to the reading screen.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;
        private TextView mtitle, mnote;

        OnItemClickListener(int position, TextView title, TextView note) {
            this.mPosition = position;
            this.mtitle = title;
            this.mnote = note;
        }

        @Override
        public void onClick(View v) {
            currentItem = (ItemObjectNotes) itemData.get(mPosition);

            Intent in = new Intent(context, ReadNote.class);

            Date d = new Date(currentItem.getCreated());

            @SuppressLint("SimpleDateFormat")
            DateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");
            String dateFormatted = formatter.format(d);

            // ReadNote gets the note id, the formatted date as "titlecontent" and the raw note
            // text.
            in.putExtra("id", currentItem.getId());
            in.putExtra("titlecontent", dateFormatted);
            in.putExtra("notecontent", currentItem.getTextcontent());

            // Pairs each view with its own transition name so the date and text animate into the
            // matching views of the opened screen.
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(context, Pair.create((View)mtitle, ViewCompat.getTransitionName(mtitle)),
                            Pair.create((View)mnote, ViewCompat.getTransitionName(mnote)));
            context.startActivity(in, options.toBundle());
        }
    }

    /**
     * Builds a themed popup menu anchored at the right of the card and runs the chosen action for
     * the note at the position captured at bind time.
     */
    private class OnItemLongClickListener implements View.OnLongClickListener {
        private int mPosition;
        private CardView mcardView;


        OnItemLongClickListener(int position, CardView cardView) {
            this.mPosition = position;
            this.mcardView = cardView;
        }

        @Override
        public boolean onLongClick(View v) {
            // This local copy shadows the shared field, so the menu and dialog callbacks act on
            // the note that was long-pressed.
            final ItemObjectNotes currentItem = (ItemObjectNotes) itemData.get(mPosition);

            // The theme defaults to DarkTheme. The popup uses the black style only for DarkTheme
            // and the white style for every other theme.
            int current_theme = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("theme", R.style.DarkTheme);
            int mytheme;

            if (current_theme == R.style.DarkTheme) {
                mytheme = R.style.CustomPopupThemeBlack;
            } else {
                mytheme = R.style.CustomPopupThemeWhite;
            }

            // The white dialog style is used only for colorTheme1 and imageTheme4; all other
            // themes get the black one.
            if (current_theme == R.style.colorTheme1 || current_theme == R.style.imageTheme4) {
                themedialog = R.style.MyAlertDialogThemewhite;
            } else {
                themedialog = R.style.MyAlertDialogThemeblack;
            }

            ContextThemeWrapper ctw = new ContextThemeWrapper(context, mytheme);

            PopupMenu popupMenu;

            // WhiteTheme uses the activity context itself rather than the themed wrapper.
            if (current_theme == R.style.WhiteTheme) {
                popupMenu = new PopupMenu(context, mcardView, Gravity.RIGHT);
            } else {
                popupMenu = new PopupMenu(ctw, mcardView, Gravity.RIGHT);
            }

            popupMenu.getMenuInflater().inflate(R.menu.card_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete:
                            // Delete asks for confirmation first. "No" only closes the dialog, and
                            // "Delete" passes the note id to MainActivity.deleteonclick; this
                            // adapter does not change itemData itself.
                            final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, themedialog))
                                    .setMessage(R.string.sure_to_delete)
                                    .setCancelable(true)
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mainActivity.deleteonclick(currentItem.getId());
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                            // The rounded background is applied to the dialog's window after
                            // show().
                            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shaperoundprimarybck);
                            break;

                        case R.id.edit:
                            Intent in = new Intent(context, CreateMemory.class);
                            in.putExtra("id", currentItem.getId());
                            context.startActivity(in);
                            break;
                        case R.id.share:
                            Date d = new Date(currentItem.getCreated());
                            @SuppressLint("SimpleDateFormat")
                            DateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");
                            // The shared text is the formatted date, a blank line, then the note
                            // text, sent as text/plain through a chooser.
                            String sharecontent = formatter.format(d) + "\n" + "\n" + currentItem.getTextcontent();

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharecontent);
                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
                            break;

                        case R.id.print:
                            doWebViewPrint(currentItem.getId(), currentItem.getTextcontent(), currentItem.getMediacontent());
                            break;
                        default:
                    }
                    // Returns false for every item; the chosen action has already run above.
                    return false;
                }
            });
            popupMenu.show();
            // Returning true consumes the long press, so the card's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Builds a printable HTML page for one note in a new WebView and starts printing once the page
     * has loaded. The creation time is read from the database by id, not from the list item.
     */
    private void doWebViewPrint(int itemId, String noteText, List<String> mediaContent) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load any navigated URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print adapter renders what the WebView has loaded, so the job is created
                // only after the page has finished.
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        long created =  db.getRowCreated(itemId);

        Date d = new Date(created);
        @SuppressLint("SimpleDateFormat")
        DateFormat formatterDate = new SimpleDateFormat("dd MMMM");
        @SuppressLint("SimpleDateFormat")
        DateFormat formatterYear = new SimpleDateFormat("yyyy");
        @SuppressLint("SimpleDateFormat")
        DateFormat formatterTime = new SimpleDateFormat("EEEE, hh:mm aa");
        String dateFormatted = formatterDate.format(d);
        String formattedYear = formatterYear.format(d);
        String formattedTime = formatterTime.format(d);

        String imgString = "";
        String footer = "";

        // Images are added in media-list order, each followed by two line breaks.
        for (int i = 0; i < mediaContent.size(); i++) {

            // On Q and later each cached file is decoded and inlined as base64, and a decode failure
            // silently drops that image. Older versions reference the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // embed the cached image as base64 data
                try {
                    ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(),
                            Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + mediaContent.get(i))));
                    Bitmap bitmap = ImageDecoder.decodeBitmap(source);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

                    imgString += "<img src=\"" + encodedImage + "\"><br><br>";

                } catch (Exception ignored) {

                }
            } else {
                // The file URI points at the same cache path the card reads, so an image that was
                // never downloaded has no file there.
                imgString += "<img src=\"" + Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + mediaContent.get(i))) +
                        "\"><br><br>";
            }
        }

        // The header holds the date on the left with the year floated right, then the time. The
        // note text is HTML-escaped, and String.valueOf turns a null text into the word "null".
        // The <center> opened here is closed in the closing markup below.
        String ht = "<html><body>\n\n"
                + "<h1>\n" + "<p style=\"text-align:left;\">" + dateFormatted +
                "<span style=\"float:right;\">" + formattedYear + "</span></p>\n</h1>\n"
                + "<h3>\n" + "<p>" + formattedTime + "</p>\n</h3>\n"
                + "<p>" + TextUtils.htmlEncode(String.valueOf(noteText)) + "</p>\n" + "<center>\n" +
                "<br>" + imgString;

        // A "premiumuser" value of 0, which is also the default, adds the attribution and purchase
        // footer; any other value leaves the footer empty.
        int premiumuser = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getInt("premiumuser", 0);

        if (premiumuser == 0) {
            footer = "<p>" + context.getString(R.string.generated_by) + " <a href=\"https://play.google.com/store/apps/details?id=com.melvonex.diarynotes\">" +
                    context.getString(R.string.life_personal_diary) + "</a>" + "<br>" + context.getString(R.string.please_purchase_premium) + "</p>";
        }

        String ed = "</center>\n</body></html>";

        final String finalHtml = ht + footer + ed;

        // With a null base URL the page has no origin, so the HTML is loaded exactly as built.
        webView.loadDataWithBaseURL(null, finalHtml, "text/HTML", "UTF-8", null);

        mWebView = webView;
    }

    private void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) context
                .getSystemService(Context.PRINT_SERVICE);

        // The job name is the app name, an underscore, the current time in milliseconds and
        // ".pdf", which keeps names from repeating across prints.
        String jobName = context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf";

        // Default attributes leave paper size and other settings to the system print dialog.
        PrintAttributes attributes = new PrintAttributes.Builder().build();

        // Create a print job with name and adapter instance
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), attributes);

    }

}
