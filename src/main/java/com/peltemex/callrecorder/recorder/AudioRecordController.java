/*
 * Broadcast receiver that starts and stops AudioRecorderService in response to two custom actions,
 * copying five call extras onto the service intent. Static fields record whether a start was
 * issued and which service component was used, so that state is shared by every receiver instance
 * in the process. A second start is ignored until a stop arrives, and a stop with no start only
 * logs a warning.
 */
package com.peltemex.callrecorder.recorder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

public class AudioRecordController extends BroadcastReceiver {

    /**
     * Set only after the service start has been requested, and cleared only by a stop action.
     */
    private static boolean isRecording = false;
    private static ComponentName serviceComponent = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AudioRecorderService recorderService = AudioRecorderService.getInstance();

        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.sparkling.infinixcallrecorder.START_RECORDING")) {
                if (!isRecording) {
                    Timber.tag("C#R_AudioRecCTLR").i("Action >> *** Start recording ***");

                    Intent service = new Intent(context, AudioRecorderService.class);
                    // An explicit intent already carries its component, and the stop branch puts
                    // the saved component back onto the intent it builds.
                    serviceComponent = service.getComponent();

                    String phone = intent.getStringExtra("ARG_NUM_PHONE");
                    boolean incoming = intent.getBooleanExtra("ARG_INCOMING", false);
                    // Defaults to 0 when the extra is absent; the service lets source 0 start
                    // without a matching CallAppFilter.
                    int source = intent.getIntExtra("ARG_SOURCE", 0);
                    String contact = intent.getStringExtra("ARG_NAME");
                    String packageName = intent.getStringExtra("ARG_PACKAGE_NAME");
                    service.putExtra("ARG_NUM_PHONE", phone);
                    service.putExtra("ARG_INCOMING", incoming);
                    service.putExtra("ARG_SOURCE", source);
                    service.putExtra("ARG_NAME", contact);
                    service.putExtra("ARG_PACKAGE_NAME", packageName);
                    Timber.tag("C#R_AudioRecCTLR").d("Ph : " + phone + ", Incoming : " + incoming + ", Source : " + source + ", Name : " + contact + ", Package : " + packageName);
                    // startForegroundService obliges the service to call startForeground soon
                    // after it starts, which AudioRecorderService does in onStartCommand.
                    ContextCompat.startForegroundService(context, service);
                    isRecording = true;
                }
            } else if (action.equals("com.sparkling.infinixcallrecorder.STOP_RECORDING")) {
                if (isRecording) {
                    Timber.tag("C#R_AudioRecCTLR").i("Stop recording > stop service :D");
                    Intent service = new Intent(context, AudioRecorderService.class);
                    service.setComponent(serviceComponent);
                    context.stopService(service);
                    isRecording = false;
                } else {
                    Timber.tag("C#R_AudioRecCTLR").w("Stop recording > recording not started !!!");
                }
                // Cleared after every stop action, whether or not a recording was running.
                serviceComponent = null;
            }
        } else {
            // A null or empty action is logged and ignored, and so is any action other than the
            // two handled above.
            Timber.tag("C#R_AudioRecCTLR").w("Empty action received!!");
        }
    }
}
