package com.melvonex.diarynotes;

/**
 * The cloud copy of one entry, stored at /<uid>/<created>. The public fields are what is stored.
 */
public class Items {
    public String diarytime;
    public String diarydate;
    public String textcontent;
    public String mediacontent;

    public Items() {
    }

    public Items(String diarytime, String diarydate, String textcontent, String mediacontent) {
        this.diarytime = diarytime;
        this.diarydate = diarydate;
        this.textcontent = textcontent;
        this.mediacontent = mediacontent;
    }
}
