/*
 * Checks how the "premiumuser" flag in "pref" splits behaviour. Free users who touch a locked
 * theme, printing or the premium row are sent to SubscriptionsPage, while premium users get the
 * feature itself. quietHome() runs before each test and marks terms and passcode as handled. Tests
 * then call premium() to write the flag before building the screen under test. Billing and
 * printing finish on background work, so those tests poll the main looper with short sleeps rather
 * than idling once.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

    @Before
    public void quietHome() {
        // Marks terms and the passcode offer as already handled, so the screens built below open
        // without those first-launch prompts.
        prefs.edit().putInt("termsaccept", 1).putInt("passcodeasked", 1).commit();
    }

    private void premium(boolean on) {
        // Writes 1 for premium and 0 for free. The tests read the flag back with a default of 0,
        // so an absent key counts as free.
        prefs.edit().putInt("premiumuser", on ? 1 : 0).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // An intent with no component, such as one that views a web page, is reported by its data
        // string, so opened links compare as text.
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void subscriptionsPageReportsBillingUnavailableAndUserStaysFree() throws Exception {
        SubscriptionsPage page = Robolectric.buildActivity(SubscriptionsPage.class).setup().get();
        TextView status = page.findViewById(R.id.status);
        String unavailable = context.getString(R.string.billing_unavailable);
        // Polls up to 200 rounds 10 ms apart, about two seconds, running main-looper tasks each
        // round until the status reads billing_unavailable. The assert that follows fails if it
        // never does.
        for (int i = 0; i < 200 && !unavailable.equals(status.getText().toString()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(unavailable, status.getText().toString());
        // Pressing buy while billing is unavailable leaves both the status text and the free flag
        // unchanged.
        page.findViewById(R.id.buybutton).performClick();
        idle();
        assertEquals(unavailable, status.getText().toString());
        assertEquals(0, prefs.getInt("premiumuser", 0));
    }

    @Test
    public void purchaseCheckAtStartLeavesUserWithoutPurchasesFree() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no condition to wait on here. Twenty looper rounds give the start-up purchase
        // check time to run, and a user without purchases stays at 0.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(0, prefs.getInt("premiumuser", 0));
    }

    @Test
    public void lockedColourThemeOpensSubscriptionsForFreeAndAppliesForPremium() {
        // The free pass runs first, so "theme" can be checked as absent before the premium pass
        // writes it.
        for (boolean on : new boolean[]{false, true}) {
            premium(on);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.themelin).performClick();
            // img4 is a theme that needs premium. Free users get a toast and SubscriptionsPage,
            // while premium users store colorTheme4 and restart home.
            ShadowDialog.getLatestDialog().findViewById(R.id.img4).performClick();
            if (on) {
                assertEquals(R.style.colorTheme4, prefs.getInt("theme", 0));
                assertEquals(MainActivity.class.getName(), next(settings));
            } else {
                assertEquals(context.getString(R.string.please_subscribe_for_themes), ShadowToast.getTextOfLatestToast());
                assertEquals(SubscriptionsPage.class.getName(), next(settings));
                assertFalse(prefs.contains("theme"));
            }
        }
    }

    @Test
    public void printDiaryButtonOpensSubscriptionsForFreeAndAsksDatesForPremium() throws Exception {
        premium(false);
        PrintDiary free = Robolectric.buildActivity(PrintDiary.class).setup().get();
        free.findViewById(R.id.printbutton).performClick();
        assertEquals(context.getString(R.string.subscribe_to_unlock), ShadowToast.getTextOfLatestToast());
        // Free users are toasted and sent to subscribe before any date check.
        assertEquals(SubscriptionsPage.class.getName(), next(free));

        premium(true);
        PrintDiary paid = Robolectric.buildActivity(PrintDiary.class).setup().get();
        paid.findViewById(R.id.printbutton).performClick();
        // The premium path checks the dates on its own background thread.
        String ask = context.getString(R.string.choose_date_range);
        for (int i = 0; i < 200 && !ask.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        // With no range chosen the premium path starts nothing, not even the subscriptions page.
        assertNull(next(paid));
    }

    @Test
    public void premiumRowOpensSubscriptionsForFreeAndMembershipPopupForPremium() {
        premium(false);
        SettingsActivity free = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        free.findViewById(R.id.premiumlin).performClick();
        assertEquals(SubscriptionsPage.class.getName(), next(free));

        premium(true);
        SettingsActivity paid = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        paid.findViewById(R.id.premiumlin).performClick();
        // Premium users start no activity here. A membership dialog opens instead.
        assertNull(next(paid));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.manage_subscription).performClick();
        // The manage button opens an external page by URL, so next() returns the intent's data
        // string.
        assertEquals("https://play.google.com/store/account/subscriptions", next(paid));
    }

    @Test
    public void printFooterOnlyForFreeUsers() throws Exception {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addcontent(System.currentTimeMillis(), "09:00 AM", "01-Jan-2030", "Footer check", "");
        // Selecting the entry's date makes it the first card on the home list, the one printed
        // below.
        prefs.edit().putString("diarydateselected", "01-Jan-2030").commit();
        Field field = DiaryContentRecyclerViewAdapter.class.getDeclaredField("mWebView");
        // The adapter keeps its print WebView in a private field, which is read by reflection to
        // get the HTML it loaded.
        field.setAccessible(true);
        String footer = context.getString(R.string.generated_by);
        for (boolean on : new boolean[]{false, true}) {
            premium(on);
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            // Chooses the print item from the menu of the card at position 0, using the helper in
            // EntriesTest.
            EntriesTest.cardMenu(home, 0, R.id.print);
            String html = shadowOf((WebView) field.get(home.contentAdapter)).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("Footer check"));
            // The "generated by" footer appears exactly when the user is not premium.
            assertEquals(!on, html.contains(footer));
        }
    }

    @Test
    public void removeAdsPromoNotShownToPremiumUsers() {
        premium(true);
        // homepopup 1 is the counter value the test starts from.
        prefs.edit().putInt("homepopup", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // No promo dialog shows for a premium user, yet the counter still moves from 1 to 2.
        assertEquals(2, prefs.getInt("homepopup", 0));
    }
}
