package com.melvonex.diarynotes;

import java.util.List;

/**
 * One diary entry as shown on a card: its row id, created key, text and photo names (the time is
 * given but not kept: the card formats it from created).
 */
public class ItemObjectNotes {
    private int id;
    private long created;
    private String textcontent;
    private List<String> mediacontent;

    public ItemObjectNotes(int id, long created, String diarytime, String textcontent, List<String> media) {
        this.id = id;
        this.created = created;
        this.textcontent = textcontent;
        this.mediacontent = media;
    }

    public int getId() {
        return id;
    }

    public long getCreated() {
        return created;
    }

    public String getTextcontent() {
        return textcontent;
    }

    public List<String> getMediacontent() {
        return mediacontent;
    }
}
