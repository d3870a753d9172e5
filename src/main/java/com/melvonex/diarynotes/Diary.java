/*
 * Carries one diary note between DatabaseHandler and its callers as plain fields with getters and
 * setters. DatabaseHandler queries that select only some columns fill only those fields and leave
 * the rest at 0 or null. A Diary from a date or photo query therefore holds only part of a note.
 */
package com.melvonex.diarynotes;

public class Diary {
    // fields
    int _id;
    /**
     * Matches the diary table's unique created column, which lets notes be found without their id.
     */
    long _created;
    String _diarytime;
    String _diarydate;
    String _textcontent;
    String _mediacontent;
    // Empty constructor
    public Diary(){

    }
    // constructor
    public Diary(int id, long created, String diarytime, String diarydate, String textcontent, String mediacontent){
        // Each argument is stored as given, with no checks.
        this._id = id;
        this._created = created;
        this._diarytime = diarytime;
        this._diarydate = diarydate;
        this._textcontent = textcontent;
        this._mediacontent = mediacontent;
    }



    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting created
    public long getCreated(){
        return this._created;
    }

    // setting created
    public void setCreated(long created){
        this._created = created;
    }

    // getting diarytime
    public String getDiarytime(){
        return this._diarytime;
    }

    // setting diarytime
    public void setDiarytime(String diarytime){
        this._diarytime = diarytime;
    }

    // getting diarydate
    public String getDiarydate(){
        return this._diarydate;
    }

    // setting diarydate
    public void setDiarydate(String diarydate){
        this._diarydate = diarydate;
    }

    // getting textcontent
    public String getTextcontent(){
        return this._textcontent;
    }

    // setting textcontent
    public void setTextcontent(String textcontent){
        this._textcontent = textcontent;
    }

    // getting mediacontent
    public String getMediacontent(){
        return this._mediacontent;
    }

    // setting mediacontent
    public void setMediacontent(String mediacontent){
        this._mediacontent = mediacontent;
    }
}
