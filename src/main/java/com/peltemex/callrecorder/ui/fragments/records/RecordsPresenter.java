/*
 * Drives the records screen: it lays recordings out under day headers for the view and turns a row
 * press into play or stop. Playing runs the file through SoundTouch with the saved pitch on an
 * AsyncTask. It then plays the output with a MediaPlayer and a LoudnessEnhancer whose gain comes
 * from the saved volume. currentRecording, itemPosition and playingPosition tie the player to its
 * row. A 400 ms Timer polls progress and detects the end, and onPlaybackCompleted resets the row.
 * The view must be attached first, and detachView releases everything.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.base.BasePresenter;
import com.peltemex.callrecorder.repository.db.dao.RecordingDao;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.repository.models.HeaderItem;
import com.peltemex.callrecorder.util.DateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.surina.soundtouch.SoundTouch;

import timber.log.Timber;

public class RecordsPresenter extends BasePresenter<RecordsActions> {

    // Audio Effects
    SharedPreferences preferences;
    int[] reserved = new int[5];
    private RecordingDao repository;
    /**
     * Null whenever nothing plays; it is created in startPlayback on the processing task's thread
     * and released by releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced by a new instance on every processFile call.
     */
    private SoundTouch soundTouch;
    /**
     * Saved volume, mapped in steps of 10 from 0 to 100 onto loudnessGain.
     */
    private int volume;
    /**
     * Saved pitch, applied by processFile as a shift in semitones.
     */
    private float pitch;
    /**
     * Row of the latest press; processFile starts playback for this row, and onPlaybackEnded
     * reports it.
     */
    int     itemPosition;
    private String pitchPrefKey = "PITCH";
    private String volumePrefKey = "VOLUME";
    /**
     * processAudio sets this to a step from 5 to 50, and startPlayback reads it when it builds the
     * loudness effect.
     */
    int loudnessGain;
    /**
     * Polling timer of the current playback; releasePlayer cancels it but keeps the reference.
     */
    Timer positionTimer;
    /**
     * The latest processing task, kept so that releasePlayer can cancel it.
     */
    AudioProcessTask processingTask;
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Recording of the latest press; it receives the player's duration and progress and is cleared
     * once playback ends.
     */
    private Recording currentRecording;
    /**
     * Row that is actually playing. It is set only in startPlayback, once audio is ready, and
     * reset to -1 on stop and at the end.
     */
    private int playingPosition = -1;
    /**
     * Written by setPaused and read on the timer thread to skip progress ticks.
     */
    private boolean paused = false;
    /**
     * Used as milliseconds by mediaPlayer.seekTo when a paused playback resumes.
     */
    int seekPosition;
    public RecordsPresenter() {
        repository = App.getDatabase().recordingDao();
        log("Player initialized...");
    }

    public void attachView(RecordsActions view) {
        super.attachView(view);
    }

    /**
     * getView() is called directly here rather than through runIfAttached, so this needs an
     * attached view.
     */
    public void showRecordings(List<Recording> data) {
        List<Object> dataWithHeaders = addDateHeaders(data);
        getView().showItems(dataWithHeaders);
    }

    @Override
    public void detachView() {
        super.detachView();
        // When an activity is destroyed the player should also be released
        releasePlayer();
    }

    /**
     * Walks the list once and puts a header before each recording whose day differs from the last
     * header's day. For three ordered recordings on day A, day A and day B, the result is header
     * A, rec, rec, header B, rec.
     */
    protected List<Object> addDateHeaders(List<Recording> recordings) {
        List<Object> data = new ArrayList<>();
        Calendar savedDate = null;
        for (int i = 0; i < recordings.size(); i++) {
            // A new Calendar is needed on every pass because savedDate keeps a reference to the
            // last header's date. Reusing one instance would make every later day compare as the
            // same day.
            Calendar date = Calendar.getInstance();
            Recording recording = recordings.get(i);
            if (recording.isDeleted()) continue;
            date.setTime(recording.getDate());

            // A header is added only when the day changes from the last header's day. Input must
            // be ordered by date, or the same day gets several headers. Deleted recordings are
            // skipped and never move savedDate. An empty list gives an empty result.
            if (!DateFormatter.isSameDay(date, savedDate)) {
                // The header text is the abbreviated month, the day and the four-digit year of the
                // recording's date.
                CharSequence formattedDate = DateFormat.format("MMM d, yyyy", date);
                String newHeader = formattedDate.toString();

                data.add(new HeaderItem(newHeader));
                data.add(recordings.get(i));
                savedDate = date;
            } else {
                data.add(recordings.get(i));
            }
        }
        return data;
    }

    /**
     * Reads the default shared preferences on every call, so a changed setting applies to the next
     * playback; the result is also stored in pitch.
     */
    public Float loadPitch()
    {
        // If no pitch is saved, 1.1 is used.
        pitch = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getFloat(pitchPrefKey, 1.1f);
        Timber.d("loadPitchData: %s", pitch);

        return pitch;
    }

    /**
     * Also keeps the preferences object in the preferences field and the value in volume.
     */
    public Integer loadVolume()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // If no volume is saved, 0 is used, which maps to loudnessGain 5.
        volume = preferences.getInt(volumePrefKey, 0);
        Timber.d("loadVolumeData: %s", volume);

        return volume;
    }

    public void log(String message) {
        Timber.tag("RecordsLog_PR").i(message);
    }

    /**
     * Called with the player's duration on each timer tick and with 0 on completion; without a
     * current recording it only logs.
     */
    public void updateDuration(int duration) {
        log("Duration received : " + duration + " currentItem " + currentRecording);
        if (currentRecording != null) {
            currentRecording.setPlayerDuration(duration);
        }
    }

    /**
     * Only releases the player, posts view events and starts processing; the audio itself starts
     * later, from processFile. Because playingPosition is set only once audio starts, a second
     * press on a row while its processing still runs takes the first branch again.
     */
    public void playRecording(final Recording recording, final int position) {
        // Check whether another item is currently playing
        itemPosition = position;
        // A position other than playingPosition means a new item was pressed. The same position
        // means the playing item was pressed again, which stops it.
        if (playingPosition != position) {
            // A zero duration is filled in from the start and end times before playback.
            if (recording.getDuration() == 0L){
                // For example, start time 1000 and end time 61000 give a duration of 60000.
                recording.setDuration((recording.getEndTime()- recording.getStartTime()));
            }
            // Play state 1 is playing and 2 is paused, as setPaused uses them. An item already at
            // 1 is stopped instead of restarted.
            if (recording.getPlaybackState()==1) {
                // Stops any audio before the view is told that the row ended.
                releasePlayer();
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        log("View : onPlaybackStartedRP " + position);
                        getView().onPlaybackEnded(position);
                    }
                });
            }else {
                // Stops current audio and cancels earlier processing first, so only this press can
                // start a player.
                releasePlayer();
                // Playback starts asynchronously, once the processed .wav is written to the app
                // files directory. onPlaybackStarted below is posted before any audio plays.
                processAudio(recording.getFilePath(), new File(App.getContext().getFilesDir(),recording.getFileName()+ ".wav").getAbsolutePath());
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        log("View : onPlaybackStartedRP " + position);
                        getView().onPlaybackStarted(position);
                    }
                });
            }
        } else {
            log("onItemClick : user pressed a new item " + position);
            // Releases the player and any pending task before the row is cleared.
            releasePlayer();
            // The stopped row no longer plays, so its next press starts it again.
            playingPosition = -1;
            runIfAttached(new Runnable() {
                @Override
                public void run() {
                    log("View : onPlaybackEndedRP : " + position);
                    getView().onPlaybackEnded(position);
                }
            });
        }
        // This is set in every branch, including the stop branch.
        currentRecording = recording;
        itemPosition = position;
    }

    /**
     * Reached from the timer thread, the processing task and the player's completion listener. It
     * returns at once when no recording is current, so a later call after onPlaybackEnded has run
     * does nothing.
     */
    public void onPlaybackCompleted() {
        if (currentRecording == null) return;

        // The stored row is re-read, and currentRecording is written back only when the stored
        // duration is still 0.
        Recording rec = App.getRecordingRepository().getById(currentRecording.getId());
        Log.d("RecordsLog_PR", "onPlaybackCompleted: " + rec.getDuration());
        if (rec.getDuration() == 0L) {
            Timber.tag("INSIDE0").d("Duration" + currentRecording.getDuration());
            App.getRecordingRepository().update(currentRecording);
        }
        // Resets the stored duration and the shown progress before the view is told the row ended.
        // onProgressChanged reads playingPosition when it runs, and onPlaybackEnded then sets that
        // to -1.
        updateDuration(0);
        updatePosition(0);
        log("onPlaybackCompleted");
        runIfAttached(() -> onPlaybackEnded());
    }

    private void onPlaybackEnded() {
        log("View : onPlaybackEndedRP");
        // Reports itemPosition, the pressed row, rather than playingPosition, so the row is reset
        // even when audio never started.
        getView().onPlaybackEnded(itemPosition);
        // Positions are never negative, so -1 makes the next press on any item count as a new
        // item.
        playingPosition = -1;
        currentRecording = null;
    }

    public void updatePosition(int position) {
        // Progress reaches the view only through runIfAttached.
        runIfAttached(() -> onProgressChanged(position));
    }

    private void onProgressChanged(int progress) {
        log("ProgressRP : " + progress);
        // Progress is stored on the recording only while a view is attached.
        if (getView() != null) {
            // Reports against playingPosition, which is -1 when no audio has started.
            getView().onProgressChanged(playingPosition, progress);
            if (currentRecording != null) {
                currentRecording.setPlayerProgress(progress);
            }

        }
        Log.d("RecordsLog_PR", "onPositionChangedRP: progress " + progress);
    }

    /**
     * The recording argument is not used; the value waits for a resume in setPaused.
     */
    public void setSeekPosition(Recording recording, int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Pauses from state 1 or resumes from state 2 of the current recording. Without a current
     * recording or a player, only the paused flag changes, which still makes the progress ticks do
     * nothing.
     */
    public void setPaused(Recording recording, boolean isPaused) {
        paused = isPaused;
        if (currentRecording != null && mediaPlayer !=null) {
            if (isPaused){
                if (currentRecording.getPlaybackState() == 1) {
                    currentRecording.setPlaybackState(2);
                    mediaPlayer.pause();
                }
            }
            else {
                // Resume happens only from the paused state 2. The player then jumps to the last
                // value passed to setSeekPosition.
                if (currentRecording.getPlaybackState() == 2) {
                    currentRecording.setPlaybackState(1);
                    mediaPlayer.start();
                    // A new timer replaces the old one before the seek is applied.
                    startPositionUpdates();
                    mediaPlayer.seekTo(seekPosition);
                }
            }
        }
    }
    /**
     * Loads pitch and volume fresh, maps volume to loudnessGain, then starts a new processing task
     * with the input path, the output path and the pitch.
     */
    protected void processAudio(String path, String output) {
        volume = loadVolume();
        pitch = loadPitch();
        // Each band of 10 volume steps maps to a gain 5 higher, for example volume 37 gives 20.
        // The last band includes 100. A volume outside 0–100 matches no band and leaves
        // loudnessGain as the previous call set it.
        if (volume >= 0 && volume < 10) {
            loudnessGain = 5;
        } else if (volume >= 10 && volume < 20) {
            loudnessGain = 10;
        } else if (volume >= 20 && volume < 30) {
            loudnessGain = 15;
        } else if (volume >= 30 && volume < 40) {
            loudnessGain = 20;
        } else if (volume >= 40 && volume < 50) {
            loudnessGain = 25;
        } else if (volume >= 50 && volume < 60) {
            loudnessGain = 30;
        } else if (volume >= 60 && volume < 70) {
            loudnessGain = 35;
        } else if (volume >= 70 && volume < 80) {
            loudnessGain = 40;
        } else if (volume >= 80 && volume < 90) {
            loudnessGain = 45;
        } else if (volume >= 90 && volume <= 100) {
            loudnessGain = 50;
        }

        try {
            processingTask = new AudioProcessTask();
            // ProcessParams is an inner class of the task, so it is created through the task
            // instance.
            AudioProcessTask.ProcessParams params = processingTask.new ProcessParams();
            params.inputPath = path;
            params.outputPath = output;
            params.pitch = pitch;
            // execute returns at once, and processFile runs on the AsyncTask worker thread.
            processingTask.execute(params);
            Log.d("RecordsLog_PR", "process: " + params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This can be called repeatedly. It also cancels the position timer, releases the loudness
     * effect and cancels a processing task that has not started playback yet.
     */
    public void releasePlayer() {
        // The player is set to null after release, so later calls and the timer see no player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (processingTask != null) {
            // cancel(false) does not interrupt a running processFile; it only sets the flag that
            // processFile checks after SoundTouch finishes.
            processingTask.cancel(false);
        }
    }

    /**
     * Starts a periodic update of the playback's progress.
     */
    private void startPositionUpdates() {
        // Runs on the processing thread when called from startPlayback and on the caller's thread
        // when called from setPaused.
        Log.d("RecordsLog_PR", "startUpdatingPosition: playingPosition " + playingPosition);
        // The previous timer is cancelled so that only one polling task updates progress.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimer = new Timer();
        // This polls every 400 ms on the Timer thread. updatePosition posts progress to the UI
        // thread.
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // While paused the timer keeps firing, but each tick does nothing.
                    if (mediaPlayer != null && !paused) {
                        // Duration and position are read together on each tick and compared to
                        // choose the branch.
                        int totalDuration = mediaPlayer.getDuration();
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        Log.d("RecordsLog_PR", "run: check totalDuration" + totalDuration);
                        Log.d("RecordsLog_PR", "run: check currentPosition" + currentPosition);
                        if (currentPosition==117 && totalDuration == 117) {
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();
                        } else if (currentPosition == totalDuration) {
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();
                        } else if (currentPosition <= totalDuration) {
                            Log.d("RecordsLog_PR", "run: totalDuration - currentPosition"
                                    + (totalDuration - currentPosition));
                            updateDuration(totalDuration);
                            updatePosition(currentPosition);
                        } else if (totalDuration != 0 && currentPosition != 0) {
                            Log.d("RecordsLog_PR", "run: Audio file played successfully");
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();
                        } else {
                            Log.d("RecordsLog_PR", "run: Audio file played successfully");
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in a tick stops polling and releases the player without
                    // calling onPlaybackCompleted, so the row is not reset from here.
                    Log.e("RecordsLog_PR", "run: Mediaplayer issue" + e);
                    Log.d("RecordsLog_PR", "run: Audio file played successfully");
                    positionTimer.cancel();
                    releasePlayer();
                }
            }
        }, 0, 400);
    }

    /**
     * Inner rather than static, so it writes the presenter's soundTouch and calls its playback
     * methods directly. It returns 0 when playback started and -1 otherwise.
     */
    protected class AudioProcessTask extends AsyncTask<AudioProcessTask.ProcessParams, Integer, Long> {

        @Override
        protected Long doInBackground(ProcessParams... params) {
            // Only the first parameter set is processed.
            return processFile(params[0]);
        }

        /**
         * The input path, the output path and the pitch for one run.
         */
        public final class ProcessParams {
            String inputPath;
            String outputPath;
            float pitch;
        }

        public final long processFile(ProcessParams params) {
            soundTouch = new SoundTouch();

            // The shift is set before processing, so it applies to the whole output file.
            soundTouch.setPitchSemiTones(params.pitch);
            Log.i("SoundTouch", "process file " + params.inputPath);

            int res;
            long startTime = System.currentTimeMillis();

            // Blocks this worker thread until the whole file is written; a result of 0 is treated
            // as success.
            res = soundTouch.processFile(params.inputPath, params.outputPath);

            long endTime = System.currentTimeMillis();

            // Elapsed time in seconds for the log: 2500 ms gives 2.5.
            float duration = (endTime - startTime) * 0.001f;
            Log.i("SoundTouch", "process file done, duration = " + duration);

            // A task cancelled by a stop or a press on another item starts no playback.
            if (isCancelled()) {
                return -1L;
            }
            // On a non-zero result no playback starts, the view is told playback ended and the
            // task returns -1.
            if (res != 0) {
                String err = SoundTouch.getErrorString();
                // Resets the row, since no playback will start for this press.
                onPlaybackCompleted();
                return -1L;
            }
            // This runs on the AsyncTask worker thread, only after SoundTouch has written the
            // output file.
            startPlayback(itemPosition, params.outputPath);
            return 0L;
        }
    }

    private void startPlayback(int position, String path) {
        // Set first so that the progress ticks of this playback report against this row.
        playingPosition = position;
        // Any previous player is stopped, released and dropped before the new one is created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            File file = new File(path);
            // The stream is closed right after setDataSource takes its descriptor, which
            // MediaPlayer allows, so no open stream is left behind.
            FileInputStream fileInputStream = new FileInputStream(file);
            mediaPlayer.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
            // prepare is synchronous and blocks this worker thread until the player is ready.
            mediaPlayer.prepare();
            // The effect is tied to this player's audio session and is released along with it in
            // releasePlayer.
            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            // LoudnessEnhancer takes its target gain in millibels. loudnessGain 10 gives log10(10)
            // × 2000 = 2000 mB. 50 gives 1.699 × 2000 ≈ 3398 mB. 5 gives ≈ 1398 mB.
            int gain = (int) Math.round ( Math.log10 (loudnessGain) * 2000 );
            loudnessEnhancer.setTargetGain(gain);
            // The effect changes nothing until it is enabled.
            loudnessEnhancer.setEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
            // A file that cannot be opened or prepared ends playback instead of starting it.
            onPlaybackCompleted();
            releasePlayer();
            return;
        }
        // Natural completion also calls onPlaybackCompleted, alongside the timer's own end check.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                onPlaybackCompleted();
            }
        });
        // Start playback
        mediaPlayer.start();
        // The first tick runs with no delay.
        startPositionUpdates();

    }
}
