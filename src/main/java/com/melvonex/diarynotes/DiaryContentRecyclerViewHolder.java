/*
 * Holds the views of one diary card, looked up by id once when the holder is created so each bind
 * reuses them: the date and text views, the tappable card, the image view and the card around it.
 */
package com.melvonex.diarynotes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class DiaryContentRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView diarynote,createdat;
    public CardView diarycard;
    public ImageView imgnote;
    public CardView cardimg;


    public DiaryContentRecyclerViewHolder (View view)
    {
        super(view);

        this.diarynote = view.findViewById(R.id.diarynote);
        this.createdat = view.findViewById(R.id.createdat);
        this.diarycard = view.findViewById(R.id.diarycard);
        this.imgnote = view.findViewById(R.id.imgnote);
        this.cardimg = view.findViewById(R.id.cardimg);


    }
}
