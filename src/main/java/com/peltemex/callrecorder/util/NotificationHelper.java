/*
 * Builds the notification for the recording service on the "recording" channel. The first call
 * creates that channel with low importance, and later calls reuse it. With state 1 the
 * notification shows the recording text and is ongoing. Any other state shows the idle text, and
 * the user can swipe it away.
 */
package com.peltemex.callrecorder.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.sparkling.infinixcallrecorder.R;

public class NotificationHelper {

    /**
     * Android keeps a channel once it has been created, so changing this id leaves the old channel
     * on the device and creates a new one.
     */
    private static final String CHANNEL_ID = "recording";

    /**
     * The foreground notification of a recording: state 1 while recording; count is shown as the
     * notification's number when above 0. The channel is made on first use.
     */
    public static Notification createNotification(Context context, int state, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup returns null only until the channel exists, so the channel's name and
        // importance are set just once.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(state == 1 ? R.string.recording_call : R.string.recorder_idle))
                .setNumber(count)
                .setOngoing(state == 1)
                .build();
    }
}
