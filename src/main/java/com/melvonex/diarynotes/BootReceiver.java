/*
 * Schedules the repeating reminder alarm that delivers to AlarmReceiver, using the time and
 * interval saved in "pref", unless "setalarm" has been set to false.
 */
package com.melvonex.diarynotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent's action is not checked, so any broadcast this receiver gets reschedules the
        // alarm.
        turnonalarm(context);

    }

    public void turnonalarm(Context context){

        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        if(prefs.getBoolean("setalarm", true)){

            long reminderTime = prefs.getLong("remindertime", 55800000L);
            // Both values are milliseconds: remindertime is an absolute wall-clock time, and the
            // default interval, AlarmManager.INTERVAL_DAY, is 24 hours.
            long interval = prefs.getLong("repeattime", AlarmManager.INTERVAL_DAY);

            Intent intent = new Intent(context, AlarmReceiver.class);
            // The target and request code 0 are the same on each call, so AlarmManager replaces
            // the earlier alarm rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Inexact repeating lets the system shift delivery to batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, reminderTime, interval, pendingIntent);

        }

    }
}
