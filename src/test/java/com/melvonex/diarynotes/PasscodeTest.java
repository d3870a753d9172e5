/*
 * Drives the app's lock and passcode screens under Robolectric and reads each outcome from the
 * shared "pref" preferences, the latest toast, and the next activity the screen started. Each test
 * writes the preference keys it depends on, builds one screen, and taps keypad views through
 * type(). type() also advances the main looper so that the delayed PIN check has run before the
 * test asserts. lock() stores a theme and the PIN "1234" before building Passcode.
 * noStrongBiometrics() switches the shadowed BiometricManager off, so screens take their
 * no-biometric branch.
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
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** First run's sign-in offer, the lock screen, set/change/remove passcode and Settings' passcode row. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Indexed by digit value, so KEYS[c - '0'] turns a character '0' to '9' into the button for
     * that digit.
     */
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same "pref" file the screens write, as the assertions on "pass_shared" and
     * "biometricstatus" show. Writes made here use commit(), so they are stored before a screen is
     * built.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

    /** Taps the keypad digits; the screens check a complete PIN 200 ms after the fourth digit. */
    private static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit is a click on its key, so backspace, wrong-PIN clearing and the
            // four-digit check run exactly as they do for a user.
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        // Idling 250 ms covers the 200 ms delay, so any toast, stored PIN or started activity
        // already exists when type() returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static String next(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Each call consumes one recorded start, so a second call reads the next one and returns
        // null once none remain.
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Robolectric's BiometricManager reports strong biometrics available unless told otherwise. */
    private void noStrongBiometrics() {
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        // False makes the shadow report no strong biometrics, which both the Settings menu and
        // SetPassCode's stored "biometricstatus" react to.
        biometrics.setCanAuthenticate(false);
    }

    private Passcode lock(Intent intent) {
        // The theme and PIN are committed before setup(), so they are already stored when the lock
        // activity starts.
        prefs.edit().putInt("theme", R.style.colorTheme2).putString("pass_shared", "1234").commit();
        return Robolectric.buildActivity(Passcode.class, intent).setup().get();
    }

    @Test
    public void firstRunChoosesThemeThenSkipsSignInToHome() {
        ChooseTheme choose = Robolectric.buildActivity(ChooseTheme.class).setup().get();
        // Tapping the first theme image stores colorTheme1 at once, before "next" is pressed.
        choose.findViewById(R.id.img1).performClick();
        assertEquals(R.style.colorTheme1, prefs.getInt("theme", 0));
        choose.findViewById(R.id.next).performClick();
        assertEquals(IntroSignin.class.getName(), next(choose));

        // Robolectric only records the intent ChooseTheme started, so the intro screen is built by
        // hand to continue the flow.
        IntroSignin intro = Robolectric.buildActivity(IntroSignin.class).setup().get();
        intro.findViewById(R.id.skipbutton).performClick();
        assertEquals(MainActivity.class.getName(), next(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introSignInOpensAccountAboveHome() {
        // Gives IntroSignin a stored theme, the state it has after ChooseTheme.
        prefs.edit().putInt("theme", R.style.colorTheme1).commit();
        IntroSignin intro = Robolectric.buildActivity(IntroSignin.class).setup().get();
        intro.findViewById(R.id.signinbutton).performClick();
        // startActivities puts the account screen on top of the diary (read back newest first)
        assertEquals(UserHome.class.getName(), next(intro));
        assertEquals(MainActivity.class.getName(), next(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void lockKeypadBackspaceWrongPinThenRightPinOpensHome() {
        // Biometrics are off, so no prompt starts and only keypad input decides the outcome.
        prefs.edit().putBoolean("biometricstatus", false).commit();
        Passcode lock = lock(new Intent());
        EditText field = lock.findViewById(R.id.passtxt);
        type(lock, "125");
        lock.findViewById(R.id.backs).performClick();
        // "125" followed by one backspace leaves "12", so backspace removes only the last digit.
        assertEquals("12", field.getText().toString());

        // Appending "43" makes "1243", a complete wrong PIN. The field is cleared and a toast
        // shows, while the lock stays open and starts nothing.
        type(lock, "43");
        assertEquals(context.getString(R.string.incorrect_passcode), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        assertNull(next(lock));
        assertFalse(lock.isFinishing());

        // "1234" equals the stored "pass_shared", so the lock opens MainActivity and finishes
        // itself.
        type(lock, "1234");
        assertEquals(MainActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockFromReminderOpensNewEntry() {
        prefs.edit().putBoolean("biometricstatus", false).commit();
        // The "pass_extra" value "reminder" changes the destination after unlock from home to
        // CreateMemory.
        Passcode lock = lock(new Intent().putExtra("pass_extra", "reminder"));
        type(lock, "1234");
        assertEquals(CreateMemory.class.getName(), next(lock));
    }

    @Test
    public void biometricUnlockOpensHomeAndOffShowsConfirmKey() {
        // "biometricstatus" absent counts as on: the fingerprint key, and the prompt starts at once
        Passcode bio = lock(new Intent());
        ImageView finger = bio.findViewById(R.id.finger);
        assertEquals(R.drawable.ic_baseline_fingerprint_24,
                shadowOf(finger.getDrawable()).getCreatedFromResId());
        // The first idle lets the prompt that starts on its own open its session. The second idle
        // delivers the success callback, which starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(bio));
        assertTrue(bio.isFinishing());

        prefs.edit().putBoolean("biometricstatus", false).commit();
        // Built without lock() because the theme and PIN are already stored. Only
        // "biometricstatus" changed, which swaps the fingerprint icon for the confirm key.
        Passcode plain = Robolectric.buildActivity(Passcode.class).setup().get();
        finger = plain.findViewById(R.id.finger);
        assertEquals(R.drawable.ic_done_black_24dp, shadowOf(finger.getDrawable()).getCreatedFromResId());
        type(plain, "12");
        // Tapping the confirm key with only two digits gives the short-passcode toast instead of a
        // PIN check.
        finger.performClick();
        assertEquals(context.getString(R.string.short_passcode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setPasscodeWithConfirmationStoresItAndRestarts() {
        noStrongBiometrics();
        SetPassCode set = Robolectric.buildActivity(SetPassCode.class).setup().get();
        TextView prompt = set.findViewById(R.id.txt);
        // The first four digits only move the prompt to the confirmation step, and nothing is
        // stored yet.
        type(set, "1357");
        assertEquals(context.getString(R.string.confirm_passcode), prompt.getText().toString());
        assertFalse(prefs.contains("pass_shared"));
        // A matching second entry stores the PIN, shows the created toast, and restarts through
        // SplashActivity.
        type(set, "1357");
        assertEquals("1357", prefs.getString("pass_shared", ""));
        assertEquals(context.getString(R.string.passcode_created), ShadowToast.getTextOfLatestToast());
        // without strong biometrics the lock must not start a prompt: stored as off
        assertFalse(prefs.getBoolean("biometricstatus", true));
        assertEquals(SplashActivity.class.getName(), next(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void setPasscodeMismatchStartsOverWithoutStoring() {
        SetPassCode set = Robolectric.buildActivity(SetPassCode.class).setup().get();
        // "1111" and then "2222" do not match, so the prompt returns to the first step and no PIN
        // is stored.
        type(set, "1111");
        type(set, "2222");
        assertEquals(context.getString(R.string.passcodes_not_matching), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.set_passcode),
                ((TextView) set.findViewById(R.id.txt)).getText().toString());
        assertFalse(prefs.contains("pass_shared"));
        assertNull(next(set));
        // back at the first entry: the second try is a new PIN and its confirmation
        type(set, "2222");
        type(set, "2222");
        assertEquals("2222", prefs.getString("pass_shared", ""));
    }

    @Test
    public void changePasscodeNeedsOldPinThenConfirmedNewOne() {
        // With a PIN already stored, SetPassCode opens in change mode and first asks for the old
        // PIN.
        prefs.edit().putString("pass_shared", "1234").commit();
        SetPassCode change = Robolectric.buildActivity(SetPassCode.class).setup().get();
        TextView prompt = change.findViewById(R.id.txt);
        assertEquals(context.getString(R.string.enter_old_passcode), prompt.getText().toString());
        // A wrong old PIN toasts and keeps the old-PIN prompt, so the user cannot reach the
        // new-PIN step.
        type(change, "9999");
        assertEquals(context.getString(R.string.incorrect_passcode), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.enter_old_passcode), prompt.getText().toString());

        // The correct old PIN moves to the new-PIN prompt.
        type(change, "1234");
        assertEquals(context.getString(R.string.set_passcode), prompt.getText().toString());
        // a mismatched confirmation asks for the new PIN again, not the old one
        type(change, "5678");
        type(change, "5679");
        assertEquals(context.getString(R.string.set_passcode), prompt.getText().toString());
        // After the mismatch the stored PIN is still the old "1234", so nothing is written until a
        // confirmation matches.
        assertEquals("1234", prefs.getString("pass_shared", ""));
        type(change, "5678");
        type(change, "5678");
        assertEquals("5678", prefs.getString("pass_shared", ""));
        assertEquals(context.getString(R.string.passcode_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), next(change));
    }

    @Test
    public void removePasscodeRefusesWrongPinAndRestartsUnlocked() {
        // Besides the PIN, the terms and passcode-asked flags are set, so the final splash check
        // is not held up by first-run prompts.
        prefs.edit().putInt("theme", R.style.colorTheme2).putString("pass_shared", "1234")
                .putInt("termsaccept", 1).putInt("passcodeasked", 1).commit();
        RemovePasscode remove = Robolectric.buildActivity(RemovePasscode.class).setup().get();
        type(remove, "4321");
        assertEquals(context.getString(R.string.incorrect_passcode), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("pass_shared", ""));
        assertNull(next(remove));

        type(remove, "1234");
        // Removal leaves "pass_shared" holding an empty string rather than deleting the key.
        assertEquals("", prefs.getString("pass_shared", ""));
        assertEquals(SplashActivity.class.getName(), next(remove));
        assertTrue(remove.isFinishing());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A splash built with that empty PIN goes straight to MainActivity, with no lock screen in
        // between.
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void settingsPasscodeRowWithoutPasscodeOpensSetPasscode() {
        // No "pass_shared" is stored, so the row opens SetPassCode directly instead of a menu.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.passcodelin).performClick();
        assertEquals(SetPassCode.class.getName(), next(settings));
    }

    @Test
    public void settingsPasscodeMenuChangesRemovesAndTogglesBiometric() {
        // With a PIN stored, the row opens a dialog that offers change, remove and a biometric
        // toggle.
        prefs.edit().putString("pass_shared", "1234").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.passcodelin);

        // Each option is tried on a freshly opened dialog, because choosing change or remove
        // starts another screen.
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        assertEquals(SetPassCode.class.getName(), next(settings));

        row.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.remove).performClick();
        assertEquals(RemovePasscode.class.getName(), next(settings));
        // Choosing remove also dismisses the menu.
        assertFalse(menu.isShowing());

        row.performClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.biometriclin).getVisibility());
        CheckBox box = menu.findViewById(R.id.biometriccheck);
        // The box starts checked even though "biometricstatus" was never written, so an absent key
        // reads as on.
        assertTrue(box.isChecked());
        // Each tap flips the box and writes the new value to "biometricstatus" at once.
        box.performClick();
        assertFalse(prefs.getBoolean("biometricstatus", true));
        box.performClick();
        assertTrue(prefs.getBoolean("biometricstatus", false));

        noStrongBiometrics();
        row.performClick();
        // Once the shadow reports no strong biometrics, a newly opened menu hides the whole
        // biometric row.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.biometriclin).getVisibility());
    }
}
