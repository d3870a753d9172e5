/*
 * Shows a grid of diary photos, named by file, and one reusable full-screen preview dialog for
 * them. Each cell, and the preview, loads a copy from the app cache folder images/<name>. When
 * that copy is missing, it asks Firebase Storage for diary/<uid>/<name>, draws the downloaded
 * bitmap and writes it back to the cache on a background thread. Share, save to gallery and backup
 * upload all read that cached copy, so they only work after it is written. firebasefilenames is
 * shared state holding the names known to be backed up: an empty list hides every backup
 * indicator, and a successful upload adds to it and rebinds the grid.
 */
package com.melvonex.diarynotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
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
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter whose items are photo file names. The same name is the cache file name, the storage
 * object name and the key passed to the journal lookup.
 */
public class PhotoMemoryItemRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewHolderPhotoMemory> {

    /**
     * Names shown in the grid, one cell each; getItemCount returns its size.
     */
    private List<String> images;
    /**
     * Names already present in remote storage. The upload success handler appends to it, and the
     * grid and dialog compare each name against it to pick their backup icons.
     */
    private List<String> firebasefilenames;
    /**
     * Needs to be an Activity, because the constructor calls getLayoutInflater and the handlers
     * start activities and show dialogs from it.
     */
    private Activity context;
    DatabaseHandler db;
    ImageButton backupstatus;
    /**
     * Ordering used by the preview's previous and next buttons. Positions are found with indexOf,
     * so a name listed twice resolves to its first position.
     */
    List<String> listallimages;
    ImageView dialog_imageview;
    Button saveimage, shareimage, journal;
    LinearLayout linholder;
    ImageView nextbutton,previousbutton;
    LayoutInflater inflater;
    /**
     * The preview layout is inflated once, and every call to photopreview rebinds these same
     * views, so each call must reset the image, tag, buttons and listeners it uses.
     */
    View layout;
    AlertDialog alertDio;

    /**
     * Builds the single preview dialog up front around the inflated photo_preview layout. Later
     * previews only change its contents and show it again.
     */
    public PhotoMemoryItemRecyclerViewAdapter(Activity context, List<String> images, List<String> firebasefilenames,List<String> listallimages) {
        this.images = images;
        this.context = context;
        this.firebasefilenames = firebasefilenames;
        this.listallimages = listallimages;
        db = new DatabaseHandler(context);
        inflater = context.getLayoutInflater();
        layout = inflater.inflate(R.layout.photo_preview, null);
        dialog_imageview = layout.findViewById(R.id.dialog_imageview);
        saveimage = layout.findViewById(R.id.saveimage);
        shareimage = layout.findViewById(R.id.shareimage);
        journal = layout.findViewById(R.id.readjournal);
        backupstatus = layout.findViewById(R.id.backupstatus);
        linholder = layout.findViewById(R.id.linholder);
        nextbutton = layout.findViewById(R.id.nextbutton);
        previousbutton = layout.findViewById(R.id.previousbutton);
        alertDio = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(true)
                .create();
    }
    public ImageRecyclerViewHolderPhotoMemory onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        // Inflated with no parent, so the RecyclerView applies its own default layout parameters
        // to the cell root.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.photo_item, null);

        return new ImageRecyclerViewHolderPhotoMemory(v);
    }

    @Override
    public void onBindViewHolder(ImageRecyclerViewHolderPhotoMemory holder, int position) {
        // The name at this position selects both the cache file and the remote object.
        final String imageurl = images.get(position);
        // Shows the cloud-off indicator only when the name is missing from a non-empty remote
        // list. Otherwise the indicator is empty, as the layout sets it.
        if(!firebasefilenames.contains(imageurl) && firebasefilenames.size() != 0){
            holder.indicator.setImageResource(R.drawable.ic_baseline_cloud_off_24);
        } else {
            holder.indicator.setImageDrawable(null);
        }
        // Marks the photo this cell shows now and drops the load of the one before, so a
        // download that ends after a rebind is not drawn here.
        holder.img.setTag(imageurl);
        Glide.with(context.getApplicationContext()).clear(holder.img);
        //for caching images
        if (new File(context.getApplication().getCacheDir()+"/images/" + imageurl).exists()) {

            // Cache hit: loads the local file with a cross-fade and centre crop and makes no
            // network call. For a name such as a.png it reads <cacheDir>/images/a.png.
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + imageurl)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(holder.img);

        }
else {
            // Cache miss: the remote path is built from the uid saved in the "pref" preferences,
            // giving diary/<uid>/<name>.
            SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            final String uid = sp.getString("uid", "");
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            StorageReference ref = storageReference.child("diary/" + uid + "/" + imageurl);
            // The download URL is resolved asynchronously. The failure listener does nothing, so
            // the cell stays empty and the next bind of this name tries again.
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // Loads into a plain bitmap target with Glide's disk cache off, since the app
                    // writes its own copy below and needs the Bitmap itself to compress it.
                    Glide.with(context.getApplicationContext())
                            .asBitmap().load(uri)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new CustomTarget<Bitmap>() {
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    // If the holder was rebound to another name while this
                                    // download ran, the bitmap is not drawn, but it is still
                                    // written to the cache for that name.
                                    if (imageurl.equals(holder.img.getTag()))
                                        holder.img.setImageBitmap(bitmap);

                                    // A fresh single-thread executor is made for each download.
                                    // shutdown after submitting lets the queued write finish and
                                    // then ends the thread.
                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // Compresses and writes on a background thread so disk I/O
                                    // stays off the main thread. The file is written under a
                                    // temporary name and renamed when whole; on any exception
                                    // no file results, and the next bind downloads again.
                                    executor.execute(() -> {
                                        try {
                                            File cacheDir = new File(context.getApplication().getCacheDir(), "images");
                                            cacheDir.mkdirs();
                                            try (FileOutputStream fos = new FileOutputStream(cacheDir + "/" + imageurl + ".part")) {

                                                // The copy is WEBP at quality 99 but keeps the
                                                // original name, so a file named x.jpg in the cache
                                                // holds WEBP data. The save handler decodes it with
                                                // BitmapFactory, so the format inside does not
                                                // matter there.
                                                bitmap.compress(Bitmap.CompressFormat.WEBP, 99, fos);
                                            }
                                            new File(cacheDir, imageurl + ".part").renameTo(new File(cacheDir, imageurl));
                                        } catch (Exception e) {
                                            new File(context.getApplication().getCacheDir(), "images/" + imageurl + ".part").delete();
                                        }
                                        handler.post(() -> {

                                        });
                                    });
                                    executor.shutdown();
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }


        // The listener is set again on every bind so it captures the name this cell now shows.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photopreview(imageurl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    // Create channel under Android Notification settings
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id life_diary is the one passed to NotificationCompat.Builder in the
                // save handler. Creating a channel whose id already exists only updates its name
                // and description.
                CharSequence name = "Life diary";
                String description = "Life diary reminder";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("life_diary", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
    }

    /**
     * Saves a bitmap through MediaStore into Pictures/LifeDiary under displayName. It creates the
     * record first, then writes the compressed image into that record's stream. Any IOException
     * removes the half-made record and is rethrown to the caller, and the stream is closed in
     * every case. It needs API 29 because of the RELATIVE_PATH column.
     */
    @SuppressLint("Recycle")
    @RequiresApi(Build.VERSION_CODES.Q)
    private void saveBitmap(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Bitmap.CompressFormat format,
                            @NonNull String mimeType, @NonNull String displayName) throws IOException {
        // Relative path such as Pictures/LifeDiary; MediaStore creates the folder if needed.
        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "LifeDiary";

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // insert returns null when no record could be made, which is turned into an
            // IOException so the cleanup and rethrow path runs.
            uri = resolver.insert(contentUri, values);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }


            stream = resolver.openOutputStream(uri);

            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }

            // compress returns false when encoding fails. This throws so the empty record is
            // deleted rather than left in the gallery.
            if (!bitmap.compress(format, 95, stream)) {
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }
            // Rethrown after cleanup so the save handler can show its error toast.
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
    /**
     * Fills the shared dialog for one name and shows it. It recomputes the navigation buttons, the
     * backup icon and the image source, then replaces every click listener so each one captures
     * this name and its index. Next and previous call this method again with the neighbouring
     * name.
     */
    public void photopreview(String imageurl){
        // Clears the earlier photo first, because the same ImageView served the last preview.
        dialog_imageview.setImageDrawable(null);
        // Marks the photo the dialog shows now and drops the earlier load, so it is not drawn
        // over this one.
        dialog_imageview.setTag(imageurl);
        Glide.with(context.getApplicationContext()).clear(dialog_imageview);
        // The index decides which navigation buttons start visible. In a list of three, index 0
        // hides previous, index 2 hides next, and index 1 shows both.
        int currentindex = listallimages.indexOf(imageurl);
        if(currentindex == 0) {
            previousbutton.setVisibility(View.GONE);
        }
        else {
            previousbutton.setVisibility(View.VISIBLE);
        }
        if(currentindex == listallimages.size()-1) {
            nextbutton.setVisibility(View.GONE);
        }
        else {
            nextbutton.setVisibility(View.VISIBLE);
        }
        // Upload icon when the name is not backed up, done icon when it is. When the remote list
        // is empty neither branch runs, so the icon keeps its state from the layout or from the
        // last preview.
        if(!firebasefilenames.contains(imageurl) && firebasefilenames.size() != 0){
            backupstatus.setImageResource(R.drawable.ic_baseline_cloud_upload_24);
            backupstatus.setVisibility(View.VISIBLE);
        }

        else if (firebasefilenames.size() != 0){
            backupstatus.setImageResource(R.drawable.ic_baseline_cloud_done_24);
            backupstatus.setVisibility(View.VISIBLE);
        }

        // Dim amount and transparent background are applied to the dialog window on each show.
        alertDio.show();
        alertDio.getWindow().setDimAmount(0.85f);
        alertDio.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //for caching images

        if (new File(context.getApplication().getCacheDir()+"/images/" + imageurl).exists()) {


            // Uses fitCenter here, unlike centerCrop in the grid, so the whole photo fits the
            // dialog.
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + imageurl)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .fitCenter()
                    .into(dialog_imageview);

        }
        else {
            // Same remote fetch as in the grid. Writing the cache copy here is what enables share,
            // save and upload for a photo first opened before its cell cached it.
            SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            final String uid = sp.getString("uid", "");
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            StorageReference ref = storageReference.child("diary/" + uid + "/" + imageurl);
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    Glide.with(context.getApplicationContext())
                            .asBitmap().load(uri)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new CustomTarget<Bitmap>() {
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    // Compared with the dialog's current tag, so a download that
                                    // finishes after the user has stepped to another photo is not
                                    // drawn over it.
                                    if (imageurl.equals(dialog_imageview.getTag()))
                                        dialog_imageview.setImageBitmap(bitmap);
                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    executor.execute(() -> {
                                        try {
                                            File cacheDir = new File(context.getApplication().getCacheDir(), "images");
                                            cacheDir.mkdirs();
                                            try (FileOutputStream fos = new FileOutputStream(cacheDir + "/" + imageurl + ".part")) {

                                                bitmap.compress(Bitmap.CompressFormat.WEBP, 99, fos);
                                            }
                                            new File(cacheDir, imageurl + ".part").renameTo(new File(cacheDir, imageurl));
                                        } catch (Exception e) {
                                            new File(context.getApplication().getCacheDir(), "images/" + imageurl + ".part").delete();
                                        }
                                        handler.post(() -> {

                                        });
                                    });
                                    executor.shutdown();
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }
        // Tapping the area around the photo closes the dialog.
        linholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDio.cancel();
            }
        });

        // Tapping the photo toggles the navigation buttons. A hidden button comes back only if
        // there is a photo in that direction, so at index 0 previous stays hidden.
        dialog_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nextbutton.getVisibility() == View.VISIBLE){

                    nextbutton.setVisibility(View.GONE);
                }
                else if (currentindex != listallimages.size()-1){

                    nextbutton.setVisibility(View.VISIBLE);
                }
                if(previousbutton.getVisibility() == View.VISIBLE){

                    previousbutton.setVisibility(View.GONE);
                }
                else if (currentindex != 0){
                    previousbutton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Moves to the following name by calling photopreview again, which rebinds every listener
        // for the new photo.
        nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentindex < listallimages.size()-1){

                    photopreview(listallimages.get(listallimages.indexOf(imageurl)+1));
                }

            }
        });
        // Moves to the preceding name in the same way; it is skipped on the first photo.
        previousbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentindex != 0){

                    photopreview(listallimages.get(listallimages.indexOf(imageurl)-1));
                }

            }
        });
         // Looks up the journal entry for this photo and opens ReadNote with its id, text and a
         // title. The title format gives the weekday, day, short month, year and 12-hour time with
         // an AM/PM marker.
         journal.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 List<Diary> singlenote = db.getJournalDetails(imageurl);
                 Date date_time = new Date(singlenote.get(0).getCreated());
                 SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa");
                 String titlecontent = sdf.format(date_time);
                 Intent intent=new Intent(context, ReadNote.class);
                 intent.putExtra("id",singlenote.get(0).getID());
                 intent.putExtra("titlecontent",titlecontent);
                 intent.putExtra("notecontent",singlenote.get(0).getTextcontent());

                 context.startActivity(intent);
             }
         });
         // Sharing needs the cached copy. The FileProvider content URI, together with the
         // read-grant flag, lets the receiving app open a file inside the app's private cache.
         shareimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sharefile = new File(context.getApplication().getCacheDir() + "/images/" + imageurl);
                if (sharefile.exists()) {
                    Uri sharefileuri = FileProvider.getUriForFile(context, "com.melvonex.diarynotes.provider", sharefile);
                    Intent shareintent = new Intent();
                    shareintent.setAction(Intent.ACTION_SEND);
                    shareintent.putExtra(Intent.EXTRA_TEXT, "");
                    // Temp permission for receiving app to read this file
                    shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The MIME type comes from the provider, which bases it on the file name's
                    // extension.
                    shareintent.setDataAndType(sharefileuri, context.getContentResolver().getType(sharefileuri));
                    shareintent.putExtra(Intent.EXTRA_STREAM, sharefileuri);
                    context.startActivity(Intent.createChooser(shareintent, context.getString(R.string.send)));
                }

                else
                {
                    // No cached copy yet means the download is still running or failed, so the
                    // user is asked to wait.
                    Toast.makeText(context, context.getString(R.string.photo_loading_wait), Toast.LENGTH_SHORT).show();
                }

            }

        });

        // Uploads only when the name is not yet backed up and the remote list is non-empty. The
        // source must be a non-empty cached copy; otherwise a sync-failed toast is shown.
        backupstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!firebasefilenames.contains(imageurl) && firebasefilenames.size() != 0){
                    SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    final String uid = sp.getString("uid", "");
                    final StorageReference storageReference = FirebaseStorage.getInstance().getReference();
                    File file = new File(context.getApplication().getCacheDir(), "images/"+imageurl);
                    if(file.exists() && file.length() != 0){

                        // Progress dialog tinted from the theme's themeBackground attribute. It
                        // cannot be cancelled, so it stays until the success or failure listener
                        // dismisses it.
                        ProgressDialog uploadprogress = new ProgressDialog(context);
                        TypedValue typedValue = new TypedValue();
                        context.getTheme().resolveAttribute(R.attr.themeBackground, typedValue, true);
                        @ColorInt int color = typedValue.data;
                        uploadprogress.getWindow().setBackgroundDrawable(new ColorDrawable(color));
                        uploadprogress.setMessage(context.getString(R.string.uploading)+"..!");
                        uploadprogress.setIndeterminate(true);
                        uploadprogress.setCancelable(false);
                        uploadprogress.show();
                        final StorageReference ref = storageReference.child("diary/" + uid + "/" + imageurl);


                        try {
                            // Uploads the cached WEBP copy to the same path the loaders read,
                            // diary/<uid>/<name>.
                            UploadTask uploadTask = ref.putFile(Uri.fromFile(new File(context.getApplication().getCacheDir(), "/images/" + imageurl)));
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    uploadprogress.dismiss();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    //delete deletion cache
                                    if (db.CountCache(imageurl) != 0){
                                        db.DeleteCache(imageurl);
                                    }

                                    // Marks the dialog and the grid as backed up, and records the
                                    // name so a reopened preview shows it done.
                                    firebasefilenames.add(imageurl);
                                    notifyDataSetChanged();
                                    backupstatus.setImageResource(R.drawable.ic_baseline_cloud_done_24);
                                    Toast.makeText(context, context.getString(R.string.image_safe_dialog), Toast.LENGTH_SHORT).show();
                                    uploadprogress.dismiss();
                                }
                            });
                        }
                        catch (Exception e){
                            uploadprogress.dismiss();
                            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                    }
                    else{
                        Toast.makeText(context, context.getString(R.string.sync_failed_dialog), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (firebasefilenames.size() != 0)
                {
                    // The photo is already backed up, so the user is only told so.
                    Toast.makeText(context, context.getString(R.string.image_safe_dialog), Toast.LENGTH_SHORT).show();
                }

            }
        });

        saveimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when requestPermission returns true, using request code 2.
                if (PermissionUtils.requestPermission(
                        context, 2,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    File file = new File(context.getApplication().getCacheDir(), "images/"+imageurl);
                    if(file.exists() && file.length() != 0){
                        // Replaces the last four characters with jpg, matching the JPEG written
                        // below. For example, abc.png becomes abc.jpg, and abc.webp becomes
                        // abc..jpg.
                        String imagename = imageurl.substring(0, imageurl.length() - 4) + "jpg";
                        BitmapFactory.Options options;

                        options = new BitmapFactory.Options();
                        // Decodes the cached file whatever format it holds, giving a Bitmap to
                        // re-encode as JPEG.
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                        String path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).toString();
                        File exfile = new File(path);
                        exfile.mkdir();
                        exfile = new File(path + "/LifeDiary");
                        exfile.mkdir();
                        // Any earlier save with the same name is deleted first, so the new JPEG
                        // replaces it.
                        File imageFile = new File(exfile, imagename);
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }

                        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                            outputStream.flush();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // Below Android 10 this file is the saved copy, so nothing was
                            // saved; from 10 on, MediaStore below saves it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // From KitKat up to but not including N: asks the media scanner to index
                        // the file, opens it with a file URI and posts a notification. No channel
                        // is created here because these versions have no notification channels.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                            File savedfile = new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES) + "/LifeDiary/", imagename);
                            Uri uri = Uri.fromFile(imageFile);

                            Intent viewintent = new Intent(Intent.ACTION_VIEW);

                            viewintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            viewintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            viewintent.setDataAndType(uri, "image/*");
                            try {
                                context.startActivity(viewintent);
                            } catch (ActivityNotFoundException ignored) {

                            }

                            // Request code and notification id are both 0, so each save replaces
                            // the previous pending intent extras and notification.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, viewintent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "life_diary");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                                builder.setColor(context.getResources().getColor(R.color.notificationbackground));
                            } else {
                                builder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                            }
                            builder.setLargeIcon(bmp);
                            builder.setContentTitle(context.getString(R.string.image_saved))
                                    .setContentIntent(contentIntent)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                            builder.setAutoCancel(true);
                            NotificationManagerCompat mNotificationMgr = NotificationManagerCompat.from(context);
                            mNotificationMgr.notify(0, builder.build());
                        }
                        else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // Below KitKat, a media-mounted broadcast on the Pictures folder
                            // triggers a rescan that includes the new file.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())));
                        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                            createNotificationChannel(context);
                            File savedfile = new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES) + "/LifeDiary/", imagename);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(FileProvider.getUriForFile(context, "com.melvonex.diarynotes.provider", savedfile));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                            // Same notification as the earlier branch, opening the FileProvider
                            // URI when tapped.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder =  new NotificationCompat.Builder(context, "life_diary");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                                builder.setColor(context.getResources().getColor(R.color.notificationbackground));
                            } else {
                                builder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                            }
                            builder.setLargeIcon(bmp);
                            builder.setContentTitle(context.getString(R.string.image_saved))
                                    .setContentIntent(contentIntent)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                            builder.setAutoCancel(true);
                            NotificationManagerCompat mNotificationMgr = NotificationManagerCompat.from(context);
                            mNotificationMgr.notify(0, builder.build());
                        }
                        else {
                            try
                            {
                                // On API 29+ the JPEG is written through MediaStore. The toast
                                // says whether it was saved.
                                saveBitmap(context, bmp, Bitmap.CompressFormat.JPEG, "image/jpeg", imagename);
                                Toast.makeText(context, context.getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                    else {

                        // Without a cached copy there is nothing to save yet.
                        Toast.makeText(context, context.getString(R.string.photo_loading_wait), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

    }
}
