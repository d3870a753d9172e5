/*
 * Keeps a diary in SQLite through SQLiteOpenHelper. The main diary table holds notes keyed by id,
 * each with a unique created value, date and time strings, text and a media string. Three
 * one-column side tables sit beside it: a media cache and a deleted-files list, both holding image
 * names, and a pending-edits list holding created values. Every method opens the helper's
 * database, runs one query or change, and turns any cursor into a List of Diary objects, a String
 * or a count. Notes are found by id, by created or by date string, and the unique created value is
 * what links a pending edit to its note.
 */
package com.melvonex.diarynotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;
    // Database Name
    private static final String DATABASE_NAME = "minidiary";
    // diary table name
    private static final String TABLE_DIARY = "diary";
    private static final String TABLE_MEDIA_CACHE = "mediacache";
    private static final String TABLE_DELETED_FILES = "deletedfiles";
    /**
     * Holds created values, the same key the diary table uses, so a pending entry points at a note
     * by created rather than by id.
     */
    private static final String TABLE_PENDING_EDITS = "pendingedits";

    private static final String KEY_ID = "id";
    private static final String KEY_DIARYDATE = "diarydate";
    private static final String KEY_DIARYTIME = "diarytime";
    /**
     * Unique both in the diary table and in pendingedits, which is why every lookup by created
     * returns at most one row.
     */
    private static final String KEY_CREATED = "created";
    private static final String KEY_TEXTCONTENT = "textcontent";
    /**
     * Column name shared by the mediacache and deletedfiles tables.
     */
    private static final String KEY_IMAGENAME = "imagename";
    private static final String KEY_MEDIACONTENT = "mediacontent";

    public DatabaseHandler(Context context) {
        // The helper opens or creates the database lazily, on the first getWritableDatabase or
        // getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // created is UNIQUE, so a second note with the same created value is rejected. id is an
        // INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. IF NOT EXISTS
        // lets onUpgrade rerun this method without touching tables that are already there.
        String CREATE_DIARY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +KEY_CREATED + " INTEGER UNIQUE,"+
                KEY_DIARYTIME + " DATE," +KEY_DIARYDATE + " DATE," + KEY_TEXTCONTENT + " TEXT," + KEY_MEDIACONTENT +
                " TEXT)";
        db.execSQL(CREATE_DIARY_TABLE);


        // No key or uniqueness here, so the same image name can be stored more than once.
        String CREATE_MEDIA_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MEDIA_CACHE + "(" +
                KEY_IMAGENAME + " TEXT)";
        db.execSQL(CREATE_MEDIA_CACHE_TABLE);

        String CREATE_DELETED_FILES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DELETED_FILES + "(" +
                KEY_IMAGENAME + " TEXT)";
        db.execSQL(CREATE_DELETED_FILES_TABLE);

        // UNIQUE on created keeps at most one pending entry per note.
        String CREATE_PENDING_EDITS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_EDITS + "(" +
                KEY_CREATED+ " INTEGER UNIQUE)";
        db.execSQL(CREATE_PENDING_EDITS_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create any missing tables
        onCreate(db);
    }

    /**
     * All CRUD Operations
     */

    // Adding new diary note
    void addcontent(long created, String diarytime, String diarydate, String textcontent, String mediacontent) {
        // id is left out, so SQLite assigns it. SQLiteDatabase.insert returns -1 instead of
        // throwing when a row breaks a constraint, so if created is already in the table, no row
        // is added and no exception reaches the caller.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, created);
        values.put(KEY_DIARYTIME, diarytime);
        values.put(KEY_DIARYDATE, diarydate);
        values.put(KEY_TEXTCONTENT, textcontent);
        values.put(KEY_MEDIACONTENT, mediacontent);

        // Inserting Row
        db.insert(TABLE_DIARY, null, values);
        db.close(); // Closing database connection
    }

    public int diarynotesCount() {
        // Counts notes by loading every row and reading the cursor's row count; 0 for an empty
        // table.
        String countQuery = "SELECT * FROM " + TABLE_DIARY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    // Getting all distinct diary dates
    public List<Diary> getAllDates() {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery = "SELECT DISTINCT diarydate FROM " + TABLE_DIARY + " ORDER BY created ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                // Only the date is set; id, created and the other fields keep their defaults of 0
                // and null.
                diary.setDiarydate(cursor.getString(0));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    // Getting all diary notes of a date
    public List<Diary> getAllDiaryNotes(String datefromcal) {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery ="SELECT id,created,diarytime,diarydate,textcontent,mediacontent FROM " + TABLE_DIARY +
                " WHERE diarydate = ? ORDER BY created DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // The date is bound through ?, and String.valueOf turns a null date into the text "null".
        // Rows come back newest first by created, each copied into a Diary with all six columns
        // filled.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(datefromcal)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setID(cursor.getInt(0));
                diary.setCreated(cursor.getLong(1));
                diary.setDiarytime(cursor.getString(2));
                diary.setDiarydate(cursor.getString(3));
                diary.setTextcontent(cursor.getString(4));
                diary.setMediacontent(cursor.getString(5));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    public List<Diary> getPrintaDayDiaryNotes(String datefromcal) {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery = "SELECT created,textcontent,mediacontent FROM " + TABLE_DIARY + " WHERE diarydate = ? ORDER BY created ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(datefromcal)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setCreated(cursor.getLong(0));
                diary.setTextcontent(cursor.getString(1));
                diary.setMediacontent(cursor.getString(2));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    public void deleteNote(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the note whose id matches; an id with no row changes nothing.
        db.execSQL("delete from diary WHERE id = " +id+ "");
    }


    long getRowCreated(int id) {
        long row = 0;
        // The id must exist: with no matching row moveToFirst fails and getLong throws.
        String selectQuery = "SELECT created FROM " + TABLE_DIARY + " WHERE id = " +id+ "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getLong(0);

        cursor.close();
        db.close();
        return row;
    }

    String getRowContent(int id) {
        String row = "";
        // Same precondition as getRowCreated; returns the note's text, or null if none was stored.
        String selectQuery = "SELECT textcontent FROM " + TABLE_DIARY + " WHERE id = " +id+ "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getString(0);
        cursor.close();
        return row;
    }

    // Updating single Content
    public int updatecontent(long created, String diarytime, String diarydate, String textcontent, String mediacontent, int note_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Rewrites all five data columns of the note with note_id, created and date included. The
        // update call returns the number of rows changed: 1 when the id exists and 0 otherwise,
        // since id is the primary key.
        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, created);
        values.put(KEY_DIARYTIME, diarytime);
        values.put(KEY_DIARYDATE, diarydate);
        values.put(KEY_TEXTCONTENT, textcontent);
        values.put(KEY_MEDIACONTENT, mediacontent);

        // updating row
        int success = db.update(TABLE_DIARY, values, KEY_ID + " = ?",
                new String[]{Integer.toString(note_id)});

        db.close();
        return success;
    }

    // Updating single Media Content

    public int updatemediacontent(String mediacontent, int note_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Changes only mediacontent; the other columns keep their stored values. Returns 1 if the
        // note exists, else 0.
        ContentValues values = new ContentValues();

        values.put(KEY_MEDIACONTENT, mediacontent);

        // updating row
        int success = db.update(TABLE_DIARY, values, KEY_ID + " = ?",
                new String[]{Integer.toString(note_id)});

        db.close();
        return success;
    }

    // Getting the note at the given position in created order
    public List<Diary> getSingleContent(int offset) {
        // offset is a zero-based offset into created-ascending order: 0 gives the oldest note, 2
        // the third oldest. An offset past the last row gives an empty list.
        List<Diary> diaryList = new ArrayList<Diary>();
        // With LIMIT offset,1 the loop below runs at most once.
        String selectQuery ="SELECT id,created,diarytime,diarydate,textcontent,mediacontent FROM " + TABLE_DIARY +
                " ORDER BY created ASC LIMIT "+offset+",1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setID(cursor.getInt(0));
                diary.setCreated(cursor.getLong(1));
                diary.setDiarytime(cursor.getString(2));
                diary.setDiarydate(cursor.getString(3));
                diary.setTextcontent(cursor.getString(4));
                diary.setMediacontent(cursor.getString(5));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }



    String getLatestDiarydate() {
        String row = "";
        // Picks the note with the highest id, which need not be the one with the latest created or
        // date. The table must not be empty, or getString throws.
        String selectQuery = "SELECT diarydate FROM " + TABLE_DIARY + " ORDER BY id DESC LIMIT 0,1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getString(0);

        cursor.close();
        return row;
    }

    public int datePresentCount(String date) {
        // Number of notes stored under this exact date string; 0 when there are none.
        String idQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE diarydate = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorid = db.rawQuery(idQuery, new String[]{String.valueOf(date)});
        int count = cursorid.getCount();
        cursorid.close();
        db.close();

        return count;
    }

    int datePresentId(long date) {
        int row = 0;
        // created has INTEGER affinity, so SQLite turns the quoted number into an integer before
        // comparing and the match still works. At most one row fits, and with none getInt throws.
        String selectQuery = "SELECT id FROM " + TABLE_DIARY + " WHERE created = '" +date+ "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getInt(0);
        cursor.close();
        db.close();
        return row;
    }

    long basecreatedtime(String date) {
        long row = 0;
        // There is no ORDER BY, so when several notes share the date the query does not fix whose
        // created comes back. The date must have at least one note.
        String selectQuery = "SELECT created FROM " + TABLE_DIARY + " WHERE diarydate = ?"+" LIMIT 0,1" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getLong(0);
        cursor.close();
        return row;
    }

    public int timeinmilliPresentCount(long timeinmilli) {
        // Returns 1 if a note already has this created value and 0 if not, since created is
        // unique.
        String idQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE created = '" +timeinmilli+ "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorid = db.rawQuery(idQuery, null);
        int count = cursorid.getCount();
        cursorid.close();
        db.close();

        return count;
    }

    public List<Diary> getDiarySearch(String search) {
        // Doubling each single quote keeps the term inside the quoted LIKE literal: Tom's becomes
        // Tom''s. Any % or _ in the term still acts as a LIKE wildcard, and SQLite's LIKE ignores
        // case only for ASCII letters.
        String searchedit = search.replaceAll("'", "''");
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery = "SELECT id,created,diarytime,diarydate,textcontent,mediacontent FROM " + TABLE_DIARY + " WHERE textcontent like '%"+searchedit+"%'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setID(cursor.getInt(0));
                diary.setCreated(cursor.getLong(1));
                diary.setDiarytime(cursor.getString(2));
                diary.setDiarydate(cursor.getString(3));
                diary.setTextcontent(cursor.getString(4));
                diary.setMediacontent(cursor.getString(5));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    String getmediacontent(int note_id) {
        String row = "";
        // Returns the note's media string, or null if none was stored; the id must exist or
        // getString throws.
        String selectQuery = "SELECT mediacontent FROM " + TABLE_DIARY + " WHERE id = '" +note_id+ "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getString(0);
        cursor.close();
        return row;
    }

    // Getting all media names joined together
    public String getAllimages() {
        String imagenames="";
        // Select All Query
        String selectQuery = "SELECT mediacontent FROM " + TABLE_DIARY + " ORDER BY created ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                if(cursor.getString(0) != null)
                imagenames=imagenames+cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return imagenames;
    }

    public String getAllimagesdesc() {
        String imagenames="";
        // Select All Query
        String selectQuery = "SELECT mediacontent FROM " + TABLE_DIARY + " ORDER BY created DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                if(cursor.getString(0) != null)
                    imagenames=imagenames+cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return imagenames;
    }


    public List<String> getDiaryCreatedList() {
        List<String> diaryList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT created FROM " + TABLE_DIARY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                diaryList.add(Long.toString(cursor.getLong(0)));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return created list
        return diaryList;
    }


    public List<Diary> getPendingSingleContent(String created) {
        // Throws NumberFormatException unless created parses as a long. created is unique, so the list
        // holds zero or one note.
        long createdvalue = Long.parseLong(created);
        List<Diary> diaryList = new ArrayList<Diary>();

        // As in datePresentId, the quoted value is compared as an integer because of created's
        // INTEGER affinity.
        String selectQuery ="SELECT id,created,diarytime,diarydate,textcontent,mediacontent FROM " + TABLE_DIARY +
                " WHERE created = '"+createdvalue+"'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setID(cursor.getInt(0));
                diary.setCreated(cursor.getLong(1));
                diary.setDiarytime(cursor.getString(2));
                diary.setDiarydate(cursor.getString(3));
                diary.setTextcontent(cursor.getString(4));
                diary.setMediacontent(cursor.getString(5));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }



/****************************************************************************************************************************************/
/**** DATABASE CACHE METHODS ************************************************************************************************************/
/****************************************************************************************************************************************/

    void addcache(String imagename) {
        // Adds the name even when it is already present, so one name can fill several rows;
        // DeleteCache removes all of them at once.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IMAGENAME, imagename);


        // Inserting Row
        db.insert(TABLE_MEDIA_CACHE, null, values);
        db.close(); // Closing database connection
    }

    public int CountCache(String imagecontent) {

        // Number of rows holding exactly this name; more than 1 when the name was added
        // repeatedly.
        String countQuery = "SELECT  * FROM " + TABLE_MEDIA_CACHE + " WHERE imagename = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(imagecontent)});
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;

    }

    public void DeleteCache(String imagename) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this name; a name that is not present changes nothing.
        db.execSQL("DELETE FROM "+TABLE_MEDIA_CACHE+" WHERE imagename = ?", new Object[]{String.valueOf(imagename)});
    }

    String getCachedImage() {
        String row = "";
        // Returns one cached name, with no ORDER BY to fix which. The table must hold a row or
        // getString throws; Cacheempty gives the count to test first.
        String selectQuery = "SELECT imagename FROM " + TABLE_MEDIA_CACHE + " LIMIT 0,1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getString(0);

        cursor.close();
        return row;
    }

    public int Cacheempty() {

        // Number of cached names; 0 when the cache is empty.
        String countQuery = "SELECT  * FROM " + TABLE_MEDIA_CACHE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;

    }




    /****************************************************************************************************************************************/
/**** DATABASE DELETE METHODS ************************************************************************************************************/
/****************************************************************************************************************************************/

    void adddeleted(String imagename) {
        // Same as addcache but for deletedfiles; duplicate names stay as separate rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IMAGENAME, imagename);


        // Inserting Row
        db.insert(TABLE_DELETED_FILES, null, values);
        db.close(); // Closing database connection
    }

    public int CountDeleted(String imagecontent) {

        // Rows in deletedfiles matching this exact name.
        String countQuery = "SELECT  * FROM " + TABLE_DELETED_FILES + " WHERE imagename = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(imagecontent)});
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;

    }


    String getRowDeleted() {
        String row = "";
        // One name from deletedfiles, in no set order. It needs at least one row, which
        // TotalCountDelete can confirm.
        String selectQuery = "SELECT imagename FROM " + TABLE_DELETED_FILES + " LIMIT 0,1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();
        row = cursor.getString(0);

        cursor.close();
        return row;
    }

    public int TotalCountDelete() {

        // Total number of rows in deletedfiles.
        String countQuery = "SELECT  * FROM " + TABLE_DELETED_FILES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;

    }
    public void DeleteDeleted(String filename) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every deletedfiles row with this name.
        db.execSQL("DELETE FROM "+ TABLE_DELETED_FILES+" WHERE imagename = ?", new Object[]{String.valueOf(filename)});
    }



/****************************************************************************************************************************************/
/**** DATABASE PHOTO GRID METHODS ************************************************************************************************************/
/****************************************************************************************************************************************/

    public List<Diary> getAllPhotoDates() {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery = "SELECT DISTINCT diarydate FROM " + TABLE_DIARY + " WHERE mediacontent != '' ORDER BY created DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setDiarydate(cursor.getString(0));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    public List<Diary> getPrintableDates(long start, long end) {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Both bounds are inclusive: start 100 and end 200 take notes whose created is 100, 200 or
        // anything between. A start above end gives an empty list.
        String selectQuery = "SELECT DISTINCT diarydate FROM " + TABLE_DIARY + " WHERE created >= "+start+ " AND created<= "+end+ " ORDER BY created ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setDiarydate(cursor.getString(0));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    public List<Diary> getPhotoswithDate(String date) {
        List<Diary> diaryList = new ArrayList<Diary>();
        // Select All Query
        String selectQuery = "SELECT mediacontent FROM " + TABLE_DIARY + " WHERE diarydate = ? ORDER BY created DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setMediacontent(cursor.getString(0));
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }

    public List<Diary> getJournalDetails(String file) {
        List<Diary> diaryList = new ArrayList<Diary>();

        // Matches file anywhere in mediacontent: "a.jpg" also matches a note whose media string
        // contains "ba.jpg". Any % or _ inside file acts as a wildcard, since only the two outer %
        // are added.
        String selectQuery = "SELECT id,created,textcontent FROM " + TABLE_DIARY + " WHERE mediacontent like ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%"+file+"%"});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Diary diary = new Diary();
                diary.setID(cursor.getInt(0));
                diary.setCreated(cursor.getLong(1));
                diary.setTextcontent(cursor.getString(2));
                // Adding diary to list
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return diary list
        return diaryList;
    }


    /****************************************************************************************************************************************/
/**** DATABASE PENDING EDITS METHODS ************************************************************************************************************/
/****************************************************************************************************************************************/

    void addpendingedit(long edit) {
        // created is UNIQUE here, so adding a value that is already pending inserts nothing and
        // each note is listed at most once.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, edit);


        // Inserting Row
        db.insert(TABLE_PENDING_EDITS, null, values);
        db.close(); // Closing database connection
    }

    public void Deletependingedit(long created) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the pending entry for this created value, if there is one.
        db.execSQL("DELETE FROM "+ TABLE_PENDING_EDITS+" WHERE created = '" +created+ "'");
    }

    public int alreadypendingedit(long edit) {

        // 1 when this created value is pending, 0 otherwise.
        String countQuery = "SELECT * FROM " + TABLE_PENDING_EDITS + " WHERE created = '" +edit+ "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;

    }

    public List<String> getpendingeditList() {
        List<String> diaryList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT created FROM " + TABLE_PENDING_EDITS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                diaryList.add(Long.toString(cursor.getLong(0)));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return pending edit list
        return diaryList;
    }




    /****************************************************************************************************************************************/
/**** DATABASE DROP TABLES METHODS ************************************************************************************************************/
/****************************************************************************************************************************************/
    public void cleartables() {
        // Empties all four tables but keeps their definitions, so the database stays usable
        // without onCreate running again.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ TABLE_DIARY);
        db.execSQL("DELETE FROM "+ TABLE_MEDIA_CACHE);
        db.execSQL("DELETE FROM "+ TABLE_DELETED_FILES);
        db.execSQL("DELETE FROM "+ TABLE_PENDING_EDITS);
        db.close();

    }


}
