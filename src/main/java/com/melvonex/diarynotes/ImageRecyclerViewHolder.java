/*
 * Holds one image view, looked up by id once per holder so binding code reuses it.
 */
package com.melvonex.diarynotes;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageRecyclerViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;

    public ImageRecyclerViewHolder(View view) {
        super(view);

        this.img = view.findViewById(R.id.img);

    }
}
