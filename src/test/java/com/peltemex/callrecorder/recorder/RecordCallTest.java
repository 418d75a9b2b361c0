package com.peltemex.callrecorder.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.contacts.DatabaseHelper;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.service.NotificationService;
import com.peltemex.callrecorder.util.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

    private static final String START = "com.sparkling.infinixcallrecorder.START_RECORDING";
    private static final String STOP = "com.sparkling.infinixcallrecorder.STOP_RECORDING";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endAnyRecording() {
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        NotificationService.incomingCall = false;
    }

    @Test
    public void recordsACallFromStartBroadcastToSavedRow() {
        ServiceController<AudioRecorderService> service = startRecording(1, "com.whatsapp", "+15550100", false);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Recording started = App.getRecordingRepository().getRecording(1, 0);
        assertEquals("+15550100", started.getPhoneNumber());
        assertEquals("+15550100", started.getContactName());
        assertEquals("+15550100", started.getCallerKey());
        assertEquals("com.whatsapp", started.getPackageName());
        assertEquals(1, started.getSource());
        assertFalse(started.isFavorite());
        assertFalse(started.isIncoming());

        stopRecording(service);

        Recording saved = App.getRecordingRepository().getRecording(1, 1);
        assertTrue(saved.getFilePath(), saved.getFilePath().contains("/recordings/1_+15550100_"));
        assertEquals(saved.getFilePath(), saved.getUri());
        assertTrue(saved.getStartTime() > 0);
        assertEquals(saved.getEndTime() - saved.getStartTime(), saved.getDuration());
        assertEquals(7, saved.getAudioSource());
        assertEquals(-1, saved.getContactId());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("RECORDINGS_SAVED", 0));
    }

    @Test
    public void refusesWhenSwitchedOffOrNoCallAppMatches() {
        AdConfig.setCallsEnabled(false);
        assertTrue(shadowOf(startRecording(1, "com.whatsapp", "+15550100", false).get()).isStoppedBySelf());
        AdConfig.setCallsEnabled(true);
        endAnyRecording();
        assertTrue(shadowOf(startRecording(2, "com.example.chat", "+15550100", false).get()).isStoppedBySelf());

        assertNull(App.getRecordingRepository().getById(1));
        assertFalse(new File(app.getFilesDir(), "recordings").exists()
                && new File(app.getFilesDir(), "recordings").list().length > 0);
    }

    @Test
    public void speakerBubbleTogglesTheSpeakerphone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AudioRecorderService service = startRecording(1, "com.whatsapp", "+15550100", false).get();
        idle();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, overlays.size());
        ImageView speaker = overlays.get(0).findViewById(R.id.iv_speaker);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        overlays.get(0).performClick();
        for (int i = 0; i < 100 && !audio.isSpeakerphoneOn(); i++) {
            Thread.sleep(20);
        }
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loudspeaker_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        overlays.get(0).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loudspeaker_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void controllerIgnoresASecondStartAndAStrayStop() {
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).getNextStoppedService());

        app.sendBroadcast(startIntent(1, "com.whatsapp", "+15550100", false));
        app.sendBroadcast(startIntent(1, "com.whatsapp", "+15550199", false));
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void incomingCallsShareOnePrivateNumberContact() {
        stopRecording(startRecording(1, "com.whatsapp", null, true));
        stopRecording(startRecording(1, "com.whatsapp", null, true));

        Cursor contacts = new DatabaseHelper(app).getReadableDatabase()
                .query("contacts", new String[]{"_id"}, "private_number=1", null, null, null, null);
        assertEquals(1, contacts.getCount());
        contacts.moveToFirst();
        long contactId = contacts.getLong(0);
        contacts.close();
        assertEquals(contactId, App.getRecordingRepository().getById(1).getContactId());
        assertEquals(contactId, App.getRecordingRepository().getById(2).getContactId());
        assertEquals("1__Alice", App.getRecordingRepository().getById(2).getCallerKey());
    }

    @Test
    public void notificationServiceTurnsCallNotificationsIntoStartAndStop() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification ringing = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                .setContentTitle("Bob").build();
        service.onNotificationPosted(notification("org.telegram.messenger", ringing));
        assertTrue(NotificationService.incomingCall);

        Notification ongoing = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                .setContentTitle("Bob").setOngoing(true).build();
        service.onNotificationPosted(notification("org.telegram.messenger", ongoing));
        service.onNotificationPosted(notification("org.example.other", ongoing));
        service.onNotificationRemoved(notification("org.telegram.messenger", ongoing));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(START, sent.get(0).getAction());
        assertEquals(2, sent.get(0).getIntExtra("ARG_SOURCE", -1));
        assertEquals("Bob", sent.get(0).getStringExtra("ARG_NAME"));
        assertEquals("org.telegram.messenger", sent.get(0).getStringExtra("ARG_PACKAGE_NAME"));
        assertTrue(sent.get(0).getBooleanExtra("ARG_INCOMING", false));
        assertEquals(STOP, sent.get(1).getAction());
        assertFalse(NotificationService.incomingCall);
    }

    private StatusBarNotification notification(String packageName, Notification notification) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    private Intent startIntent(int source, String packageName, String phone, boolean incoming) {
        return new Intent(START).setPackage(app.getPackageName())
                .putExtra("ARG_NUM_PHONE", phone)
                .putExtra("ARG_NAME", "Alice")
                .putExtra("ARG_SOURCE", source)
                .putExtra("ARG_PACKAGE_NAME", packageName)
                .putExtra("ARG_INCOMING", incoming);
    }

    /**
     * Sends START and runs the service that the controller started with its intent.
     */
    private ServiceController<AudioRecorderService> startRecording(int source, String packageName, String phone,
                                                                   boolean incoming) {
        app.sendBroadcast(startIntent(source, packageName, phone, incoming));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(AudioRecorderService.class, started).create().startCommand(0, 1);
    }

    private void stopRecording(ServiceController<AudioRecorderService> service) {
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
