/*
 * Binds one row per photo date: a formatted date heading over a nested grid of that date's photos.
 * Each bind looks up the diary entries for the row's date and splits their media strings into file
 * names. It passes those names, along with the shared remote and local name lists, to a new
 * PhotoMemoryItemRecyclerViewAdapter. Font face and size are read from preferences once, in the
 * constructor.
 */
package com.melvonex.diarynotes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PhotoMemoriesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<Object> itemDate;
    DatabaseHandler db;
    List<String> firebasefilenames;
    List<String> listallimages;
    /**
     * Static, so every instance shares it, and each new adapter overwrites it with the font
     * currently saved in preferences.
     */
    private static Typeface typeFace;
    int fontprogress;
    PhotoMemoryItemRecyclerViewAdapter adapter=null;
    private GridLayoutManager layoutManager;
    ItemObjectDate currentItem;
    public PhotoMemoriesRecyclerViewAdapter(Activity context, List<Object> itemDate, List<String> firebasefilenames, List<String> listallimages) {
        this.itemDate = itemDate;
        this.context = context;
        this.firebasefilenames=firebasefilenames;
        this.listallimages=listallimages;
        this.db = new DatabaseHandler(context);
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int fontname=prefs.getInt("fontname", R.font.lato_regular);
        // Defaults to 16; the date heading is drawn one unit larger.
        fontprogress=prefs.getInt("font",16);
        typeFace= ResourcesCompat.getFont(context,fontname);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.photo_row_item, parent, false);
        return new PhotoMemoriesRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoMemoriesRecyclerViewHolder itemRowHolder = (PhotoMemoriesRecyclerViewHolder) holder;
        // Every entry in the list must be an ItemObjectDate, or the cast throws.
        currentItem = ((ItemObjectDate) itemDate.get(position));
        String datetimeline=currentItem.getDatetimeline();
        // The value from basecreatedtime is used as epoch milliseconds for formatting.
        Date netDate = (new Date(db.basecreatedtime(datetimeline)));
        // The pattern gives the full month name, a two-digit day, the year, three spaces and the
        // weekday name, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy   EEEE");
        String strDate = sdf.format(netDate);
        itemRowHolder.datetitle.setText(strDate);
        itemRowHolder.datetitle.setTextSize(fontprogress+1);
        itemRowHolder.datetitle.setTypeface(typeFace);
        // The column count comes from an integer resource, so it can differ by configuration. Each
        // bind needs its own layout manager because a RecyclerView cannot share one.
        layoutManager = new GridLayoutManager(context,context.getResources().getInteger(R.integer.photo_memory_row_items));
        itemRowHolder.photoitemslist.setHasFixedSize(true);
        itemRowHolder.photoitemslist.setLayoutManager(layoutManager);
        List<String> list = new ArrayList< >();
       List<Diary> diarylists=db.getPhotoswithDate(datetimeline);
        for (Diary d : diarylists) {
            // Entries with null or empty media are skipped; "a.jpg, b.jpg" adds two names to this
            // date's grid.
            if(d.getMediacontent()!=null&&!d.getMediacontent().equals("")){
                list.addAll(Arrays.asList(d.getMediacontent().split(", ")));
            }
        }
        // A fresh inner adapter is made on every bind, so recycled rows never keep the previous
        // date's photos.
        adapter=new PhotoMemoryItemRecyclerViewAdapter(context,list, firebasefilenames,listallimages);
        itemRowHolder.photoitemslist.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return itemDate.size();
    }
}
