/*
 * Shows diary images as RecyclerView thumbnails. Each thumbnail comes from the app's cache
 * directory when a file of that name is there; otherwise it is downloaded from Firebase Storage
 * and written back to that cache. Tapping a thumbnail opens a dialog preview that loads the same
 * way and has share and save buttons. Both buttons work only from the cache file and show a wait
 * toast until it exists. Share hands a FileProvider URI to a chooser. Save re-encodes the image as
 * JPEG into Pictures/LifeDiary: by direct file write, media scan and notification below Android
 * 10, and through saveBitmap and MediaStore from 10 on.
 */
package com.melvonex.diarynotes;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each position maps to one name in images. That same name is the cache file name under
 * cacheDir/images and the last segment of the Storage path diary/<uid>/<name>, so all three must
 * stay in step.
 */
public class ImagesReadRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewHolder> {

    /**
     * Held as an Activity rather than a plain Context because the click handlers need its layout
     * inflater, an AlertDialog built on it, and startActivity for the share and view intents.
     */
    private Activity context;
    private RecyclerView recyclerview;
    /**
     * Stored by reference, so getItemCount and onBindViewHolder read the caller's list as it is
     * now; the caller must notify the adapter after changing it.
     */
    private List<String> images;
    DatabaseHandler db;

    public ImagesReadRecyclerViewAdapter(final Activity context, final List<String> data, RecyclerView recycler) {
        this.images = data;
        this.context = context;
        this.recyclerview = recycler;
        db = new DatabaseHandler(context);
    }

    @NonNull
    @Override
    public ImageRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflaterAndroid.inflate(R.layout.image_item, null);
        ImageRecyclerViewHolder imageRecyclerViewHolder = new ImageRecyclerViewHolder(view);
        return imageRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageRecyclerViewHolder holder, int i) {

        final String imagename = images.get(i);

        // The cache path is cacheDir/images/<imagename>, with no per-user folder; for example
        // a.webp is looked for at cacheDir/images/a.webp.
        File imgFile = new File(context.getApplication().getCacheDir() + "/images/" + imagename);
        // Marks the image this row shows now and drops the load of the one before, so a download
        // that ends after a rebind is not drawn here.
        holder.img.setTag(imagename);
        Glide.with(context.getApplicationContext()).clear(holder.img);

        // Existence is the only test here. The writer below gives a file this name only by
        // renaming a finished .part file, so a half-written file is not picked up.
        if (imgFile.exists()) {
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(new File(context.getApplication().getCacheDir(),"/images/" + imagename)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(holder.img);
        } else {
            // The uid is read from the private preferences file pref on every bind that misses the
            // cache.
            SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            String uid = sp.getString("uid", "");
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            StorageReference imagesRef = storageRef.child("diary/" + uid + "/" + imagename);
            // A failure anywhere in this chain leaves the row as cleared above, with no retry. The
            // next bind of this row starts the whole lookup again because no cache file was made.
            imagesRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(final Uri downloadImageUri) {
                    // Glide's disk cache is switched off. The app's own file under
                    // cacheDir/images, written below, is the copy that later binds, the preview,
                    // and the share and save buttons read.
                    Glide.with(context.getApplicationContext())
                            .asBitmap()
                            .load(downloadImageUri)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // Draws only when the view's tag still names this image. The
                                    // cache write below runs either way, so a late download still
                                    // fills the cache for the next bind.
                                    if (imagename.equals(holder.img.getTag()))
                                        holder.img.setImageBitmap(bitmap);

                                    // The cache write runs off the main thread. The bitmap is
                                    // already on screen before the file exists. The file is
                                    // written under a temporary name and renamed when whole.
                                    final ExecutorService executor = Executors.newSingleThreadExecutor();
                                    final Handler handler = new Handler(Looper.getMainLooper());

                                    executor.execute(() -> {
                                        //background thread
                                        try {
                                            File filedir = new File(context.getApplication().getCacheDir(), "images");
                                            // mkdirs is needed before the first write, since
                                            // cacheDir/images may not exist yet. Its result is not
                                            // checked; a missing folder shows up as an exception
                                            // from the stream below.
                                            filedir.mkdirs();
                                            // The cached content is always WEBP, whatever
                                            // extension imagename carries. The share intent's MIME
                                            // type comes from the provider, which goes by the file
                                            // name, not the bytes.
                                            try (FileOutputStream out = new FileOutputStream(filedir + "/" + imagename + ".part")) {
                                                // Quality 99 of 100. The try-with-resources closes
                                                // the stream before the rename below, so the renamed
                                                // file is complete.
                                                bitmap.compress(Bitmap.CompressFormat.WEBP, 99, out);
                                            }
                                            // The rename makes the final name appear in one step.
                                            // If renameTo returns false, the .part file stays and
                                            // no cache file appears, so the image is downloaded
                                            // again on the next bind.
                                            new File(filedir, imagename + ".part").renameTo(new File(filedir, imagename));
                                        } catch (Exception e) {
                                            //save error
                                            new File(context.getApplication().getCacheDir(), "images/" + imagename + ".part").delete();
                                        }
                                        handler.post(() -> {
                                            //ui thread
                                        });
                                    });
                                    // A new single-thread executor per download. Shutting it down
                                    // right after execute still lets the queued write finish, then
                                    // the thread ends, so no pool outlives the image.
                                    executor.shutdown();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
        }

        // Each bind sets a new listener that replaces the one for the row's previous name, so a
        // tap always previews the name bound last.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = context.getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.image_preview, null);
                final Button previewImgSave = dialogView.findViewById(R.id.saveimage);
                final Button previewImgShare = dialogView.findViewById(R.id.shareimage);
                final LinearLayout linHolder = dialogView.findViewById(R.id.linholder);
                final ImageView dialogImgView = dialogView.findViewById(R.id.dialog_imageview);
                // The dialog is cancelable, so back dismisses it as well as the linHolder tap
                // below. show() runs before the window settings because the window is adjusted on
                // the shown dialog.
                final AlertDialog alertDio = new AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setCancelable(true)
                        .show();
                // Dims the screen behind at 0.85 and makes the window background transparent, so
                // only the preview layout's own views are painted over the dimmed screen.
                alertDio.getWindow().setDimAmount(0.85f);
                alertDio.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                File imgFile = new File((context.getApplication().getCacheDir() + "/images/" + imagename));

                // Uses the same cache-or-download rule as the row, but fitCenter so the whole
                // image shows instead of a crop.
                if (imgFile.exists()) {
                    Glide.with(context.getApplicationContext())
                            .load(Uri.fromFile(new File(context.getApplication().getCacheDir(),"/images/" + imagename)))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .fitCenter()
                            .into(dialogImgView);
                } else {
                    SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String uid = sp.getString("uid", "");
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                    StorageReference imagesRef = storageRef.child("diary/" + uid + "/" + imagename);
                    imagesRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri downloadImageUri) {
                            Glide.with(context.getApplicationContext())
                                    .asBitmap()
                                    .load(downloadImageUri)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            // No tag check: this view belongs to this dialog
                                            // alone. If the dialog was closed first, the bitmap
                                            // still goes to the detached view and the cache write
                                            // still runs.
                                            dialogImgView.setImageBitmap(bitmap);

                                            // Same temporary-then-rename cache write as the row,
                                            // so a download started from the preview also gives
                                            // the share and save buttons and later binds their
                                            // file.
                                            final ExecutorService executor = Executors.newSingleThreadExecutor();
                                            final Handler handler = new Handler(Looper.getMainLooper());

                                            executor.execute(() -> {
                                                //background thread
                                                try {
                                                    File filedir = new File(context.getApplication().getCacheDir(), "images");
                                                    filedir.mkdirs();
                                                    try (FileOutputStream out = new FileOutputStream(filedir + "/" + imagename + ".part")) {
                                                        bitmap.compress(Bitmap.CompressFormat.WEBP, 99, out);
                                                    }
                                                    new File(filedir, imagename + ".part").renameTo(new File(filedir, imagename));
                                                } catch (Exception e) {
                                                    //save error
                                                    new File(context.getApplication().getCacheDir(), "images/" + imagename + ".part").delete();
                                                }
                                                handler.post(() -> {
                                                    //ui thread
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
                                public void onFailure(@NonNull Exception exception) {
                                }
                            });
                }

                // Tapping linHolder cancels the dialog, the same as pressing back.
                linHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDio.cancel();
                    }
                });

                dialogImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //nothing happens on picture click
                    }
                });

                previewImgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        File imgFile = new File(context.getApplication().getCacheDir() + "/images/" + imagename);

                        // The cache file doubles as the "download finished" marker: the background
                        // write gives it its name only once it is whole. A zero-length file is
                        // treated as still loading.
                        if (imgFile.exists() && imgFile.length() != 0) {

                            // The authority string must match the provider declared for the app.
                            // getUriForFile throws IllegalArgumentException for a file outside the
                            // paths that provider serves.
                            Uri attachmentUri = FileProvider.getUriForFile(context, "com.melvonex.diarynotes.provider", imgFile);

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                            // Lets the app picked in the chooser read the content URI without
                            // storage permission of its own.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.setDataAndType(attachmentUri, context.getContentResolver().getType(attachmentUri));
                            sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                            // Wrapping in a chooser titled with the send string shows the app list
                            // every time, even when the user has a default share target.
                            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send)));
                        } else {
                            Toast.makeText(context,context.getString(R.string.photo_loading_wait),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                previewImgSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The save runs only when this call returns true, with request code 2. On
                        // false nothing else happens in this click, so the user taps save again
                        // after granting.
                        if (PermissionUtils.requestPermission(context,2, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            File imgFile = new File(context.getApplication().getCacheDir() + "/images/" + imagename);

                            if (imgFile.exists() && imgFile.length() != 0) {
                                // Drops the last four characters and appends jpg, so photo.webp
                                // becomes photo.jpg. A name shorter than four characters makes
                                // substring throw.
                                String name = imagename.substring(0,imagename.length()-4) + "jpg";

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes the cached image back to a full bitmap with default
                                // options so it can be re-encoded as JPEG. On a decode failure
                                // myBitmap is null, and the compress calls below throw into their
                                // catch blocks.
                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                                // The target is Pictures/LifeDiary on shared storage. Each mkdir
                                // creates one level: Pictures first, then LifeDiary inside it.
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                                File dir = new File(path);
                                if (!dir.exists())
                                    dir.mkdir();
                                File life = new File(path + "/LifeDiary");
                                if (!life.exists())
                                    life.mkdir();
                                File file = new File(life, name);
                                // An earlier save of the same image is replaced, so saving twice
                                // leaves one file.
                                if (file.exists())
                                    file.delete();
                                try (FileOutputStream out = new FileOutputStream(file)) {
                                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Below Android 10 this file is the saved copy, so nothing
                                    // was saved; from 10 on, MediaStore below saves it.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(file));
                                    // Asks the media scanner to index the new file so it appears
                                    // in gallery apps.
                                    context.sendBroadcast(intent);
                                    File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/LifeDiary/", name);
                                    Uri uriNew = Uri.fromFile(file);
                                    Intent viewintent = new Intent(Intent.ACTION_VIEW);
                                    viewintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    viewintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    viewintent.setDataAndType(uriNew, "image/*");
                                    try {
                                        // With no viewer installed, the start is skipped without a
                                        // message and the notification is still posted.
                                        context.startActivity(viewintent);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                    // PendingIntent and replaces its data with the latest file, so
                                    // the notification opens the image saved last.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewintent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    // Channel id life_diary. Channels are ignored below Android 8,
                                    // and this branch covers only versions below 7, so no channel
                                    // is created here.
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "life_diary");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        mBuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                                        mBuilder.setColor(context.getResources().getColor(R.color.notificationbackground));
                                    } else
                                        mBuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                                    // The decoded full-size bitmap becomes the notification's
                                    // large icon.
                                    mBuilder.setLargeIcon(myBitmap);
                                    mBuilder.setContentTitle(context.getString(R.string.image_saved))
                                            .setContentIntent(pendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    mBuilder.setAutoCancel(true);
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                                    // Uses id 0 every time, so a new save replaces the earlier
                                    // save notification instead of adding another.
                                    notificationManager.notify(0, mBuilder.build());

                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                                    // Below Android 4.4, a MEDIA_MOUNTED broadcast for the
                                    // Pictures folder makes the system rescan it. This branch
                                    // opens no viewer and posts no notification.
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())));

                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(file));
                                    context.sendBroadcast(intent);
                                    // This branch includes Android 8 and 9, where a notification
                                    // on a channel that does not exist is not shown, so the
                                    // life_diary channel is made first.
                                    createNotificationChannel(context);
                                    File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/LifeDiary/", name);


                                    Intent viewintent = new Intent();
                                    viewintent.setAction(Intent.ACTION_VIEW);

                                    // newFile has the same path as file. No MIME type is set; for
                                    // a content URI the system asks the provider for the type when
                                    // it picks a viewer.
                                    viewintent.setData(FileProvider.getUriForFile(context, "com.melvonex.diarynotes.provider", newFile));
                                    viewintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        context.startActivity(viewintent);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                    // Same reuse of request code 0 and notification id 0 as the
                                    // Android 4.4 to 6 branch.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "life_diary");

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        mBuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                                        mBuilder.setColor(context.getResources().getColor(R.color.notificationbackground));
                                    } else
                                        mBuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);

                                    mBuilder.setLargeIcon(myBitmap);
                                    mBuilder.setContentTitle(context.getString(R.string.image_saved))
                                            .setContentIntent(pendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    mBuilder.setAutoCancel(true);
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                                    notificationManager.notify(0, mBuilder.build());
                                } else {
                                    // Android 10 and above: save through MediaStore
                                    try{
                                        // Any exception from saveBitmap, not only IOException,
                                        // ends in the error toast below instead of the success
                                        // toast.
                                        saveBitmap(context, myBitmap, Bitmap.CompressFormat.JPEG,"image/jpeg", name);
                                        Toast.makeText(context, "Image saved to gallery!", Toast.LENGTH_SHORT).show();
                                    }catch (Exception e){
                                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(context,context.getString(R.string.photo_loading_wait),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per list entry. Duplicate names give duplicate rows that share one cache file
        // and one Storage object.
        return images.size();
    }

    /**
     * Acts only on Android 8 and above, where channels exist. The id life_diary must match the one
     * the notification builders use. Creating a channel whose id already exists does not add a
     * second one, so calling this on every save does no harm.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Life diary";
            String description = "Life diary reminder";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notChannel = new NotificationChannel("life_diary", name, importance);
            notChannel.setDescription(description);
            NotificationManager notManager = context.getSystemService(NotificationManager.class);
            notManager.createNotificationChannel(notChannel);
        }
    }

    /**
     * Inserts a MediaStore image row under Pictures/LifeDiary and streams the compressed bitmap
     * into it. RELATIVE_PATH needs Android 10, which matches the branch its only caller runs in.
     */
    private void saveBitmap(final Context context, final Bitmap bitmap, final Bitmap.CompressFormat format, final String mimeType,
                           final String displayName) throws IOException {

        final String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "LifeDiary";

        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();

        OutputStream stream = null;
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null row URI, a null stream and a false compress each become an IOException, so
            // one catch handles all three.
            uri = resolver.insert(contentUri, contentValues);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            stream = resolver.openOutputStream(uri);

            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }

            // Quality 95, below the 100 used for the direct file write.
            if (bitmap.compress(format, 95, stream) == false) {
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            // uri is still null when insert itself failed, and then there is no row to remove.
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }

            // Rethrown after cleanup so the caller shows the error toast instead of the success
            // one.
            throw e;
        } finally {
            if (stream != null) {
                // Closed in finally on both paths. An IOException from close after a good compress
                // still reaches the caller as a failure.
                stream.close();
            }
        }
    }
}
