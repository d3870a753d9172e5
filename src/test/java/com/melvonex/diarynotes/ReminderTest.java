/*
 * Drives the daily reminder end to end under Robolectric, starting the app's real
 * SettingsActivity, BootReceiver, AlarmReceiver and MainActivity against the shadow AlarmManager
 * and NotificationManager. Each test first seeds state, either by calling BootReceiver.turnonalarm
 * directly or by committing values to the "pref" preferences. It then advances the main looper
 * with idle so that posted and delayed work runs before anything is checked. The helper onlyAlarm
 * also acts as an assertion, so a missing or duplicated alarm fails wherever it is used.
 */
package com.melvonex.diarynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

/** The daily reminder: Settings' popup, AlarmReceiver, the reminder's way in, BootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The leading 24L makes the product long, 86,400,000 ms, so multiples such as 7 * DAY and 31 *
     * DAY are also computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due. idle(0)
     * runs only work that is due already, while idle(600) also covers callbacks posted with a
     * delay of up to 600 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Fails unless exactly one alarm is pending, so a reschedule that adds a second alarm
        // instead of replacing the first is caught here.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** Opens Settings' reminder popup with the alarm already scheduled, as at launch. */
    private Dialog openReminderPopup(SettingsActivity settings) {
        settings.findViewById(R.id.reminderlin).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Lets the popup's posted work run, such as the spinner's initial selection callback,
        // before the test touches its views.
        idle(0);
        return popup;
    }

    private SettingsActivity settingsWithAlarm() {
        // Schedules the alarm before Settings opens, so the popup's switch starts checked, as it
        // does after a real launch.
        new BootReceiver().turnonalarm(context);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void reminderSwitchOffCancelsAndOnSchedulesAgain() {
        SettingsActivity settings = settingsWithAlarm();
        Switch toggle = openReminderPopup(settings).findViewById(R.id.alarmswitch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The default of true means this passes only if false was actually written, not merely
        // because the key is missing. The same holds in reverse for the default of false further
        // down.
        assertFalse(prefs.getBoolean("setalarm", true));
        TextView status = settings.findViewById(R.id.reminderstatus);
        assertEquals(context.getString(R.string.off), status.getText().toString());

        toggle.performClick();
        // No repeattime has been stored at this point, so turning the reminder back on must fall
        // back to a one-day interval.
        assertEquals(DAY, onlyAlarm().getIntervalMs());
        assertTrue(prefs.getBoolean("setalarm", false));
        assertEquals(context.getString(R.string.on), status.getText().toString());
    }

    @Test
    public void reminderIntervalFromSpinnerReschedules() {
        SettingsActivity settings = settingsWithAlarm();
        Spinner interval = openReminderPopup(settings).findViewById(R.id.spinner);
        // the spinner's own first selection on opening changes nothing
        assertEquals(DAY, onlyAlarm().getIntervalMs());
        assertFalse(prefs.contains("repeattime"));

        interval.setSelection(1);
        // Position 1 is expected to map to 7 days; the 600 ms covers any delayed handling of the
        // selection.
        idle(600);
        assertEquals(7 * DAY, prefs.getLong("repeattime", 0));
        assertEquals(7 * DAY, onlyAlarm().getIntervalMs());

        // Monthly is 31 days, beyond int range: it must not wrap to a negative interval
        interval.setSelection(2);
        idle(600);
        // 31 * DAY is 2,678,400,000 ms, which is above int's maximum of 2,147,483,647.
        assertEquals(31 * DAY, onlyAlarm().getIntervalMs());

        // reopened, the popup shows the stored interval and leaves it alone
        Spinner reopened = openReminderPopup(settings).findViewById(R.id.spinner);
        idle(600);
        // Position 2 comes back from the stored 31-day value, and the reopening's own selection
        // callback must not overwrite repeattime.
        assertEquals(2, reopened.getSelectedItemPosition());
        assertEquals(31 * DAY, prefs.getLong("repeattime", 0));
    }

    @Test
    public void reminderTimePickerStoresTimeAndReschedules() throws Exception {
        SettingsActivity settings = settingsWithAlarm();
        TextView time = openReminderPopup(settings).findViewById(R.id.alarmtime);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);

        // SimpleDateFormat("HH:mm") parses 21:05 as that time on the epoch date in the default
        // time zone, not on today. The app must store and schedule exactly this value, and the
        // label reformats it into 12-hour form with an AM/PM marker.
        long expected = new SimpleDateFormat("HH:mm").parse("21:05").getTime();
        assertEquals(expected, prefs.getLong("remindertime", 0));
        assertEquals(new SimpleDateFormat("hh:mm aa").format(expected), time.getText().toString());
        assertEquals(expected, onlyAlarm().getTriggerAtMs());
    }

    @Test
    public void secondAlarmPostsNotificationThatOpensNewEntry() {
        // These keys keep home free of its first-launch prompts, so the reminder handling is what
        // runs when the notification is tapped.
        prefs.edit().putInt("theme", R.style.colorTheme2).putInt("termsaccept", 1)
                .putInt("passcodeasked", 1).commit();
        new BootReceiver().turnonalarm(context);
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // the first broadcast only sets the flag
        alarms.fireAlarm(onlyAlarm());
        idle(0);
        assertEquals(1, prefs.getInt("notification", 0));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // With the flag already set to 1, the same alarm firing a second time must post exactly
        // one notification.
        alarms.fireAlarm(onlyAlarm());
        idle(0);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());

        // tapping it opens home with notification=reminder, which goes on to a new entry
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("reminder", tap.getStringExtra("notification"));
        // No passcode is stored here, so home must forward straight to CreateMemory.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(CreateMemory.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderWithPasscodeGoesThroughLock() {
        prefs.edit().putInt("theme", R.style.colorTheme2).putInt("termsaccept", 1)
                .putString("pass_shared", "1234").commit();
        Intent tap = new Intent(context, MainActivity.class).putExtra("notification", "reminder");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Passcode.class.getName(), next.getComponent().getClassName());
        assertEquals("reminder", next.getStringExtra("pass_extra"));
    }

    @Test
    public void bootBroadcastReschedulesStoredReminder() {
        // The boot handling must copy these stored values unchanged: the trigger time from
        // remindertime and the interval from repeattime.
        prefs.edit().putLong("remindertime", 72000000L).putLong("repeattime", 7 * DAY).commit();
        // Sent as a broadcast rather than called directly, so BootReceiver is reached through its
        // registration for this action.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(72000000L, alarm.getTriggerAtMs());
        assertEquals(7 * DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
