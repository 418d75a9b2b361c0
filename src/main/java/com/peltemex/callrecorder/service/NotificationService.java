/*
 * Notification listener that reads call notifications and drives recording by broadcasting start
 * and stop actions to this app only.
 */
package com.peltemex.callrecorder.service;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.service.filter.CallAppFilter;

/**
 * Turns the call notifications of the recorded call apps into the recorder's broadcasts: a ringing
 * call marks the next recording incoming, an ongoing call starts recording and its removal stops it.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Static and shared across callbacks: it is set by any non-ongoing call notification, sent
     * with the next start broadcast, and cleared when a call notification is removed.
     */
    public static boolean incomingCall = false;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        CallAppFilter callApp = findCallApp(sbn);
        if (callApp == null) {
            return;
        }
        // A call notification that is not ongoing is taken as ringing, so it only marks the call
        // incoming and starts nothing.
        if (!sbn.isOngoing()) {
            incomingCall = true;
            return;
        }
        Intent intent = new Intent("com.sparkling.infinixcallrecorder.START_RECORDING");
        intent.setPackage(getPackageName());
        intent.putExtra("ARG_SOURCE", callApp.getSource());
        // EXTRA_TITLE may be absent, in which case ARG_NAME is null.
        intent.putExtra("ARG_NAME", sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
        intent.putExtra("ARG_PACKAGE_NAME", sbn.getPackageName());
        intent.putExtra("ARG_INCOMING", incomingCall);
        sendBroadcast(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (findCallApp(sbn) == null) {
            return;
        }
        sendBroadcast(new Intent("com.sparkling.infinixcallrecorder.STOP_RECORDING").setPackage(getPackageName()));
        incomingCall = false;
    }

    private CallAppFilter findCallApp(StatusBarNotification sbn) {
        // Only notifications in the call category count, and the first filter in App's list whose
        // package matches wins.
        if (!Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
            return null;
        }
        for (CallAppFilter callApp : App.getCallAppFilters()) {
            if (callApp.matches(sbn.getPackageName())) {
                return callApp;
            }
        }
        return null;
    }
}
