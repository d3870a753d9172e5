/*
 * Covers what follows from reading an entry: ReadNote's menu and photo strip, photo preview,
 * PhotoMemories grouping, range printing in PrintDiary, and search. setUp signs out, clears the
 * database root, and points the "diary.storage.dir" property at a per-test temporary folder that
 * cloudOnly() fills with files the app must download. entry() stores rows the way CreateMemory
 * does, with real WEBP files in cache/images. Results are read from the application's queue of
 * started intents, the latest popup window or dialog, and private mWebView fields. waitFor() polls
 * the main looper until background work shows its effect.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingTest {

    /**
     * Gives each test an empty directory, which JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    private DatabaseHandler db;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        // Signing out and removing the root value stop cloud copies from an earlier test from
        // reaching this one.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // The app reads this property as its storage location, so downloads come from files this
        // test writes under the temporary root.
        System.setProperty("diary.storage.dir", storage.getRoot().getAbsolutePath());
        // No first-launch dialogs on the home screen.
        prefs.edit().putInt("theme", R.style.colorTheme1).putInt("termsaccept", 1)
                .putInt("passcodeasked", 1).putInt("homepopup", 0).commit();
        db = new DatabaseHandler(app);
    }

    /** A time in December 2026. */
    private static long dec(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the same day and hour
        // always give the same millis. For example, dec(16, 18) is 18:00 on the 16th.
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Writes an entry as CreateMemory does, photos as WEBP files in the cache; returns its id. */
    private int entry(long created, String text, String... photos) throws Exception {
        StringBuilder media = new StringBuilder();
        File dir = new File(app.getCacheDir(), "images");
        dir.mkdirs();
        // Each photo is an 8x8 WEBP written to cache/images. Every name is followed by ", ", so
        // two photos give "p1.webp, p2.webp, " and none gives "".
        for (String p : photos) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, p))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            media.append(p).append(", ");
        }
        Date d = new Date(created);
        // The time uses "hh:mm aa", such as "09:00 AM", and the date uses "dd-MMM-yyyy". Both are
        // formatted in the default locale.
        db.addcontent(created, new SimpleDateFormat("hh:mm aa").format(d),
                new SimpleDateFormat("dd-MMM-yyyy").format(d), text, media.toString());
        // The new id is looked up by the creation time passed to addcontent.
        return db.datePresentId(created);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> screen) {
        // Consumes one intent from the application-wide record of started activities, so starts
        // made from adapters and dialogs are caught too.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void homeCleared() {
        // Delete flows return home with FLAG_ACTIVITY_CLEAR_TOP, which is tested as a bit of the
        // flags.
        assertTrue((started(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The intent offered by the share chooser that was started last. */
    private Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A share goes through a chooser, and the ACTION_SEND it offers is carried in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Taps an item of the androidx PopupMenu on screen, in its list as a user would. */
    private void choose(int itemId) {
        idle();
        // The androidx PopupMenu shows as a popup window whose content is a ListView. The wanted
        // item is found by id and clicked at its position.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reached only if no row of the open menu has that id.
        fail("no menu item " + itemId);
    }

    /** The private WebView that a screen keeps while its print page loads. */
    private static WebView page(Object owner) {
        // Returns null once the screen has let go of its WebView after printing.
        return ReflectionHelpers.getField(owner, "mWebView");
    }

    private static String html(Object owner) {
        return shadowOf(page(owner)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Object screen, int id) {
        // Accepts either an Activity or a list row, so the same helper reads text from screens and
        // from bound rows.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions that are laid out. Otherwise the view holder is null and the
        // call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ReadNote read(Intent intent) {
        ReadNote read = Robolectric.buildActivity(ReadNote.class, intent).setup().get();
        idle();
        return read;
    }

    private ReadNote read(int id) {
        return read(new Intent(app, ReadNote.class).putExtra("id", id));
    }

    @Test
    public void tappedCardOpensReadNoteWithTextAndPhotoStrip() throws Exception {
        int id = entry(dec(18, 9), "Walk by the sea", "p1.webp", "p2.webp");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Tapping the card opens ReadNote with the entry's id as an extra.
        row(home.findViewById(R.id.diarycontent), 0).findViewById(R.id.diarycard).performClick();

        Intent intent = started(ReadNote.class);
        assertEquals(id, intent.getIntExtra("id", -1));
        ReadNote read = read(intent);
        assertEquals("Friday, 18 Dec 2026 09:00 AM", text(read, R.id.title));
        assertEquals("Walk by the sea", text(read, R.id.note));
        RecyclerView strip = read.findViewById(R.id.images);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo for the printout
    public void readNoteMenuEditsSharesAndPrints() throws Exception {
        // The ampersand and angle brackets check that the printed HTML escapes the note text.
        int id = entry(dec(18, 9), "Tea & <cake>", "p1.webp");
        ReadNote read = read(new Intent(app, ReadNote.class).putExtra("id", id)
                .putExtra("titlecontent", "Friday").putExtra("notecontent", "Tea & <cake>"));
        View menu = read.findViewById(R.id.popupmenu);

        menu.performClick();
        choose(R.id.edit);
        assertEquals(id, started(CreateMemory.class).getIntExtra("id", -1));

        menu.performClick();
        choose(R.id.share);
        assertEquals("Friday\n\nTea & <cake>", shared().getStringExtra(Intent.EXTRA_TEXT));

        menu.performClick();
        choose(R.id.print);
        assertTrue(html(read).contains("18 December"));
        assertTrue(html(read).contains("<p>Tea &amp; &lt;cake&gt;</p>"));
        // Unlike the search result's printout, ReadNote inlines the photo as base64 data, which is
        // why this test needs native graphics.
        assertTrue("the photo is inlined", html(read).contains("<img src=\"data:image/jpeg;base64,"));
        // once the page has loaded, the print job is made from it and the WebView let go
        shadowOf(page(read)).getWebViewClient().onPageFinished(page(read), null);
        assertNull(page(read));
    }

    @Test
    public void readNoteDeleteAsksThenRemovesEntryQueuesPhotosAndCloudCopy() throws Exception {
        long created = dec(18, 9);
        int id = entry(created, "Gone soon", "d1.webp", "d2.webp");
        // The uid selects the cloud path "u1/<created>", where a copy of the entry is written so
        // deletion must remove it.
        prefs.edit().putString("uid", "u1").commit();
        FirebaseDatabase.getInstance().getReference("u1/" + created)
                .setValue(new Items("09:00 AM", "18-Dec-2026", "Gone soon", "d1.webp, d2.webp, "));
        ReadNote read = read(id);
        View menu = read.findViewById(R.id.popupmenu);

        menu.performClick();
        choose(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the dialog keeps the entry.
        assertEquals(1, db.diarynotesCount());

        menu.performClick();
        choose(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.diarynotesCount());
        // Confirming removes the row and records each photo name once in the deleted list.
        assertEquals(1, db.CountDeleted("d1.webp"));
        assertEquals(1, db.CountDeleted("d2.webp"));
        Object[] cloud = {"unread"};
        // A single read of the cloud path returns a null value once the copy is gone. The "unread"
        // placeholder would fail the assertion if the callback never ran.
        FirebaseDatabase.getInstance().getReference("u1/" + created).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { cloud[0] = snapshot.getValue(Items.class); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle();
        assertNull(cloud[0]);
        homeCleared();
    }

    private static Dialog previewFirstPhoto(ReadNote read) {
        // Tapping the first photo in the strip opens the preview dialog.
        row(read.findViewById(R.id.images), 0).findViewById(R.id.img).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        return preview;
    }

    @Test
    public void photoPreviewSharesThePhotoThroughTheFileProvider() throws Exception {
        Dialog preview = previewFirstPhoto(read(entry(dec(18, 9), "x", "p1.webp")));

        preview.findViewById(R.id.shareimage).performClick();
        Intent send = shared();
        assertEquals("content://com.melvonex.diarynotes.provider/images/p1.webp",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("image/webp", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void savePhotoAsksForStorageThenWritesItToTheGallery() throws Exception {
        ReadNote read = read(entry(dec(18, 9), "x", "s1.webp"));
        Dialog preview = previewFirstPhoto(read);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());

        preview.findViewById(R.id.saveimage).performClick();
        // Without storage permission, the first tap requests two permissions and inserts nothing.
        assertEquals(2, shadowOf(read).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(resolver.getInsertStatements().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.findViewById(R.id.saveimage).performClick();
        // SDK 35 takes the MediaStore branch: a JPEG row under Pictures/LifeDiary
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The saved name swaps the .webp extension for .jpg.
        assertEquals("s1.jpg", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/LifeDiary", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Image saved to gallery!", ShadowToast.getTextOfLatestToast());
    }

    private static PhotoMemories memories() {
        PhotoMemories memories = Robolectric.buildActivity(PhotoMemories.class).setup().get();
        idle();
        return memories;
    }

    private static int photos(View dateRow) {
        return ((RecyclerView) dateRow.findViewById(R.id.photoitemslist)).getAdapter().getItemCount();
    }

    @Test
    public void photoMemoriesGroupsPhotosByDateUnderThatDatesTitle() throws Exception {
        entry(dec(17, 9), "a", "a1.webp");
        entry(dec(17, 20), "b", "b1.webp", "b2.webp");
        entry(dec(18, 8), "no photo");
        entry(dec(19, 10), "c", "c1.webp");
        RecyclerView dates = memories().findViewById(R.id.photolist);

        // Photos are pooled by date across entries. The date with two entries gives one row of
        // three photos, and the photo-less entry's date gets no row.
        assertEquals(2, dates.getAdapter().getItemCount());
        // Date rows are ordered newest first.
        assertEquals("December 19, 2026   Saturday", text(row(dates, 0), R.id.datetitle));
        assertEquals(1, photos(row(dates, 0)));
        assertEquals("December 17, 2026   Thursday", text(row(dates, 1), R.id.datetitle));
        assertEquals(3, photos(row(dates, 1)));
    }

    @Test
    public void photoPreviewStepsToNextAndPreviousAndReadsThePhotosJournal() throws Exception {
        int older = entry(dec(17, 9), "older day", "o1.webp");
        int newer = entry(dec(19, 9), "newer day", "n1.webp");
        RecyclerView grid = row(memories().findViewById(R.id.photolist), 0).findViewById(R.id.photoitemslist);
        row(grid, 0).findViewById(R.id.img).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        View previous = preview.findViewById(R.id.previousbutton);
        View next = preview.findViewById(R.id.nextbutton);
        // newest photo first: n1, then o1
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        // The journal button opens the entry that owns the photo currently shown, here the older
        // one after stepping next.
        preview.findViewById(R.id.readjournal).performClick();
        Intent intent = started(ReadNote.class);
        assertEquals(older, intent.getIntExtra("id", -1));
        assertEquals("Thursday, 17 Dec 2026 09:00 AM", intent.getStringExtra("titlecontent"));
        assertEquals("older day", text(read(intent), R.id.note));

        // Stepping back to the first photo hides previous again, and the journal button then opens
        // the newer entry.
        previous.performClick();
        assertEquals(View.GONE, previous.getVisibility());
        preview.findViewById(R.id.readjournal).performClick();
        assertEquals(newer, started(ReadNote.class).getIntExtra("id", -1));
    }

    /** An entry whose photos are in neither the cache nor, unless put there, the cloud. */
    private int cloudEntry(long created, String text, String media) throws Exception {
        int id = entry(created, text);
        // The media string is set directly, so the named photos exist in neither the cache nor,
        // unless cloudOnly() wrote them, the storage folder.
        db.updatemediacontent(media, id);
        return id;
    }

    /** A photo that only the cloud holds (signed out: uid ""); returns where its download is cached. */
    private File cloudOnly(String name) throws Exception {
        // The file under the storage root's "diary" folder is what the app downloads. The returned
        // cache path appears only once that download has finished.
        File remote = new File(storage.getRoot(), "diary/" + name);
        remote.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(remote)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        return new File(app.getCacheDir(), "images/" + name);
    }

    /** Binds a new row to position from and at once, as a recycled row, to position to; returns it after from's download. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView list, int from, int to, File fromCached) throws InterruptedException {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // Binding the same holder twice in a row makes it a recycled row whose first download is
        // still running when it is rebound.
        adapter.onBindViewHolder(holder, from);
        adapter.onBindViewHolder(holder, to);
        // Waits until the first position's download is in the cache, then lets the remaining
        // callbacks run before the row is inspected.
        waitFor(fromCached::exists);
        AccountSyncTest.settle(); // the list's own row downloads it too
        return holder.itemView;
    }

    private static Object image(View row, int id) {
        return ((ImageView) row.findViewById(id)).getDrawable();
    }

    @Test
    public void aDownloadThatEndsAfterItsRowIsReboundIsNotDrawnThere() throws Exception {
        File[] late = new File[5];
        for (int i = 0; i < 5; i++) {
            late[i] = cloudOnly("late" + i + ".webp");
        }
        cloudEntry(dec(13, 9), "grid", "late0.webp, missing.webp, ");
        cloudEntry(dec(12, 9), "preview", "late1.webp, missing1.webp, ");
        RecyclerView grid = row(memories().findViewById(R.id.photolist), 0).findViewById(R.id.photoitemslist);
        // A row bound to late0 and then rebound to the missing photo must keep no drawable after
        // late0 arrives.
        assertNull(image(rebound(grid, 0, 1, late[0]), R.id.img));
        // a row of a photo not yet backed up, reused for a backed-up one, loses the cloud-off mark
        assertNull(image(rebound(grid, 1, 0, late[0]), R.id.backupindicator));
        PhotoMemoryItemRecyclerViewAdapter photos = (PhotoMemoryItemRecyclerViewAdapter) grid.getAdapter();
        waitFor(late[1]::exists); // the grid of 12 December downloaded it
        // Deleting the cached copy forces the preview to download late1 again.
        late[1].delete();
        photos.photopreview("late1.webp");
        // Stepping next to missing1 before that download ends must leave the preview image empty.
        photos.nextbutton.performClick();
        waitFor(late[1]::exists);
        AccountSyncTest.settle();
        assertNull(photos.dialog_imageview.getDrawable());

        cloudEntry(dec(14, 9), "strip", "late2.webp, missing2.webp, ");
        RecyclerView strip = read(db.datePresentId(dec(14, 9))).findViewById(R.id.images);
        assertNull(image(rebound(strip, 0, 1, late[2]), R.id.img));

        cloudEntry(dec(16, 10), "shore a", "late3.webp, ");
        cloudEntry(dec(16, 9), "shore b", "missing3.webp, ");
        prefs.edit().putString("diarydateselected", "16-Dec-2026").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the selected day the later entry holds late3 and sits at position 0. Rebinding that
        // row to the photo-less entry must not draw the download.
        assertNull(image(rebound(home.findViewById(R.id.diarycontent), 0, 1, late[3]), R.id.imgnote));

        cloudEntry(dec(15, 10), "waves a", "late4.webp, ");
        cloudEntry(dec(15, 9), "waves b", "missing4.webp, ");
        RecyclerView results = searchFor("waves").findViewById(R.id.diarycontent);
        assertNull(image(rebound(results, 0, 1, late[4]), R.id.imgnote));
    }

    private static PrintDiary printDiary(int startDay, int endDay) {
        PrintDiary print = Robolectric.buildActivity(PrintDiary.class).setup().get();
        int[] ids = {R.id.datestart, R.id.dateend};
        int[] days = {startDay, endDay};
        // The loop stops at the first day that is not positive. (20, 0) sets only the start, and
        // (0, 0) sets neither.
        for (int i = 0; i < 2 && days[i] > 0; i++) {
            print.findViewById(ids[i]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, Calendar.DECEMBER, days[i]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return print;
    }

    /** The print work runs on a HandlerThread, then posts to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds 10 ms apart, about three seconds. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void printAndExpectToast(PrintDiary print, int message) throws InterruptedException {
        // Resetting first stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        print.findViewById(R.id.printbutton).performClick();
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        // A refused print never creates a print page.
        assertNull(page(print));
    }

    @Test
    public void premiumPrintOfARangeListsItsEntriesDayByDayIncludingTheEndDay() throws Exception {
        prefs.edit().putInt("premiumuser", 1).commit();
        // Entries fall before, inside and after the range. The two entries on the end day, at
        // 08:00 and 18:00, show that the whole end day is included. dec(17, 0) is the midnight
        // just past it.
        entry(dec(14, 9), "before the range");
        entry(dec(15, 9), "first day & <night>");
        entry(dec(16, 8), "end day morning");
        entry(dec(16, 18), "end day evening");
        entry(dec(17, 0), "after the range");
        PrintDiary print = printDiary(15, 16);
        assertEquals("16-Dec-2026", text(print, R.id.dateend));

        print.findViewById(R.id.printbutton).performClick();
        waitFor(() -> page(print) != null);
        String html = html(print);
        int day1 = html.indexOf("15 December"), first = html.indexOf("first day &amp; &lt;night&gt;"), day2 = html.indexOf("16 December"),
                morning = html.indexOf("end day morning"), evening = html.indexOf("end day evening");
        // The headings and entries must appear in day and time order. The escaped text shows the
        // note is HTML-encoded.
        assertTrue(html, day1 >= 0 && day1 < first && first < day2 && day2 < morning && morning < evening);
        assertEquals("one heading per day", day2, html.lastIndexOf("16 December"));
        assertFalse(html.contains("before the range"));
        assertFalse(html.contains("after the range"));

        shadowOf(page(print)).getWebViewClient().onPageFinished(page(print), null);
        // Finishing the page load dismisses the progress dialog.
        assertFalse(print.mProgressDialog.isShowing());
    }

    @Test
    public void printRefusesAMissingAReversedAndAnEmptyRange() throws Exception {
        prefs.edit().putInt("premiumuser", 1).commit();
        entry(dec(10, 9), "outside");
        // (0, 0) and (20, 0) both lack a complete range.
        printAndExpectToast(printDiary(0, 0), R.string.choose_date_range);
        printAndExpectToast(printDiary(20, 0), R.string.choose_date_range);
        // (20, 18) has its start after its end.
        printAndExpectToast(printDiary(20, 18), R.string.choose_small_start);
        // (20, 22) is valid but empty, because the only entry is on day 10.
        printAndExpectToast(printDiary(20, 22), R.string.no_entries_in_date);
    }

    private static void submit(SearchActivity search, String query) {
        Toolbar bar = search.findViewById(R.id.toolbarsearch);
        ((SearchView) bar.getMenu().findItem(R.id.search_user).getActionView()).setQuery(query, true);
        idle();
    }

    private static SearchActivity searchFor(String query) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        submit(search, query);
        return search;
    }

    @Test
    public void searchListsMatchesShowsNoMatchMessageAndOpensAResult() throws Exception {
        int walk = entry(dec(16, 9), "Walk by the sea");
        entry(dec(17, 9), "Work day");
        entry(dec(18, 9), "Sea shells");
        SearchActivity search = searchFor("sea");
        RecyclerView results = search.findViewById(R.id.diarycontent);
        // Matching ignores case, so "sea" finds "Walk by the sea" and "Sea shells" but not "Work
        // day". Row 0 is the earlier entry.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.landingtext).getVisibility());

        row(results, 0).findViewById(R.id.diarycard).performClick();
        Intent intent = started(ReadNote.class);
        assertEquals(walk, intent.getIntExtra("id", -1));
        assertEquals("Walk by the sea", intent.getStringExtra("notecontent"));

        // A new query on the same screen replaces the results.
        submit(search, "zebra");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.landingtext).getVisibility());
        assertEquals(app.getString(R.string.no_matching_journal), text(search, R.id.landingtext));
    }

    @Test
    public void searchResultLongPressEditsSharesPrintsAndDeletes() throws Exception {
        int id = entry(dec(18, 9), "Sea breeze", "p1.webp");
        RecyclerView results = searchFor("breeze").findViewById(R.id.diarycontent);
        View card = row(results, 0).findViewById(R.id.diarycard);

        card.performLongClick();
        choose(R.id.edit);
        assertEquals(id, started(CreateMemory.class).getIntExtra("id", -1));

        card.performLongClick();
        choose(R.id.share);
        assertEquals("Friday, 18 Dec 2026 09:00 AM\n\nSea breeze", shared().getStringExtra(Intent.EXTRA_TEXT));

        card.performLongClick();
        choose(R.id.print);
        // The results adapter holds the print WebView. Its HTML refers to the photo by its images/
        // path instead of inlining it.
        String html = html(results.getAdapter());
        assertTrue(html.contains("18 December") && html.contains("Sea breeze") && html.contains("images/p1.webp"));

        card.performLongClick();
        choose(R.id.delete);
        // Choosing delete removes the entry without any dialog being answered.
        assertEquals(0, db.diarynotesCount());
        homeCleared();
    }
}
