/*
 * Shows a list of dates as a row of tappable timeline circles. Each item is cast to ItemObjectDate
 * and its date string is drawn with hyphens turned into line breaks. A circle is highlighted when
 * its date equals the one saved under "diarydateselected" in the "pref" preferences. Tapping a
 * circle passes its date to MainActivity.dateonclick, and the font is read from the "fontname"
 * preference once, when the adapter is built.
 */
package com.melvonex.diarynotes;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DateTimelineRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> itemDate;
    /**
     * Static, so every adapter instance uses the font loaded by the one built most recently.
     */
    private static Typeface typeFace;
    private Activity context;
    /**
     * Overwritten on every bind and every click; it only holds the item being handled at that
     * moment.
     */
    ItemObjectDate currentItem;
    MainActivity mainActivity;


    public DateTimelineRecyclerViewAdapter(Activity context, List<Object> itemdateparam, MainActivity mainActivity){
        this.itemDate = itemdateparam;
        this.context = context;
        this.mainActivity = mainActivity;
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref",MODE_PRIVATE);
        // The preference holds a font resource id; lato_regular is used until one is saved.
        int fonttag = sharedPreferences.getInt("fontname",R.font.lato_regular);
        typeFace = ResourcesCompat.getFont(context,fonttag);

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item, null);
        DateTimelineRecyclerViewHolder itemRowHolder = new DateTimelineRecyclerViewHolder(view);
        return itemRowHolder ;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DateTimelineRecyclerViewHolder dateRowHolder = (DateTimelineRecyclerViewHolder) holder;
        // Items must be ItemObjectDate; any other object in the list throws ClassCastException
        // here.
        currentItem = (ItemObjectDate) itemDate.get(position);
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref",MODE_PRIVATE);
        // The preference is read on each bind, so after it changes, the highlight moves only when
        // rows are bound again.
        if(sharedPreferences.getString("diarydateselected", "").equals(currentItem.getDatetimeline())){
            dateRowHolder.timelinerl.setBackgroundResource(R.drawable.circle_timeline_color);

        }
        else{
            dateRowHolder.timelinerl.setBackgroundResource(R.drawable.circle_timeline);
        }
        String time = currentItem.getDatetimeline();
        // Every hyphen becomes a line break, so "a-b-c" shows as three stacked lines.
        time = time.replaceAll("-", "\n");
        dateRowHolder.timelinedate.setText(time);
        dateRowHolder.timelinedate.setTypeface(typeFace);
        // A new listener replaces the one from the row's previous position each time the row is
        // bound.
        dateRowHolder.timelinerl.setOnClickListener(new OnItemClickListener(position, dateRowHolder.timelinerl));


    }

    private class OnItemClickListener implements View.OnClickListener{
        /**
         * Position fixed at bind time; a click reads whatever item is at that index in the list
         * then.
         */
        private int mPosition;
        OnItemClickListener(int position, LinearLayout timelinerl){
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            currentItem = (ItemObjectDate) itemDate.get(mPosition);
            mainActivity.dateonclick(currentItem.getDatetimeline());

        }
    }



    @Override
    public int getItemCount() {
        return itemDate.size();
    }
}
