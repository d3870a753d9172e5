/*
 * Holds the date text and its circular container for one timeline row, looked up once when the row
 * view is created so binding does not search the view tree again.
 */
package com.melvonex.diarynotes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DateTimelineRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView timelinedate;
    public LinearLayout timelinerl;
    public DateTimelineRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        timelinedate = itemView.findViewById(R.id.timelinedate);
        timelinerl = itemView.findViewById(R.id.timelinerl);
    }
}
