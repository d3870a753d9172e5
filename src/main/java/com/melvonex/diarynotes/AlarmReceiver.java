/*
 * Shows a reminder notification when the alarm broadcast arrives, except on the first delivery,
 * which only records a flag in the "pref" preferences. Later deliveries register the "life_diary"
 * channel and pick one of five reminder texts at random. They then post a notification whose tap
 * opens MainActivity with a "reminder" extra. The channel id given to the builder must match the
 * one created in createNotificationChannel, or Android 8.0 and later will not show the
 * notification.
 */
package com.melvonex.diarynotes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        //check if the notification flag has been set yet
        if(context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("notification",0)==0){
            //first alarm: only set the flag, no notification is shown
            SharedPreferences.Editor editor = context.getSharedPreferences("pref",
                    Context.MODE_PRIVATE).edit();
            editor.putInt("notification", 1);
            // commit writes synchronously, so the flag is stored before onReceive returns and the
            // next broadcast takes the notification branch.
            editor.commit();
        }
        else{


                // This runs on every notifying broadcast. Creating a channel whose id already
                // exists does not add a second one, and before Android 8.0 the method does
                // nothing.
                createNotificationChannel(context);

                ArrayList<String> msg_notification = new ArrayList<>();


                msg_notification.add(context.getResources().getString(R.string.notification_msg1));
                msg_notification.add(context.getResources().getString(R.string.notification_msg2));
                msg_notification.add(context.getResources().getString(R.string.notification_msg3));
                msg_notification.add(context.getResources().getString(R.string.notification_msg4));
                msg_notification.add(context.getResources().getString(R.string.notification_msg5));


                int rndmax = (msg_notification.size())-1;
                int rndmin = 0;
                Random rand = new Random();
                // With five messages rndmax is 4, so nextInt(5) yields 0 to 4 and every entry can
                // be chosen; adding a string to the list widens the range automatically.
                int rndnumber = rand.nextInt((rndmax - rndmin) + 1) + rndmin;

                Intent reminderIntent = new Intent(context, MainActivity.class);
                reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                reminderIntent.putExtra("notification","reminder");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras each time.
                PendingIntent reminderPendingIntent = PendingIntent.getActivity(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context, "life_diary");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    nbuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                    nbuilder.setColor(context.getResources().getColor(R.color.notificationbackground));

                } else {
                    nbuilder.setSmallIcon(R.drawable.ic_library_books_black_24dp);
                }

                nbuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                nbuilder.setContentTitle(context.getResources().getString(R.string.reminder))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg_notification.get(rndnumber)))
                        .setContentIntent(reminderPendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                // Tapping the notification both opens MainActivity and removes the notification.
                nbuilder.setAutoCancel(true);


                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                // The fixed id 0 means each new reminder replaces the previous one still in the
                // shade instead of stacking.
                notificationManager.notify(0, nbuilder.build());
        }
    }


    private void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Life diary";
            String description = "Life diary reminder";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel("life_diary", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
