package com.melvonex.diarynotes;

/**
 * One date on the home screen's timeline.
 */
public class ItemObjectDate {
    private String datetimeline;

    public ItemObjectDate(String diarydate) {
        this.datetimeline = diarydate;
    }

    public String getDatetimeline() {
        return datetimeline;
    }
}
