/*
 * Holds an image view and a backup indicator view, both looked up by id once when the holder is
 * created.
 */
package com.melvonex.diarynotes;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageRecyclerViewHolderPhotoMemory extends RecyclerView.ViewHolder {

    public ImageView img, indicator;

    public ImageRecyclerViewHolderPhotoMemory(View view) {
        super(view);

        this.img = view.findViewById(R.id.img);
        this.indicator = view.findViewById(R.id.backupindicator);

    }
}
