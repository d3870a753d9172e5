/*
 * Shows diary photos grouped by date and offers to back up locally cached images that are not yet
 * in Firebase Storage. onCreate applies the saved theme and builds one row per photo date from
 * DatabaseHandler. When there are rows, it lists the files under diary/<uid> asynchronously. Each
 * known image that is missing remotely and has a non-empty cache file is queued in uploadphotolist
 * and counted, and the backup button appears. The backup dialog then calls imageuploader at index
 * 0. That method chains the uploads one at a time through its callbacks and restarts the activity
 * after the last one.
 */
package com.melvonex.diarynotes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoMemories extends AppCompatActivity {
    DatabaseHandler db;
    RecyclerView photolist;
    PhotoMemoriesRecyclerViewAdapter adapter=null;
    private GridLayoutManager layoutManager;
    ImageView landingimage,themeplaceholder,imagebackupbtn;
    TextView landingtext;
    /**
     * One ItemObjectDate per date that has photos; these become the outer list's rows.
     */
    List<Object> allItems=new ArrayList<>();
    String uid;
    /**
     * Cache file names still to upload, walked by imageuploader in index order.
     */
    List<String> uploadphotolist=new ArrayList<>();
    /**
     * Number of names queued in uploadphotolist; the backup dialog shows it, and uploading only
     * starts when it is above zero.
     */
    int pendingcount=0;
    /**
     * Every image name the database knows, split from one string joined with ", ". It stays an
     * empty list when the query returns nothing or throws.
     */
    List<String> listallimages=new ArrayList<>();
    /**
     * Both dialogs are created in the click handlers and dismissed by imageuploader when its chain
     * ends, so imageuploader depends on the backup button having created them first.
     */
    AlertDialog conDialog;
    ProgressDialog uploadprogress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with the chosen
        // style; without a saved value it falls back to colorTheme2.
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        int styleId = prefs.getInt("theme", R.style.colorTheme2);
        int placeholderImage=prefs.getInt("imagetheme",R.drawable.th_boatimage);
        setTheme(styleId);
        setContentView(R.layout.activity_photo_memories);
        // Stays true unless getAllPhotoDates returns at least one entry, and decides between the
        // landing view and the photo list.
        boolean empty=true;
        // Analytics errors are swallowed so logging can never stop the screen from opening.
        try {
            FirebaseAnalytics mFirebaseAnalytics=FirebaseAnalytics.getInstance(PhotoMemories.this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Photo Memories");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PhotoMemories");
            mFirebaseAnalytics.logEvent("Life_Photo_Memories",bundle);}
        catch (Exception e){}
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.photo_memories));
        FloatingActionButton fab;
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createintent=new Intent(PhotoMemories.this,CreateMemory.class);
                startActivity(createintent);
            }
        });
        themeplaceholder=findViewById(R.id.themeplaceholder);
        landingimage=findViewById(R.id.landingimage);
        landingtext=findViewById(R.id.landingtext);
        imagebackupbtn=findViewById(R.id.imagesbackupbtn);
        db = new DatabaseHandler(PhotoMemories.this);
        layoutManager = new GridLayoutManager(PhotoMemories.this,1);
        photolist = findViewById(R.id.photolist);
        photolist.setHasFixedSize(true);
        photolist.setLayoutManager(layoutManager);
        List<Diary> lists=db.getAllPhotoDates();
        for (Diary c : lists) {
            empty=false;
            allItems.add(new ItemObjectDate(c.getDiarydate()));
        }
        // With no photo dates the landing image and text are shown, and no adapter or storage
        // listing is created.
        if (empty){
            landingimage.setVisibility(View.VISIBLE);
            landingtext.setVisibility(View.VISIBLE);
            themeplaceholder.setVisibility(View.INVISIBLE);
            fab.show();
        }
        else{
            themeplaceholder.setVisibility(View.VISIBLE);
            // When no uid is saved, the empty default makes the storage path just "diary/".
            uid=prefs.getString("uid","");
            try{
            // For example, "a.jpg, b.jpg" becomes [a.jpg, b.jpg]; the separator must be exactly a
            // comma followed by a space.
            String images=db.getAllimagesdesc();
            if(images!=null&&!images.equals(""))
                listallimages=Arrays.asList(images.split(", "));}
            catch (Exception e){}
            // Filled later by the storage callback. The same list instance goes to the adapter, so
            // rows see the names once they arrive.
            List<String> firebasefilenames=new ArrayList<>() ;
            try{
                StorageReference inStorageRef = FirebaseStorage.getInstance().getReference().child("diary/"+uid);
                // listAll reports the files directly under the folder; the success callback fills
                // the remote name list and works out which local images are pending.
                inStorageRef.listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        for (StorageReference item : listResult.getItems()) {
                            firebasefilenames.add(item.getName());
                        }
                        // The adapter is assigned further down in onCreate, before this
                        // main-thread callback can run; notifying it redraws rows now that the
                        // remote names are known.
                        adapter.notifyDataSetChanged();
                        try {
                            if(listallimages.size()!=0){
                                for(int i=0;i<listallimages.size();i++){
                                    // A local name is queued only when it is absent remotely and
                                    // the remote folder is not empty, so an empty listing queues
                                    // nothing. Example: remote [a.jpg], local [a.jpg, b.jpg] with
                                    // a non-empty cached b.jpg gives uploadphotolist [b.jpg] and
                                    // pendingcount 1.
                                    if(!firebasefilenames.contains(listallimages.get(i))&&firebasefilenames.size()!=0){
                                        File file = new File(getApplication().getCacheDir(), "images/" +listallimages.get(i) );
                                        // Only cache files that exist and hold bytes can be
                                        // uploaded, so others are left out of the pending count.
                                        if(file.exists()&&file.length()!=0){
                                            uploadphotolist.add(listallimages.get(i));
                                            pendingcount+=1;
                                            imagebackupbtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }}}
                        catch (Exception e){}
                    };}).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });}
            catch (Exception e){}
            // The adapter gets allItems and both name lists by reference, not as snapshots.
            adapter=new PhotoMemoriesRecyclerViewAdapter(PhotoMemories.this,allItems,firebasefilenames,listallimages);
            photolist.setAdapter(adapter);
        }
        // For any of the seven image themes the placeholder shows the saved image, center-cropped;
        // other styles keep the layout's own placeholder.
        if(styleId==R.style.imageTheme1){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme2){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme3){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme4){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme5){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme6){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        if(styleId==R.style.imageTheme7){
            themeplaceholder.setImageResource(placeholderImage);
            themeplaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);}
        // The dialog is built fresh on each tap and shows the current pending count.
        imagebackupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = LayoutInflater.from(PhotoMemories.this).inflate(R.layout.imagebackup_popup,null);
                AlertDialog.Builder builder=new AlertDialog.Builder(PhotoMemories.this).setCancelable(true).setView(v);
                conDialog=builder.create();
                TextView pendingtext=v.findViewById(R.id.pendingtext);
                Button backupbutton=v.findViewById(R.id.backupbutton);
                pendingtext.setText(pendingcount+" "+getString(R.string.pending_backup_dialog));
                conDialog.show();
                backupbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(pendingcount>0){
                            uploadprogress=new ProgressDialog(PhotoMemories.this);
                            TypedValue typedValue = new TypedValue();
                            // The progress dialog background comes from the current theme's
                            // themeBackground attribute, so it matches the chosen style.
                            PhotoMemories.this.getTheme().resolveAttribute(R.attr.themeBackground, typedValue, true);
                            int color = typedValue.data;
                            uploadprogress.getWindow().setBackgroundDrawable(new ColorDrawable(color));
                            uploadprogress.setMessage(getString(R.string.uploading)+"..!");
                            uploadprogress.setIndeterminate(true);
                            // Not cancelable, so the user cannot dismiss it while the upload chain
                            // is running; the chain dismisses it at its end.
                            uploadprogress.setCancelable(false);
                            uploadprogress.show();
                            imageuploader(0);
                        }
                    }
                });
            }
        });
    }
    /**
     * Uploads uploadphotolist[index] to diary/<uid>/<name> and calls itself with index+1 from
     * whichever callback fires, so uploads run strictly one after another. The index must be in
     * range: index 0 is guarded by pendingcount>0, and each later step first checks index+1 <
     * size. With two names, index 0 succeeds and calls index 1. Index 1 finds 2 is not below 2, so
     * it dismisses both dialogs and restarts the activity.
     */
    public void imageuploader(int index){
        StorageReference inStorageRef = FirebaseStorage.getInstance().getReference();
        File file = new File(getApplication().getCacheDir(), "images/" + uploadphotolist.get(index));
        // The file is checked again because it may have left the cache since it was queued; a
        // missing file is skipped.
        if(file.exists()&&file.length()!=0){
            StorageReference photoRef = inStorageRef.child("diary/" + uid + "/" + uploadphotolist.get(index));
            try{
            photoRef.putFile(Uri.fromFile(new File(getApplication().getCacheDir(), "/images/" + uploadphotolist.get(index)))).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // A failed upload does not stop the chain; the next name is tried, and at the
                    // end the activity restarts without the success toast.
                    if (index + 1 < uploadphotolist.size()) {
                        imageuploader(index + 1);
                    } else {
                        uploadprogress.dismiss();
                        conDialog.dismiss();
                        finish();
                        startActivity(getIntent());
                    }
                }
            })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // After a successful upload, the database's cache record for this name
                            // is removed if one exists.
                            if(db.CountCache(uploadphotolist.get(index))!=0){
                                db.DeleteCache(uploadphotolist.get(index));
                            }
                            if (index + 1 < uploadphotolist.size())
                                imageuploader(index + 1);
                            else {
                                Toast.makeText(PhotoMemories.this, getString(R.string.synced_successfully), Toast.LENGTH_SHORT).show();
                                uploadprogress.dismiss();
                                conDialog.dismiss();
                                imagebackupbtn.setVisibility(View.GONE);
                                // Finishing and relaunching with the same intent rebuilds the
                                // screen, so the new remote listing decides what is still pending.
                                finish();
                                startActivity(getIntent());
                            }
                        }
                    });}
            catch (Exception e){
                // If starting the upload throws, the chain stops here and any remaining names are
                // not tried.
                uploadprogress.dismiss();
                conDialog.dismiss();
                Toast.makeText(PhotoMemories.this,getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                finish();
                startActivity(getIntent());
            }
        }else{
            // Skipping a file follows the same rule as a finished upload: move on, or end the
            // chain at the last index.
            if (index + 1 < uploadphotolist.size()) {
                imageuploader(index + 1);
            } else {
                uploadprogress.dismiss();
                conDialog.dismiss();
                finish();
                startActivity(getIntent());
            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
