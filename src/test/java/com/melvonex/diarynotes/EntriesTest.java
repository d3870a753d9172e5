/*
 * Robolectric tests that drive the diary's screens through real clicks and then check stored rows,
 * preferences and started intents. Before each test the terms and passcode keys are marked
 * answered, so launch dialogs appear only when a test resets them, and a database handler is
 * opened on the same application context. Helpers seed rows straight into the database, build the
 * home screen and drain the main looper, count adapter items, and open a card's long-press menu by
 * searching the newest window the shadow window manager holds. find walks a view tree depth first
 * and also locates popup lists and snackbar texts.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EntriesTest {

    /**
     * 86,400,000 ms; declared long so multiples like 8 * DAY are computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assertions read values the screens write here, such as diarydateselected, so this must be
     * the store those screens use.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    private DatabaseHandler db;

    @Before
    public void quietHome() {
        // Terms answered and passcode suggestion done: home shows no dialog unless a test asks.
        prefs.edit().putInt("termsaccept", 1).putInt("passcodeasked", 1).commit();
        db = new DatabaseHandler(context);
    }

    private static void idle() {
        // Runs every queued main-looper task, so posted work such as adapter refreshes and dialog
        // display finishes before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(long millis) {
        // Uses the default locale and time zone, so the day key for a given instant depends on the
        // machine running the tests.
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date(millis));
    }

    /**
     * Bypasses the editor: the time string is fixed, the day key is derived from created, and
     * created is returned so callers can keep it for later checks.
     */
    private long addEntry(long created, String text, String media) {
        db.addcontent(created, "09:00 AM", day(created), text, media);
        return created;
    }

    private MainActivity home() {
        // setup carries the activity through create, start and resume and makes it visible; idle
        // then lets posted startup work finish.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    private static int count(Activity screen, int recyclerId) {
        // Counts adapter items rather than child views, so entries not laid out on screen still
        // count.
        return ((RecyclerView) screen.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** Long-presses the home card at position and picks itemId from its (appcompat) popup menu. */
    static void cardMenu(MainActivity home, int position, int itemId) {
        RecyclerView cards = home.findViewById(R.id.diarycontent);
        ((DiaryContentRecyclerViewHolder) cards.findViewHolderForAdapterPosition(position)).diarycard.performLongClick();
        idle();
        WindowManager wm = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        // The popup is added as its own window, so the last view registered with the window
        // manager is taken as the menu's root.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ListView menu = (ListView) find(windows.get(windows.size() - 1), ListView.class, null);
        // Items are matched by id rather than position, so menu order doesn't matter; every
        // matching row is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** First view of that class (and text, if given) in the tree. */
    private static View find(View v, Class<?> type, String text) {
        // The TextView cast only happens when text is given, so a type that isn't a TextView must
        // be searched with null text.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), type, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // Null when nothing in this subtree matches.
        return null;
    }

    @Test
    public void writtenEntriesAppearUnderTheirDatesOnTheTimeline() {
        String[] texts = {"Morning walk", "Evening tea"};
        for (String text : texts) {
            // Each pass builds a new editor, types and saves; saving must open home with clear-top
            // and finish the editor.
            CreateMemory screen = Robolectric.buildActivity(CreateMemory.class).setup().get();
            ((EditText) screen.findViewById(R.id.notetext)).setText(text);
            screen.findViewById(R.id.save).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(screen.isFinishing());
        }
        // Both saved entries land under the day the editor stored as selected, so that day's list
        // holds exactly two.
        String today = prefs.getString("diarydateselected", "");
        List<Diary> written = db.getAllDiaryNotes(today);
        assertEquals(2, written.size());
        assertEquals(today, day(written.get(0).getCreated()));
        // An entry of three days ago, as sync or an older install would have left it.
        addEntry(written.get(1).getCreated() - 3 * DAY, "Old trip", "");

        MainActivity home = home();
        // Two timeline dates, while the card list still shows only the two entries of the selected
        // day.
        assertEquals(2, count(home, R.id.datetimeline));
        assertEquals(2, count(home, R.id.diarycontent));

        RecyclerView timeline = home.findViewById(R.id.datetimeline);
        // Dates run oldest first: position 0 is the older day.
        ((DateTimelineRecyclerViewHolder) timeline.findViewHolderForAdapterPosition(0)).timelinerl.performClick();
        idle();
        // After picking the older date only the seeded entry is listed, and the pick is saved as
        // the selected day.
        assertEquals(1, count(home, R.id.diarycontent));
        assertEquals(day(written.get(1).getCreated() - 3 * DAY), prefs.getString("diarydateselected", ""));
        RecyclerView cards = home.findViewById(R.id.diarycontent);
        assertEquals("Old trip", ((DiaryContentRecyclerViewHolder) cards.findViewHolderForAdapterPosition(0)).diarynote.getText().toString());
    }

    /**
     * NATIVE graphics is needed so bitmap encoding writes real PNG and WebP bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsStoredAsWebpListedAndQueuedForUpload() throws Exception {
        // An 8x8 red PNG in the files dir serves as the picture returned by the gallery.
        File png = new File(context.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CreateMemory screen = Robolectric.buildActivity(CreateMemory.class).setup().get();
        screen.findViewById(R.id.addphoto).performClick();
        // The add-photo button starts a chooser wrapping an ACTION_PICK for images; the test
        // answers the chooser with the file's URI.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        screen.findViewById(R.id.save).performClick();

        Diary row = db.getAllDiaryNotes(prefs.getString("diarydateselected", "")).get(0);
        String media = row.getMediacontent();
        // Media is stored as names each followed by ", ", so one photo gives "NAME.webp, " and
        // dropping the last two characters leaves the name.
        assertTrue(media, media.endsWith(".webp, "));
        String name = media.substring(0, media.length() - 2);
        File webp = new File(context.getCacheDir(), "images/" + name);
        // A WebP file is a RIFF container whose bytes 8 to 11 read WEBP, so the first twelve bytes
        // are enough to confirm the format.
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(webp)) {
            assertEquals(12, in.read(head));
        }
        assertEquals("WEBP", new String(head, 8, 4, StandardCharsets.US_ASCII));
        // Exactly one CountCache match for the name, so the photo was queued once.
        assertEquals(1, db.CountCache(name));
    }

    @Test
    public void editFromCardMenuUpdatesTextAndQueuesTheRemovedPhoto() {
        // Seeded with one photo so the editor's image strip has an item to remove.
        long created = addEntry(System.currentTimeMillis(), "Draft", "IMG_1_0.webp, ");
        MainActivity home = home();
        cardMenu(home, 0, R.id.edit);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateMemory.class.getName(), edit.getComponent().getClassName());
        // The -1 default makes a missing id show up as failed lookups below.
        int id = edit.getIntExtra("id", -1);

        // Passing the edit intent makes the editor load that row instead of starting blank.
        CreateMemory screen = Robolectric.buildActivity(CreateMemory.class, edit).setup().get();
        idle();
        EditText note = screen.findViewById(R.id.notetext);
        assertEquals("Draft", note.getText().toString());
        note.setText("Final words");
        RecyclerView strip = screen.findViewById(R.id.images);
        assertEquals(1, strip.getAdapter().getItemCount());
        // Removing the photo from the strip before saving is what should queue its name as
        // deleted.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        screen.findViewById(R.id.save).performClick();

        // Still one row: the edit updates in place, keeps the created time, clears media, queues
        // the removed name once and records one pending edit keyed by created time.
        assertEquals(1, db.diarynotesCount());
        assertEquals("Final words", db.getRowContent(id));
        assertEquals(created, db.getRowCreated(id));
        assertEquals("", db.getmediacontent(id));
        assertEquals(1, db.CountDeleted("IMG_1_0.webp"));
        assertEquals(1, db.alreadypendingedit(created));
        // The selected day follows the edited entry's day.
        assertEquals(day(created), prefs.getString("diarydateselected", ""));
    }

    @Test
    public void deleteFromCardMenuAsksThenRemovesRowQueuesPhotosAndShowsLanding() {
        addEntry(System.currentTimeMillis(), "Gone soon", "IMG_2_0.webp, ");
        MainActivity home = home();
        // With one entry listed the landing art stays hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.landingimage).getVisibility());
        cardMenu(home, 0, R.id.delete);
        // Choosing delete only opens a confirm dialog; the row stays until the positive button is
        // pressed.
        assertEquals(1, db.diarynotesCount());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.diarynotesCount());
        assertEquals(1, db.CountDeleted("IMG_2_0.webp"));
        assertEquals(0, count(home, R.id.diarycontent));
        // An emptied list brings back both landing image and text.
        assertEquals(View.VISIBLE, home.findViewById(R.id.landingimage).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.landingtext).getVisibility());
    }

    @Test
    public void cardMenuDeletesTheLongPressedEntryEvenIfAnotherCardIsBoundBeforeTheConfirm() {
        long morning = 1797498000000L; // 17 Dec 2026, 09:00 UTC
        addEntry(morning, "Keep me", "");
        addEntry(morning + 1000, "Delete me", ""); // newest first: card 0
        MainActivity home = home();
        cardMenu(home, 0, R.id.delete);
        RecyclerView cards = home.findViewById(R.id.diarycontent);
        // Rebinding the holder at position 1 imitates another card being bound, for example by
        // scrolling, before confirming; the delete must still hit the card that was long-pressed.
        home.contentAdapter.onBindViewHolder(cards.findViewHolderForAdapterPosition(1), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Diary> left = db.getAllDiaryNotes(day(morning));
        assertEquals(1, left.size());
        assertEquals("Keep me", left.get(0).getTextcontent());
    }

    @Test
    public void shareFromCardMenuSendsDateAndText() {
        addEntry(System.currentTimeMillis(), "Share me", "");
        MainActivity home = home();
        cardMenu(home, 0, R.id.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the ending is asserted: the entry text after a blank line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nShare me"));
    }

    @Test
    public void printFromCardMenuLoadsEscapedEntryAndPrintsWhenLoaded() throws Exception {
        addEntry(System.currentTimeMillis(), "Tea & <cake>", "");
        MainActivity home = home();
        cardMenu(home, 0, R.id.print);
        // The adapter keeps the print WebView until its page has loaded.
        Field field = DiaryContentRecyclerViewAdapter.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(home.contentAdapter);
        assertNotNull(page);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Ampersand and angle brackets must be HTML-escaped inside a paragraph, so entry text
        // can't alter the page markup.
        assertTrue(html, html.contains("<p>Tea &amp; &lt;cake&gt;</p>"));
        // Firing the finished-load callback by hand starts the print job and must clear the held
        // WebView.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertNull(field.get(home.contentAdapter));
        // The job reached the real PrintManager, which here has no print service to hand it to.
        assertEquals("Feature android.software.print not available",
                ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void termsDialogAgreeStoresOneAndDisagreeStoresTwo() {
        // Index i maps to the stored value i + 1: dialogb1 stores 1, dialogb4 stores 2.
        int[] buttons = {R.id.dialogb1, R.id.dialogb4};
        for (int i = 0; i < 2; i++) {
            // Each pass resets these keys so the next launch shows the terms dialog again.
            prefs.edit().putInt("termsaccept", 0).putInt("passcodeasked", 0).putInt("homepopup", 0).commit();
            home();
            Dialog terms = ShadowDialog.getLatestDialog();
            assertTrue(terms.isShowing());
            terms.findViewById(buttons[i]).performClick();
            // Either answer closes the dialog.
            assertFalse(terms.isShowing());
            assertEquals(i + 1, prefs.getInt("termsaccept", 0));
            // The passcode suggestion waits for a launch after the terms are answered.
            assertEquals(0, prefs.getInt("passcodeasked", 0));
        }
    }

    @Test
    public void passcodeSuggestionShownOnceOpensSetPassCode() {
        prefs.edit().putInt("passcodeasked", 0).commit();
        MainActivity home = home();
        Dialog suggestion = ShadowDialog.getLatestDialog();
        // The flag is set as soon as the suggestion shows, before any button is pressed, which
        // keeps it to one showing.
        assertEquals(1, prefs.getInt("passcodeasked", 0));
        suggestion.findViewById(R.id.pass_warning).performClick();
        assertEquals(SetPassCode.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(suggestion.isShowing());
    }

    @Test
    public void syncButtonOpensSyncWarningEvenWhenPasscodeSuggestionShows() {
        // Signed out, and the passcode suggestion comes up on this same launch.
        prefs.edit().putInt("passcodeasked", 0).commit();
        MainActivity home = home();
        Dialog suggestion = ShadowDialog.getLatestDialog();
        // Dismissing first makes the sync warning the newest dialog, so the check below can't pick
        // up the suggestion.
        suggestion.dismiss();
        home.findViewById(R.id.syncwarning).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotEquals(suggestion, warning);
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.sign_in).performClick();
        assertEquals(UserHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Signed in: the button only says "Synced" and can't be pressed.
        prefs.edit().putString("uid", "u1").commit();
        TextView synced = home().findViewById(R.id.syncwarning);
        assertFalse(synced.isEnabled());
        assertEquals("Synced", synced.getText().toString());
    }

    @Test
    public void removeAdsPromoOnSecondLaunchAndRatePromoOnFourth() {
        // homepopup is preset to 1 and the remove-ads promo shows; after its button the count
        // reads 2.
        prefs.edit().putInt("homepopup", 1).commit();
        MainActivity home = home();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.remove_ads), ((TextView) promo.findViewById(R.id.textbox1)).getText().toString());
        promo.findViewById(R.id.dialogb3).performClick();
        assertEquals(SubscriptionsPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, prefs.getInt("homepopup", 0));

        // Preset to 3, the rate promo shows, and its button opens a market: link and sets promote
        // to 1.
        prefs.edit().putInt("homepopup", 3).commit();
        home = home();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.love_using_app), ((TextView) rate.findViewById(R.id.textbox1)).getText().toString());
        rate.findViewById(R.id.dialogb3).performClick();
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        assertEquals(1, prefs.getInt("promote", 0));

        // Rated: count 6 falls through to the remove-ads promo instead.
        prefs.edit().putInt("homepopup", 6).commit();
        home();
        assertEquals(context.getString(R.string.remove_ads),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textbox1)).getText().toString());
    }

    @Test
    public void syncReminderSnackbarOnlyAfterAWeek() {
        String message = context.getString(R.string.not_synced_msg);
        // Six days since the last sync shows no snackbar, eight days shows one, so the cutoff lies
        // between those.
        prefs.edit().putLong("synctime", System.currentTimeMillis() - 6 * DAY).commit();
        assertNull(find(home().getWindow().getDecorView(), TextView.class, message));

        prefs.edit().putLong("synctime", System.currentTimeMillis() - 8 * DAY).commit();
        MainActivity home = home();
        View root = home.getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, message));
        // The snackbar's action is found by its label text and must open UserHome.
        find(root, TextView.class, context.getString(R.string.sync_now)).performClick();
        assertEquals(UserHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
