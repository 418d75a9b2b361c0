/*
 * Runs the recorder end to end under Robolectric. START and STOP broadcasts go to the app's own
 * package, the receiving controller starts or stops AudioRecorderService, and each test runs that
 * service by hand with the intent it was started with. A fake microphone supplies a known tone, so
 * the saved WAV file can be checked sample by sample. State that would carry into the next test is
 * reset after each one: a recording left running, the static incoming-call flag and the fake audio
 * source.
 */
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
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.contacts.DatabaseHelper;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.service.NotificationService;
import com.peltemex.callrecorder.ui.MainActivityTest;
import com.peltemex.callrecorder.ui.fragments.records.RecordsScreenTest;
import com.peltemex.callrecorder.util.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

    /**
     * These action strings must match what the app's receiver listens for. setPackage on each
     * intent limits delivery to this app.
     */
    private static final String START = "com.sparkling.infinixcallrecorder.START_RECORDING";
    private static final String STOP = "com.sparkling.infinixcallrecorder.STOP_RECORDING";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for every test, so each test gets a fresh Tone whose sample
     * count starts at 0.
     */
    private final Tone tone = new Tone();

    @Before
    public void microphoneSaysATone() {
        // The source is set before each test, so whatever recording the test starts reads the tone
        // instead of silence.
        ShadowAudioRecord.setSource(tone);
    }

    @After
    public void endAnyRecording() {
        // STOP is sent even when nothing is recording. controllerIgnoresASecondStartAndAStrayStop
        // shows that a stray STOP does nothing.
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        // notificationServiceTurnsCallNotificationsIntoStartAndStop sets this static flag, so it
        // is cleared here to keep it out of later tests.
        NotificationService.incomingCall = false;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsACallFromStartBroadcastToSavedRow() throws Exception {
        // Source 1, an outgoing call from a call app's package with a known number.
        ServiceController<AudioRecorderService> service = startRecording(1, "com.whatsapp", "+15550100", false);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.get().getForegroundServiceType());
        // The row already exists while recording, before any STOP. With no matching contact, the
        // name and the caller key both fall back to the number.
        Recording started = App.getRecordingRepository().getRecording(1, 0);
        assertEquals("+15550100", started.getPhoneNumber());
        assertEquals("+15550100", started.getContactName());
        assertEquals("+15550100", started.getCallerKey());
        assertEquals("com.whatsapp", started.getPackageName());
        assertEquals(1, started.getSource());
        assertFalse(started.isFavorite());
        assertFalse(started.isIncoming());

        // The 50 ms wait gives the recorder about ten 5 ms reads of the tone, so at least some
        // samples are saved.
        Thread.sleep(50);
        stopRecording(service);

        // After the stop, the same row is looked up with 1 as the second argument instead of 0.
        Recording saved = App.getRecordingRepository().getRecording(1, 1);
        // The file path holds the source and the number, as in 1_+15550100_.
        assertTrue(saved.getFilePath(), saved.getFilePath().contains("/recordings/1_+15550100_"));
        assertEquals(saved.getFilePath(), saved.getUri());
        assertTrue(saved.getStartTime() > 0);
        // The stored duration must be exactly the end time minus the start time.
        assertEquals(saved.getEndTime() - saved.getStartTime(), saved.getDuration());
        assertEquals(7, saved.getAudioSource());
        assertEquals(-1, saved.getContactId());
        // UsageTracker counts one saved recording under RECORDINGS_SAVED.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("RECORDINGS_SAVED", 0));

        byte[] bytes = Files.readAllBytes(Paths.get(saved.getFilePath()));
        // WAV header fields are little-endian, so the buffer reads them in that order.
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, StandardCharsets.US_ASCII));
        // Standard WAV header offsets: 20 is the audio format (1 means PCM), 22 is the channel
        // count (mono), and 34 is the bits per sample.
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(16, wav.getShort(34));
        assertTrue(tone.samples > 0);
        // The data size at offset 40 is two bytes per sample and equals the file length minus the
        // 44-byte header. For example, 800 samples give 1600 data bytes in a 1644-byte file.
        assertEquals(tone.samples * 2, wav.getInt(40));
        assertEquals(bytes.length - 44, wav.getInt(40));
        // Each sample must match in order, so a dropped, repeated or reordered sample fails the
        // test.
        for (int i = 0; i < tone.samples; i++) {
            assertEquals(Tone.sample(i), wav.getShort(44 + 2 * i));
        }
    }

    @Test
    public void aRecordedCallPlaysOnItsRecordsScreen() throws Exception {
        // AsyncTasks run at once on the calling thread, so the screen's background loads finish
        // inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 2000 ms duration with no preparation delay, so playback can
        // start and move the seek bar.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ServiceController<AudioRecorderService> service = startRecording(1, "com.whatsapp", "+15550100", false);
        Thread.sleep(50);
        stopRecording(service);

        RecyclerView list = RecordsScreenTest.open(MainActivityTest.launch()).getView().findViewById(R.id.recyclerView);
        // Three seconds of main-looper time let posted and delayed UI work run before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Laying out the list creates the view holders that the next line looks up.
        MainActivityTest.rows(list);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.playButton).performClick();
        SeekBar seekBar = row.findViewById(R.id.seekBar);
        // The wait polls for up to 10 s for the player to move the seek bar.
        MainActivityTest.await(() -> seekBar.getProgress() > 0);
        // The test expects the row's file under filesDir, named from its file name plus ".wav".
        assertTrue(new File(app.getFilesDir(), App.getRecordingRepository().getById(1).getFileName() + ".wav").exists());
    }

    @Test
    public void refusesWhenSwitchedOffOrNoCallAppMatches() {
        // With calls switched off, the test expects the service to stop itself instead of
        // recording.
        AdConfig.setCallsEnabled(false);
        assertTrue(shadowOf(startRecording(1, "com.whatsapp", "+15550100", false).get()).isStoppedBySelf());
        AdConfig.setCallsEnabled(true);
        // Resetting between the two attempts means the second START is not treated as a second
        // start while one is running.
        endAnyRecording();
        // A package the controller does not recognise also makes the service stop itself.
        assertTrue(shadowOf(startRecording(2, "com.example.chat", "+15550100", false).get()).isStoppedBySelf());

        // Neither refused attempt writes a row.
        assertNull(App.getRecordingRepository().getById(1));
        // The test passes when the recordings folder is missing or is present but empty.
        assertFalse(new File(app.getFilesDir(), "recordings").exists()
                && new File(app.getFilesDir(), "recordings").list().length > 0);
    }

    @Test
    public void speakerBubbleTogglesTheSpeakerphone() throws Exception {
        // Overlay permission is granted so the service can add its floating bubble.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AudioRecorderService> recording = startRecording(1, "com.whatsapp", "+15550100", false);
        AudioRecorderService service = recording.get();
        // Idling lets the service's posted work add the bubble to the window manager.
        idle();
        // Exactly one view is expected in the window manager: the bubble.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, overlays.size());
        ImageView speaker = overlays.get(0).findViewById(R.id.iv_speaker);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        overlays.get(0).performClick();
        // The speaker may be turned on off the main thread, so this polls for up to 2 s (100 tries
        // of 20 ms). The switch-off after the second click is checked at once.
        for (int i = 0; i < 100 && !audio.isSpeakerphoneOn(); i++) {
            Thread.sleep(20);
        }
        assertTrue(audio.isSpeakerphoneOn());
        // The bubble's icon follows the speaker state, as the resource id it was created from
        // shows.
        assertEquals(R.drawable.ic_loudspeaker_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        overlays.get(0).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loudspeaker_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        stopRecording(recording);
    }

    @Test
    public void controllerIgnoresASecondStartAndAStrayStop() {
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        // A STOP while nothing is recording must not stop any service.
        assertNull(shadowOf(app).getNextStoppedService());

        app.sendBroadcast(startIntent(1, "com.whatsapp", "+15550100", false));
        // A second START with another number arrives while the first call is active.
        app.sendBroadcast(startIntent(1, "com.whatsapp", "+15550199", false));
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
        // Only one start is recorded, so the second START was ignored.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void incomingCallsShareOnePrivateNumberContact() {
        // Two incoming calls, both with no number.
        stopRecording(startRecording(1, "com.whatsapp", null, true));
        stopRecording(startRecording(1, "com.whatsapp", null, true));

        Cursor contacts = new DatabaseHelper(app).getReadableDatabase()
                .query("contacts", new String[]{"_id"}, "private_number=1", null, null, null, null);
        // Exactly one contact is marked as a private number, so the second call reuses the contact
        // the first one made.
        assertEquals(1, contacts.getCount());
        contacts.moveToFirst();
        long contactId = contacts.getLong(0);
        contacts.close();
        assertEquals(contactId, App.getRecordingRepository().getById(1).getContactId());
        assertEquals(contactId, App.getRecordingRepository().getById(2).getContactId());
        // With no number, the expected caller key is the source and the name with an empty part
        // between them.
        assertEquals("1__Alice", App.getRecordingRepository().getById(2).getCallerKey());
    }

    @Test
    public void notificationServiceTurnsCallNotificationsIntoStartAndStop() {
        // Only create() runs. The test then calls the listener callbacks directly with hand-made
        // notifications.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification ringing = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                .setContentTitle("Bob").build();
        // A call notification that is not ongoing (ringing) only raises the incoming flag. The
        // count of two broadcasts below shows it sends nothing.
        service.onNotificationPosted(notification("org.telegram.messenger", ringing));
        assertTrue(NotificationService.incomingCall);

        Notification ongoing = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                .setContentTitle("Bob").setOngoing(true).build();
        // The ongoing call notification from the watched package is the one that sends START.
        service.onNotificationPosted(notification("org.telegram.messenger", ongoing));
        // The same notification from an unrecognised package sends nothing.
        service.onNotificationPosted(notification("org.example.other", ongoing));
        // Removing the call notification sends STOP and clears the incoming flag.
        service.onNotificationRemoved(notification("org.telegram.messenger", ongoing));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(START, sent.get(0).getAction());
        // Calls found through notifications use source 2, and the caller name is taken from the
        // notification title.
        assertEquals(2, sent.get(0).getIntExtra("ARG_SOURCE", -1));
        assertEquals("Bob", sent.get(0).getStringExtra("ARG_NAME"));
        assertEquals("org.telegram.messenger", sent.get(0).getStringExtra("ARG_PACKAGE_NAME"));
        assertTrue(sent.get(0).getBooleanExtra("ARG_INCOMING", false));
        assertEquals(STOP, sent.get(1).getAction());
        assertFalse(NotificationService.incomingCall);
    }

    private StatusBarNotification notification(String packageName, Notification notification) {
        // The package is passed as both the posting package and the operating package, with id 1,
        // no tag and post time 0. Only the package and the notification matter to these tests.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    /**
     * The extras carry the keys the receiver reads, and the caller name is always Alice. The
     * caller-key check in incomingCallsShareOnePrivateNumberContact relies on that name.
     */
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
        // Idling delivers the broadcast, so the controller's receiver runs before the started
        // intent is read.
        idle();
        // Robolectric records started services instead of running them, and this call takes the
        // oldest recorded intent. The test therefore runs the service itself with that intent.
        Intent started = shadowOf(app).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(AudioRecorderService.class, started).create().startCommand(0, 1);
    }

    private void stopRecording(ServiceController<AudioRecorderService> service) {
        app.sendBroadcast(new Intent(STOP).setPackage(app.getPackageName()));
        idle();
        // The controller must have asked for the service to stop.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // destroy runs the service's onDestroy. Every check of the saved row happens after this.
        service.destroy();
    }

    private static void idle() {
        // Runs all main-looper tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A microphone that hears a 440 Hz tone at 16 kHz, 5 ms of it each read.
     */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Number of samples produced so far, which is also the index of the next one. The test
         * thread reads it after the recorder's thread has written it.
         */
        int samples;

        static short sample(int i) {
            // Amplitude 8000 stays inside the short range. At 16000 samples per second a 440 Hz
            // cycle spans about 36.4 samples, and sample 0 is 0.
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // The 5 ms sleep paces the reads like a live microphone.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted read returns no bytes.
                return 0;
            }
            // At most 160 bytes are written per read: 80 16-bit samples, which is 5 ms at 16 kHz.
            ByteBuffer buffer = ByteBuffer.wrap(data, offset, Math.min(size, 160)).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.hasRemaining()) {
                buffer.putShort(sample(samples++));
            }
            // wrap starts the buffer's position at the offset, so subtracting the offset gives the
            // number of bytes written.
            return buffer.position() - offset;
        }
    }
}
