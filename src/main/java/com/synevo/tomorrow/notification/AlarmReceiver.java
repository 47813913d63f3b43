/*
 * Turns an alarm broadcast into a notification whose text is the "TEXT" extra. It uses the default
 * notification sound and a tap action that opens MainActivity above its declared parent screens.
 * Each notification is posted under an id taken from TomorrowUtils. The fields are reassigned on
 * every broadcast and read only inside onReceive.
 */
package com.synevo.tomorrow.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.common.TomorrowUtils;
import com.synevo.tomorrow.home.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

    private String msg;
    private PendingIntent pendingIntent;
    private Uri alarmSound;
    private int color;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AM", String.valueOf(intent));
        // If the broadcast has no "TEXT" extra, msg is null and the notification shows no body
        // text.
        msg = intent.getStringExtra("TEXT");

        color = ContextCompat.getColor(context, R.color.colorDarkGreen);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack reads the parent activities declared in the manifest, so Back from the
        // opened MainActivity goes through those screens.
        stackBuilder.addParentStack(MainActivity.class );
        stackBuilder.addNextIntent(notificationIntent);
        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every notification uses request code 0 and an intent with no extras. They all share one
        // PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("Tomorrow Reminder")
                .setContentText(msg)
                .setTicker("New Message Alert!")
                .setSmallIcon(R.drawable.ic_stat_ic_notification_copy)
                .setSound(alarmSound)
                .setColor(color)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
        // Whether a new notification replaces an older one or appears beside it depends on whether
        // getNotificationId returns a new id.
        notificationManager.notify(TomorrowUtils.getInstance().getNotificationId(), notification);
    }
}
