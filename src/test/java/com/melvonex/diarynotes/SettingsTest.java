/*
 * Exercises the rows of SettingsActivity in Robolectric on a fixed 360x640dp xhdpi screen. Each
 * test taps a row and works the dialog or intent it produces. It then checks what was written to
 * the "pref" preferences and how MainActivity, ReadNote or FAQActivity read it back. setUp presets
 * preferences so home opens without first-launch dialogs, and the helpers idle the main looper so
 * posted work finishes before assertions. Numbered views and styles are looked up by name through
 * id(), which lets loops cover img1 to imgN and colorTheme1 to N without listing each R constant.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    /**
     * Runs before each test. Tests that need different values override these keys afterwards, as
     * the privacy test does with termsaccept.
     */
    @Before
    public void setUp() {
        // No first-launch dialogs on the home screen.
        prefs.edit().putInt("theme", R.style.colorTheme1).putInt("termsaccept", 1)
                .putInt("passcodeasked", 1).putInt("homepopup", 0).commit();
    }

    /**
     * Unlike the idle(millis) in ReminderTest, this runs only tasks that are already due and does
     * not move the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity settings() {
        // setup() takes the activity through create, start and resume and makes its window
        // visible, so row clicks reach their listeners.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    /** Taps a Settings row and returns the dialog it opens. */
    private static Dialog open(SettingsActivity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog Robolectric has seen is not showing after the tap.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a Settings row; returns the intent it starts. */
    private Intent tap(int rowId) {
        SettingsActivity settings = settings();
        settings.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call
        // returns the next intent or null.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Taps a Settings row that offers a chooser; returns the intent offered. */
    private Intent chosen(int rowId) {
        Intent chooser = tap(rowId);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The row wraps the real intent in a chooser, and the offered intent travels in
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private int id(String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type, so a misspelt name
        // shows up as a failed equality or a null view rather than as a lookup error.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static void assertHomeRestarted(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Tests the flag by masking, so other flags set alongside FLAG_ACTIVITY_CLEAR_TOP don't
        // affect the result.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void colourThemesOneToThreeAreStoredAndHomeRestartsWithThem() {
        for (int n = 1; n <= 3; n++) {
            // Removing theme each pass means every choice starts from no stored theme rather than
            // from the previous pass's theme.
            prefs.edit().remove("theme").commit();
            SettingsActivity settings = settings();
            Dialog chooser = open(settings, R.id.themelin);
            chooser.findViewById(id("id", "img" + n)).performClick();
            // For example, n=2 resolves to R.style.colorTheme2, which must be the value stored.
            assertEquals(id("style", "colorTheme" + n), prefs.getInt("theme", 0));
            assertFalse(chooser.isShowing());
            Intent home = shadowOf(settings).getNextStartedActivity();
            assertHomeRestarted(home);
            // Home is built from the very intent that Settings started, so the theme is checked as
            // the restarted screen applies it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
            assertEquals(id("style", "colorTheme" + n), (int) shadowOf(main).callGetThemeResId());
        }
    }

    @Test
    public void imageBackgroundsStoreThemeAndPictureAndHomeShowsThePicture() {
        // The names are in img1 to img7 order: index i pairs imageTheme(i+1) with "th_" +
        // pictures[i], so i=6 gives imageTheme7 and th_thanks.
        String[] pictures = {"boatimage", "floral", "galaxy", "paperwhite", "christmas", "halloween", "thanks"};
        SettingsActivity settings = settings();
        // Only the last restart intent is kept. After the loop it belongs to img7, which is why
        // the checks below expect imageTheme7 and th_thanks.
        Intent home = null;
        for (int i = 0; i < 7; i++) {
            Dialog chooser = open(settings, R.id.imagebcklin);
            chooser.findViewById(id("id", "img" + (i + 1))).performClick();
            assertEquals(id("style", "imageTheme" + (i + 1)), prefs.getInt("theme", 0));
            assertEquals(id("drawable", "th_" + pictures[i]), prefs.getInt("imagetheme", 0));
            assertFalse(chooser.isShowing());
            home = shadowOf(settings).getNextStartedActivity();
            assertHomeRestarted(home);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(R.style.imageTheme7, (int) shadowOf(main).callGetThemeResId());
        ImageView background = main.findViewById(R.id.themeplaceholder);
        // getCreatedFromResId reports which drawable resource the ImageView's drawable was loaded
        // from.
        assertEquals(R.drawable.th_thanks, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenFontAndSizeAreUsedByEntryCardsAndReadNote() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Gives the home list a card at position 0, and the same timestamp is used later to find
        // the entry's id for ReadNote.
        db.addcontent(1797577200000L, "09:00 AM", "18-Dec-2026", "Font check", "");
        SettingsActivity settings = settings();

        Dialog fonts = open(settings, R.id.fontlin);
        fonts.findViewById(R.id.font3).performClick();
        assertEquals(R.font.lobster_regular, prefs.getInt("fontname", 0));
        assertEquals("Lobster", ((TextView) settings.findViewById(R.id.showfont)).getText().toString());
        assertFalse(fonts.isShowing());

        SeekBar size = open(settings, R.id.fontsizelin).findViewById(R.id.your_dialog_seekbar);
        // Sizes under 12 are raised to 12; the size is stored when the drag ends.
        size.setProgress(5);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand,
        // as it would be when a drag ends.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(12, prefs.getInt("font", 0));
        size.setProgress(22);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(22, prefs.getInt("font", 0));
        assertEquals("22", ((TextView) settings.findViewById(R.id.fontsize)).getText().toString());

        // scaledDensity converts sp to pixels. At xhdpi with the default font scale it is 2, so 22
        // sp is expected as 44 px.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        // assertSame below relies on getFont returning the same Typeface instance that the app's
        // views were given.
        android.graphics.Typeface lobster = ResourcesCompat.getFont(app, R.font.lobster_regular);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView cards = main.findViewById(R.id.diarycontent);
        // The holder exists only once the list has laid out, which setup() and the idle above
        // bring about.
        TextView cardText = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.diarynote);
        assertEquals(22 * sp, cardText.getTextSize(), 0.01);
        assertSame(lobster, cardText.getTypeface());

        ReadNote read = Robolectric.buildActivity(ReadNote.class, new Intent(app, ReadNote.class)
                .putExtra("id", db.datePresentId(1797577200000L))).setup().get();
        TextView note = read.findViewById(R.id.note);
        assertEquals(22 * sp, note.getTextSize(), 0.01);
        // The title is expected to be two sp larger than the note: 22 + 2 = 24.
        assertEquals(24 * sp, ((TextView) read.findViewById(R.id.title)).getTextSize(), 0.01);
        assertSame(lobster, note.getTypeface());
    }

    @Test
    public void shareAppOffersTheStoreLink() {
        Intent send = chosen(R.id.shareapp);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Checks only that the text contains the link, so the wording around it can change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.melvonex.diarynotes"));
    }

    @Test
    public void privacyDialogStoresAgreement() {
        prefs.edit().putInt("termsaccept", 0).commit();
        SettingsActivity settings = settings();

        Dialog privacy = open(settings, R.id.privacy);
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.textbox1)).getText().toString());
        // No "region" is ever stored, so a disagreement outside the EU only closes the dialog.
        privacy.findViewById(R.id.dialogb4).performClick();
        assertFalse(privacy.isShowing());
        // A default of -1 tells a stored 0 apart from a missing key, so this checks that
        // disagreeing left termsaccept at 0.
        assertEquals(0, prefs.getInt("termsaccept", -1));

        privacy = open(settings, R.id.privacy);
        privacy.findViewById(R.id.dialogb1).performClick();
        assertFalse(privacy.isShowing());
        assertEquals(1, prefs.getInt("termsaccept", -1));
    }

    @Test
    public void needHelpWritesAMailToFeedback() {
        Intent mail = chosen(R.id.needhelp);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@diary.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject must be the app name followed by a fixed feedback suffix.
        assertEquals(app.getString(R.string.app_name) + " Feedback v2.0.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void faqOpensWithItsTappableVideoLinks() {
        Intent intent = tap(R.id.faq);
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        TextView text = faq.findViewById(R.id.faqtext);
        assertTrue(text.getText().toString().contains("Frequently Asked Questions"));
        // Scanning the whole text collects every URLSpan, and exactly five are expected.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(5, links.length);
        for (URLSpan link : links) {
            assertTrue(link.getURL().startsWith("https://www.youtube.com/watch?v="));
        }
        // LinkMovementMethod is what makes URLSpans respond to taps; without it the links would
        // render but do nothing.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }
}
