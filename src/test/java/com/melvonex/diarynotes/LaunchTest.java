/*
 * Checks where the splash screen sends the user for three stored states, and whether it schedules
 * the reminder alarm. launch builds the splash, requires that it finish, and returns the class
 * name of the activity it started. Each test first writes preferences, then calls launch and
 * inspects the home screen or the shadow alarm manager.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

    private String launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must finish after handing off; one that stays open fails here.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallChoosesThemeAndSchedulesReminder() {
        // With nothing stored the splash opens ChooseTheme and sets exactly one alarm.
        assertEquals(ChooseTheme.class.getName(), launch());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void storedThemeOpensHomeWithEmptyLanding() {
        // The terms key is preset as answered along with a theme, so the splash goes straight
        // home.
        prefs.edit().putInt("theme", R.style.colorTheme1).putInt("termsaccept", 1).commit();
        assertEquals(MainActivity.class.getName(), launch());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh database has no entries, so landing image and text both show.
        assertEquals(View.VISIBLE, home.findViewById(R.id.landingimage).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.landingtext).getVisibility());
    }

    @Test
    public void storedPasscodeOpensLockAndReminderOffIsNotScheduled() {
        // A stored passcode routes to the lock screen even with a theme set, and setalarm false
        // leaves no alarm scheduled.
        prefs.edit().putInt("theme", R.style.colorTheme1).putString("pass_shared", "1234")
                .putBoolean("setalarm", false).commit();
        assertEquals(Passcode.class.getName(), launch());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
