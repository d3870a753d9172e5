/*
 * Holds the date heading and nested photo grid of one photo_row_item row, looked up once so
 * binding avoids repeated view lookups.
 */
package com.melvonex.diarynotes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class PhotoMemoriesRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView datetitle;
    public RecyclerView photoitemslist;
    public PhotoMemoriesRecyclerViewHolder(View view) {
        super(view);
        datetitle =   view.findViewById(R.id.datetitle);
        photoitemslist  = view.findViewById(R.id.photoitemslist);
    }
}
