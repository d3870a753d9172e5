/*
 * Lets the user write a new diary entry or edit a stored one, with text and a horizontal strip of
 * attached photos. When editing, the row's created time, text and media string are loaded once in
 * onCreate. The media names go into both savedphotos (what the row holds) and photos (what the
 * screen shows). Picking and removing change only photos and the WEBP files under cacheDir/images.
 * save() compares the two lists to queue new names for upload (addcache) and, on edits, dropped
 * names for remote deletion. It then writes the row and returns to MainActivity.
 */
package com.melvonex.diarynotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Writes a new entry, or edits the one whose row id comes as int extra "id". Photos picked from
 * the gallery are kept as WEBP files in cacheDir/images and queued for upload with addcache.
 */
public class CreateMemory extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the gallery chooser; onActivityResult
     * ignores any result that does not carry it back.
     */
    static final int PICK_IMAGE = 21;

    DatabaseHandler db;
    EditText notetext;
    int id;
    /**
     * Set from the presence of the "id" extra, not its value, so an intent carrying id 0 still
     * opens in edit mode.
     */
    boolean editing;
    /**
     * Epoch milliseconds: read from the row when editing and taken from the clock for a new entry.
     * It supplies both the shown date and the date strings written by save(), so editing never
     * moves an entry to another day.
     */
    long created;
    /**
     * Names currently attached, in strip order; this list is what the adapter binds and what
     * save() writes.
     */
    List<String> photos = new ArrayList<>();
    /**
     * Names the stored row already held when the screen opened; it stays fixed so save() and
     * removePhoto can tell new photos from saved ones.
     */
    List<String> savedphotos = new ArrayList<>();
    RecyclerView.Adapter<ImageRecyclerViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        setTheme(settings.getInt("theme", R.style.colorTheme2));
        setContentView(R.layout.activity_create_memory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DatabaseHandler(this);
        notetext = findViewById(R.id.notetext);
        TextView datetext = findViewById(R.id.datetext);

        // The font is stored as a resource id and the size as a plain int (setTextSize takes sp),
        // defaulting to lato_regular at 16.
        Typeface font = ResourcesCompat.getFont(this, settings.getInt("fontname", R.font.lato_regular));
        notetext.setTypeface(font);
        notetext.setTextSize(settings.getInt("font", 16));

        editing = getIntent().hasExtra("id");
        if (editing) {
            id = getIntent().getIntExtra("id", 0);
            created = db.getRowCreated(id);
            notetext.setText(db.getRowContent(id));
            String media = db.getmediacontent(id);
            if (media != null && !media.equals("")) {
                // Media is stored as names each followed by ", ", e.g. "IMG_1.webp, IMG_2.webp, ".
                // split drops the trailing empty piece, giving exactly the two names.
                savedphotos.addAll(Arrays.asList(media.split(", ")));
                // photos starts as a copy of the saved names, so save() finds nothing to queue or
                // delete unless the user changes the strip.
                photos.addAll(savedphotos);
            }
        } else {
            created = System.currentTimeMillis();
        }
        // "hh" with "aa" gives 12-hour time with an AM/PM marker in the device's default locale.
        datetext.setText(new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm aa").format(new Date(created)));

        RecyclerView images = findViewById(R.id.images);
        images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecyclerView.Adapter<ImageRecyclerViewHolder>() {
            @NonNull
            @Override
            public ImageRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ImageRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_image_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ImageRecyclerViewHolder holder, int position) {
                final String name = photos.get(position);
                Glide.with(CreateMemory.this).load(Uri.fromFile(imageFile(name))).centerCrop().into(holder.img);
                // Holders are reused, so the listener is set again on every bind. It captures the
                // name rather than the position, so a later shift of items still removes the right
                // photo.
                holder.itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePhoto(name);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        };
        images.setAdapter(adapter);

        Button addphoto = findViewById(R.id.addphoto);
        addphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, getString(R.string.select_photo)), PICK_IMAGE);
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    File imageFile(String name) {
        // Add, remove and the adapter all resolve a name through here, so every photo file lives
        // under the "images" folder of the cache dir.
        return new File(getCacheDir(), "images/" + name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri leaves the list and the files untouched.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The name is unique per device and time; the storage path diary/<uid>/<name> relies on it.
        String name = "IMG_" + System.currentTimeMillis() + "_" + photos.size() + ".webp";
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // If the stream cannot be decoded, decodeStream returns null and the compress call
            // then throws, which ends in the catch and its toast.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            File file = imageFile(name);
            // Creates cacheDir/images on the first pick; FileOutputStream would fail without it.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            // The name is added only after the file is written, so a failed pick leaves photos
            // unchanged.
            photos.add(name);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    void removePhoto(String name) {
        // Removes the first matching name; names are unique per pick, so that is the only one.
        photos.remove(name);
        // A photo that was never saved with the entry has no other use, so its file goes now.
        if (!savedphotos.contains(name)) {
            // Saved photos keep their file here; leaving without saving therefore leaves the
            // stored entry's photos intact.
            imageFile(name).delete();
        }
        adapter.notifyDataSetChanged();
    }

    void save() {
        String text = notetext.getText().toString();
        // Whitespace-only text counts as empty; an entry with photos but no text is still
        // accepted.
        if (text.trim().isEmpty() && photos.isEmpty()) {
            Toast.makeText(this, getString(R.string.write_something), Toast.LENGTH_SHORT).show();
            return;
        }
        Date date = new Date(created);
        // Both strings are formatted from created, not the current time, so an edited entry keeps
        // its original day and time.
        String diarydate = new SimpleDateFormat("dd-MMM-yyyy").format(date);
        String diarytime = new SimpleDateFormat("hh:mm aa").format(date);
        StringBuilder media = new StringBuilder();
        for (String name : photos) {
            // Rebuilds the ", "-terminated form that onCreate splits, e.g. two photos give
            // "IMG_a.webp, IMG_b.webp, ".
            media.append(name).append(", ");
            if (!savedphotos.contains(name)) {
                // Only names added in this session are queued for upload; saved ones were queued
                // when their entry was first saved.
                db.addcache(name);
            }
        }
        if (editing) {
            for (String name : savedphotos) {
                // A saved name the user removed is taken off the upload queue and queued for
                // remote deletion.
                if (!photos.contains(name)) {
                    db.DeleteCache(name);
                    db.adddeleted(name);
                }
            }
            db.updatecontent(created, diarytime, diarydate, text, media.toString(), id);
            // Marks the entry, by its created key, as edited so a later sync can upload the new
            // content.
            db.addpendingedit(created);
        } else {
            db.addcontent(created, diarytime, diarydate, text, media.toString());
        }

        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        // Stores the entry's day in the same dd-MMM-yyyy form used for the row; commit writes
        // synchronously, so the value is in place before MainActivity starts.
        editor.putString("diarydateselected", diarydate);
        editor.commit();
        Toast.makeText(this, getString(R.string.entry_saved), Toast.LENGTH_SHORT).show();

        Intent home = new Intent(CreateMemory.this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and removes this screen from above
        // it.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back and does not save.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
