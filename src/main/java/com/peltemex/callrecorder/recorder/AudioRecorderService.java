package com.peltemex.callrecorder.recorder;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.contacts.Contact;
import com.peltemex.callrecorder.repository.db.contacts.DatabaseHelper;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.service.NotificationService;
import com.peltemex.callrecorder.service.filter.CallAppFilter;
import com.peltemex.callrecorder.util.AdConfig;
import com.peltemex.callrecorder.util.NotificationHelper;
import com.peltemex.callrecorder.util.UsageTracker;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

import java.io.File;
import java.util.Date;

import timber.log.Timber;

/**
 * Instances are created by the system from the intents sent by AudioRecordController; onBind
 * returns null, so the service can be started but not bound.
 */
public class AudioRecorderService extends Service {


    /**
     * Set in onCreate and cleared in cleanUp, so getInstance returns null both before the service
     * exists and after it is torn down.
     */
    private static AudioRecorderService instance;


    private SharedPreferences preferences;
    /**
     * Created once per service instance in onCreate; onDestroy saves data only while this session
     * is started and not yet stopped.
     */
    private RecordingSession session;

    private Contact contact;


    private AudioManager audioManager;
    private Thread speakerThread;
    private BubblesManager bubbleManager;


    private String phoneNumber = null, displayName;
    private boolean incoming = false;
    private boolean speakerOn = false;
    /**
     * -1 means no Recording row was inserted, so onDestroy has nothing to update.
     */
    private long currentRecordingId = -1;

    /**
     * Holds the first CallAppFilter whose matches accepted the package name; it stays null when
     * none matched.
     */
    CallAppFilter recordingRule;

    /**
     * bubbleReady becomes true in the bubble manager's initialization callback; bubbleDeferred
     * records a show request made before that, and the callback then performs it.
     */
    boolean bubbleReady = false, bubbleDeferred = false;

    /**
     * Shows the bubble only on API 23 or higher and only with overlay permission; before
     * initialization finishes, the request is deferred to the createTrashBubble callback instead.
     */
    private void showBubbleWhenReady() {

        if (bubbleReady) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    showSpeakerBubble();
                }
            }
        } else {
            bubbleDeferred = true;
        }
    }


    private void showSpeakerBubble() {

        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(AudioRecorderService.this).inflate(R.layout.bubble_layout, null);


        AppCompatImageView btnSpeaker = bubbleView.findViewById(R.id.iv_speaker);

        // The initial icon matches the current speaker state, because speakerOn may already be
        // true from the USE_SPEAKER_PHONE preference.
        if (speakerOn) {
            btnSpeaker.setImageResource(R.drawable.ic_loudspeaker_on);
        } else {
            btnSpeaker.setImageResource(R.drawable.ic_loudspeaker_off);
        }

        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
            }
        });


        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                AppCompatImageView btnSpeaker = bubble.findViewById(R.id.iv_speaker);
                // Each click flips the state: the icon changes first, then disableSpeaker or
                // enableSpeaker updates speakerOn.
                if (speakerOn) {

                    btnSpeaker.setImageResource(R.drawable.ic_loudspeaker_off);
                    disableSpeaker();
                } else {

                    btnSpeaker.setImageResource(R.drawable.ic_loudspeaker_on);
                    enableSpeaker();
                }


            }
        });
        bubbleView.setShouldStickToWall(true);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The bubble is placed 60 pixels right of the screen centre; on a 1080 by 2340 display it
        // lands at x 600, y 1170.
        int width = size.x / 2;
        int height = size.y / 2;


        if (bubbleManager != null) {
            bubbleManager.addBubble(bubbleView, width + 60, height);
        }
    }


    /**
     * The duration comes from the container metadata, which Android reports in milliseconds. A
     * value of "0", or any exception (including a null value that makes parseLong throw), falls
     * back to the session's end time minus its start time; for example, start 1000 and end 61000
     * give 60000.
     */
    private long getDuration(Uri fileUri) {
        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fileUri.getPath());
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.d("EXCEPTIONTIMESTART", "TIME" + mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();
            duration = Long.parseLong(time);
            Log.d("EXCEPTIONTIME", time + "duration =" + duration + "URI PATH=" + fileUri.getPath());
            if (!time.equals("0")) {
                return duration;
            } else {
                String timeException = String.valueOf(session.getEndTime() - session.getStartTime());
                Log.d("EXCEPTIONTIME", timeException);
                return Long.parseLong(timeException);
            }
        } catch (Exception ex) {
            Log.d("EXCEPTIONTIME", ex.toString());
            ex.printStackTrace();
            String timeException = String.valueOf(session.getEndTime() - session.getStartTime());
            Log.d("EXCEPTIONTIME", timeException);
            return Long.parseLong(timeException);
        }

    }

    /**
     * Integer division rounds down, so a 1500-byte file counts as 1 KB; a null URI or path gives
     * 0.
     */
    private long getFileSizeKb(Uri fileUri) {
        long fileSizeKb = 0;
        try {
            if ((fileUri != null) && (fileUri.getPath() != null)) {
                File file = new File(fileUri.getPath());
                fileSizeKb = file.length() / 1024;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileSizeKb;
    }

    private boolean getBooleanExtraOrDefault(Intent intent, String key, boolean defaultValue) {
        if (intent.hasExtra(key)) {
            return intent.getBooleanExtra(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * -1 stands for a missing extra, and because it is not 0, a start with no source extra needs a
     * matching CallAppFilter to go on.
     */
    private int getIntExtraIfPresent(Intent intent, String key) {
        if (intent.hasExtra(key)) {
            return intent.getIntExtra(key, -1);
        } else {
            return -1;
        }
    }



    public static AudioRecorderService getInstance() {
        return instance;
    }

    private String getStringExtraIfPresent(Intent intent, String key) {
        if (intent.hasExtra(key)) {
            return intent.getStringExtra(key);
        } else {
            return null;
        }
    }


    /**
     * Builds the bubble manager with a trash layout; initialize completes asynchronously, and its
     * callback is the only place that sets bubbleReady to true.
     */
    private void createTrashBubble() {

        BubblesManager.Builder builder = new BubblesManager.Builder(this);
        builder.setTrashLayout(R.layout.bubble_trash_layout);
        builder.setInitializationCallback(new OnInitializedCallback() {
            @Override
            public void onInitialized() {
                bubbleReady = true;
                if (bubbleDeferred) {
                    bubbleDeferred = false;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                        if (Settings.canDrawOverlays(AudioRecorderService.this)) {
                            showSpeakerBubble();
                        }
                    }
                }
            }
        });

        bubbleManager = builder.build();
        bubbleManager.initialize();
    }



    void log(String msg) {
        Timber.tag("C#R_RecorderService").w(msg);
    }

    /**
     * Clears the static instance, removes the foreground notification and releases the bubble
     * manager's views; it runs at the end of every onDestroy path.
     */
    private void cleanUp() {
        clearInstance();
        stopForeground(true);

        if (bubbleManager != null) {
            bubbleManager.recycle();
        }
    }

    private void clearInstance() {
        instance = null;
    }

    /**
     * Called before any early return in onStartCommand, so every start satisfies the
     * startForegroundService contract. From API 29 the three-argument form also passes the
     * microphone foreground service type.
     */
    @SuppressLint("WrongConstant")
    private void startForegroundNotification() {
        int type = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            startForeground(
                    545,
                    NotificationHelper.createNotification(AudioRecorderService.this,
                            1,
                            0), type
            );
        } else {
            startForeground(
                    545,
                    NotificationHelper.createNotification(AudioRecorderService.this,
                            1,
                            0)
            );
        }
    }

    /**
     * Can be called even when the speaker was never enabled. The routing mode is reset to normal
     * only if speakerphone is currently on, and interrupting the thread ends its loop.
     */
    void disableSpeaker() {

        if (speakerThread != null) {
            speakerThread.interrupt();
            log("Speaker has been turned off");
        }

        speakerThread = null;
        if (audioManager != null) {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
        speakerOn = false;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // A single session serves the whole lifetime of this service instance.
        session = new RecordingSession();


        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        if (audioManager != null) {
            try {
                // The platform may reject this audio parameter, so any exception is logged and
                // startup continues.
                audioManager.setParameters("noise_suppression=on");
            } catch (Exception e) {
                Timber.tag("C#R_RecorderService").e(e);
            }
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        instance = this;
    }

    @Override
    public void onDestroy() {

        log("RecorderService is stopping now...");

        disableSpeaker();

        // A session that failed to start, or one already stopped, skips saving and goes straight
        // to cleanup.
        if (session.isStarted() && !session.isStopped()) {

            session.stop();

            DatabaseHelper contactsDB = new DatabaseHelper(AudioRecorderService.this.getApplicationContext());
            SQLiteDatabase db = contactsDB.getWritableDatabase();

            long contactId;
            if (incoming) {
                String[] columns = {"_id"};
                // Every incoming recording here is filed under one shared contact row flagged
                // private_number=1, which is created the first time it is needed.
                Cursor c = db.query("contacts", columns, "private_number=1", null, null, null, null);
                if (c.getCount() == 0) {
                    Contact contact = new Contact();
                    contact.setPrivateNumber(true);
                    try {
                        contact.save();
                    } catch (SQLException e) {
                        log("SQL exception: " + e.getMessage());
                        c.close();
                        contactsDB.close();
                        super.onDestroy();
                        cleanUp();
                        // If saving the private contact fails, the service tears down without
                        // updating the Recording row, which keeps state 0.
                        return;
                    }
                    contactId = contact.getId();
                } else {
                    c.moveToFirst();
                    contactId = c.getLong(c.getColumnIndex("_id"));
                }
                c.close();
            } else {
                // For calls that are not incoming, the id comes from the contact field, and -1 is
                // used when that field is null.
                contactId = (contact != null) ? contact.getId() : -1;
            }
            contactsDB.close();

            Log.d("CURRENTRECORDINGID", "currentRecordingid" + currentRecordingId);
            if (currentRecordingId != -1) {
                Recording rec = App.getRecordingRepository().getRecording(currentRecordingId, 0);
                if (rec != null) {

                    Uri fileUri = Uri.parse(session.getFilePath());
                    // A contact id already on the row is kept; the one resolved above is used only
                    // when the row still has -1.
                    if (rec.getContactId() == -1) {
                        rec.setContactId(contactId);
                    }
                    // State 1 marks the row as finished, in contrast to the 0 it was given when it
                    // was inserted in onStartCommand.
                    rec.setState(1);
                    rec.setAudioSource(session.getAudioSource());
                    rec.setOutputFormat(session.getOutputFormat());
                    rec.setAudioEncoder(session.getAudioEncoder());
                    rec.setUri(fileUri.toString());
                    rec.setStartTime(session.getStartTime());
                    rec.setEndTime(session.getEndTime());
                    rec.setFilePath(session.getFilePath());
                    rec.setDuration(getDuration(fileUri));
                    rec.setFileSize(getFileSizeKb(fileUri));

                    UsageTracker.getInstance().onRecordingSaved();
                    App.getRecordingRepository().update(rec);
                }
                // super.onDestroy and cleanUp run on every exit path, whether or not a row was
                // updated.
                super.onDestroy();
                cleanUp();
            } else {
                super.onDestroy();
                cleanUp();
            }
        } else {
            super.onDestroy();
            cleanUp();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // Reset because a new bubble manager may be built below; if overlay permission is missing,
        // it stays false and any show request is only recorded as deferred.
        bubbleReady = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (Settings.canDrawOverlays(this)) {
                createTrashBubble();
            }
        }

        // Runs before either early return below, so a start that is rejected still meets the
        // startForegroundService deadline before stopping.
        startForegroundNotification();


        phoneNumber = getStringExtraIfPresent(intent, "ARG_NUM_PHONE");
        incoming = getBooleanExtraOrDefault(intent, "ARG_INCOMING", false);
        int source = getIntExtraIfPresent(intent, "ARG_SOURCE");
        String contactName = getStringExtraIfPresent(intent, "ARG_NAME");

        String packageName = getStringExtraIfPresent(intent, "ARG_PACKAGE_NAME");


        // Filters are checked in the order App returns them, and the first match wins.
        for (CallAppFilter r : App.getCallAppFilters()) {
            if (r.matches(packageName)) {
                recordingRule = r;
                break;
            }
        }

        // A nonzero source with no matching filter is not recorded; stopRecording leads to
        // onDestroy, which skips saving because the session never started.
        if (recordingRule == null && source != 0) {
            stopRecording();
            return START_NOT_STICKY;
        }


        Date date = new Date(System.currentTimeMillis());
        if (!AdConfig.isRecordingAllowed()) {
            stopRecording();
            return START_NOT_STICKY;
        }

        // A phone number takes priority over a supplied contact name for both names; with neither,
        // contactName becomes "UnKnown" and displayName takes the localized string resource.
        if (!TextUtils.isEmpty(phoneNumber)) {
            displayName = contactName = phoneNumber;// try with cc
        } else if (TextUtils.isEmpty(contactName)) {
            contactName = "UnKnown";
            displayName = getResources().getString(R.string.unkown_contact);
        } else {
            displayName = contactName;
        }

        String filename;
        // Source 0 and anonymous filters omit the contact from the file name, for example 0_12345;
        // otherwise source 2 with name Ann gives 2_Ann_12345.
        if (source == 0 || (recordingRule != null && recordingRule.isAnonymous())) {
            filename = source + "_" + System.currentTimeMillis();
            displayName = filename;
        } else {
            filename = source + "_" + contactName + "_" + date.getTime();
        }

        // Every start that passed the filter check meets this condition, so from here on
        // displayName equals contactName.
        if (source == 0 || recordingRule != null) {
            displayName = contactName;
        }


        try {
            log("Recorder started in onStartCommand()");
            // Throws RecorderException on failure, which is handled below before any row is
            // inserted.
            session.start(filename);

            Recording rec = new Recording(filename);

            Log.d("RECEIVEDPHONE", "fff" + phoneNumber);
            rec.setPhoneNumber(phoneNumber);
            rec.setPackageName(packageName);
            rec.setDate(date);
            rec.setFavorite(false);

            rec.setState(0);

            rec.setBackedUp(false);

            // The row's incoming flag is taken from NotificationService.incomingCall, while the
            // ARG_INCOMING extra sets the incoming field that onDestroy uses to look up the
            // contact.
            rec.setIncoming(NotificationService.incomingCall);
            rec.setSource(source);
            rec.setContactName(contactName);

            if (!TextUtils.isEmpty(phoneNumber)) {
                rec.setCallerKey(phoneNumber);
            } else {
                // Without a phone number, the caller key joins the source and display name, for
                // example 2__Ann.
                rec.setCallerKey(source + "__" + displayName);
            }

            rec.setContactId((contact != null) ? contact.getId() : -1);
            // The returned id is kept so that onDestroy can update this same row when the
            // recording ends.
            currentRecordingId = App.getRecordingRepository().insert(rec);


            showBubbleWhenReady();


            // When the USE_SPEAKER_PHONE preference is set, speakerphone is forced on for the
            // whole recording.
            if (preferences.getBoolean("USE_SPEAKER_PHONE", false)) {
                enableSpeaker();
            }
        } catch (RecorderException e) {
            log("onStartCommand: unable to start recorder: " + e.getMessage() + " Stoping the service...");
            FirebaseCrashlytics.getInstance().recordException(e);
            stopRecording();
        }
        return START_NOT_STICKY;
    }

    void enableSpeaker() {

        speakerThread = new Thread() {
            @Override
            public void run() {

                log("Speaker has been turned on");

                try {
                    // interrupted() clears the interrupt flag as it checks it; an interrupt that
                    // arrives during sleep instead throws, and either way the loop ends.
                    while (!interrupted()) {

                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        if (!audioManager.isSpeakerphoneOn()) {
                            audioManager.setSpeakerphoneOn(true);
                        }

                        // The mode and speakerphone are applied again every 500 ms, so
                        // speakerphone is switched back on within half a second if it is turned
                        // off elsewhere.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        speakerThread.start();

        speakerOn = true;
    }

    /**
     * Removes the foreground notification on API 26 and above and then stops the service, which
     * leads to onDestroy saving the session.
     */
    public void stopRecording() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
