/*
 * Plays a recording with its pitch shifted and its loudness raised by stored settings. A click
 * reaches onItemPlayClicked, which releases any current playback and calls processAudio.
 * processAudio maps the stored volume to a gain and starts a ProcessTask. On its background thread
 * the task writes a pitched copy with SoundTouch and then calls startPlayback. startPlayback
 * builds a MediaPlayer with a LoudnessEnhancer and starts a timer that polls the player every 10
 * ms, reporting duration and progress until the end. Ends of playback are reported through
 * onPlaybackCompleted and cleaned up by releasePlayer, which share the player, timer, enhancer,
 * task and currentRecording fields across the UI, task and timer threads.
 */
package com.peltemex.callrecorder.ui.fragments.playback;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.base.BasePresenter;
import com.peltemex.callrecorder.repository.db.entities.Recording;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.surina.soundtouch.SoundTouch;

import timber.log.Timber;

/**
 * <p>Presenter that processes recordings with SoundTouch and plays them back.</p>
 */
public class PlaybackPresenter extends BasePresenter<PlaybackCallback> {

    // item which is managing playback atm.
    private Recording currentRecording;
    /**
     * Replaced rather than reused on each start; an old instance is stopped and released before
     * the new one is made.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Attached to the current player's audio session, and released together with it in
     * releasePlayer.
     */
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Cancelled when playback ends and replaced by a new Timer on each start or resume, because a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    Timer positionTimer;
    /**
     * List index sent with every progress update; set when playback starts and reset to -1 once
     * the end is reported.
     */
    private int playingPosition;
    /**
     * Set by onPauseChanged; while it is true the poller reads nothing from the player.
     */
    private boolean paused = false;
    /**
     * Replaced for every processed file; the previous instance is closed first.
     */
    private SoundTouch soundTouch;
    /**
     * Position given by setResumePosition and passed to seekTo when a pause ends.
     */
    int resumePosition;
    /**
     * Index of the item clicked last. It starts at 0, so a first click on index 0 takes the
     * same-item branch of onItemPlayClicked.
     */
    int listPosition;
    /**
     * Semitone shift handed to SoundTouch; 1.1 when nothing is stored.
     */
    private float pitch;
    SharedPreferences prefs;
    private int volume;
    /**
     * Factor from 5 to 50, picked from volume in processAudio; startPlayback turns it into the
     * enhancer's gain.
     */
    int loudnessGain;
    /**
     * The task in flight, if any; a new processAudio call cancels it before starting another.
     */
    ProcessTask processingTask;
    /**
     * Keys in the default shared preferences for the pitch and volume settings.
     */
    private String pitchKey = "PITCH";
    private String volumeKey = "VOLUME";

    public PlaybackPresenter() {
    }

    /**
     * Any running poller is cancelled before a new one is made, so resuming never leaves two
     * timers reporting.
     */
    private void startUpdatingPosition() {

       Log.d("HomePresenter_PR", "startUpdatingPosition: playingPosition " + playingPosition);
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // While paused, or after the player is released, a tick does nothing.
                    if (mediaPlayer != null && !paused) {
                        int totalDuration = mediaPlayer.getDuration();
                        int currentPosition = mediaPlayer.getCurrentPosition();

                        Log.d("HomePresenter_PR", "run: check totalDuration" + totalDuration);
                        Log.d("HomePresenter_PR", "run: check currentPosition" + currentPosition);

                        int timeleft=totalDuration-currentPosition;
                        // Three checks end playback: both values exactly 117, position equal to
                        // duration, or exactly 186 ms left, for example duration 60000 at position
                        // 59814.
                        if(currentPosition==117 && totalDuration==117){
                            // Cancelling first stops further ticks while the end is reported and
                            // the player released.
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();
                        }else if(currentPosition==totalDuration) {
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();

                        } else if(timeleft==186){
                            positionTimer.cancel();
                            onPlaybackCompleted();
                            releasePlayer();

                        }else {
                            // On a normal tick the duration is stored on the recording and the
                            // position is sent to the view.
                            if (currentPosition <= totalDuration) {
                                Log.d("HomePresenter_PR", "run: totalDuration - currentPosition" + timeleft) ;
                                onDurationReceived(totalDuration);
                                updateProgress(currentPosition);
                            }else if(totalDuration==0 && currentPosition==0){
                                Log.d("HomePresenter_PR", "run: Audio file played successfully");
                                positionTimer.cancel();
                                onPlaybackCompleted();
                                releasePlayer();
                            }
                            else {
                                Log.d("HomePresenter_PR", "run: Audio file played successfully");
                                positionTimer.cancel();
                                onPlaybackCompleted();
                                releasePlayer();
                            }

                        }
                    }
                } catch (Exception e) {

                    // A failing player call stops the poller and releases the player, but
                    // completion is not reported from here.
                    Log.e("HomePresenter_PR", "run: Mediaplayer issue" +e);
                    Log.d("HomePresenter_PR", "run: Audio file played successfully");
                    positionTimer.cancel();
                    releasePlayer();
                }

            }
        }, 0, 10);
    }

    /**
     * Runs through runIfAttached from onPlaybackCompleted. Clearing currentRecording makes later
     * onPlaybackCompleted calls return early.
     */
    private void notifyPlaybackEnded() {
        logMessage("View : onPlaybackEnded");
        Log.d("POSITIONVIEW", listPosition+"");
        getView().onPlaybackEnded(listPosition);
        playingPosition = -1;
        currentRecording = null;
    }

    /**
     * Sends the position, together with playingPosition, to the view and stores it on the
     * recording. Nothing is sent or stored while no view is attached.
     */
    private void reportProgress(int progress) {
        logMessage("ProgressRP : " + progress);

        if (getView() != null) {
            getView().onProgressChanged(playingPosition, progress);
            if (currentRecording != null) {
                currentRecording.setPlayerProgress(progress);
            }
        }
        Log.d("HomePresenter_PR", "onPositionChangedRP: progress " + progress + "CurrentItem" + currentRecording);

    }

    /**
     * Called from ProcessTask's background thread, so the player is created and started off the UI
     * thread. If setDataSource or prepare fails, the exception is logged, playback is reported as
     * completed and the player released without starting.
     */
    private void startPlayback(int position, String path) {

        // Stored first so that progress from this playback carries the new index.
        playingPosition = position;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            File file = new File(path);
            // The player keeps its own handle after setDataSource, so the stream is closed right
            // away.
            FileInputStream inputStream = new FileInputStream(file);
            mediaPlayer.setDataSource(inputStream.getFD());
            inputStream.close();
            // prepare blocks until the player is ready, which happens on the task thread rather
            // than the UI thread.
            mediaPlayer.prepare();
            // log10 times 2000 turns the factor into millibels: 5 gives 1398, 10 gives 2000 and 50
            // gives 3398.
            final int gain = (int) Math.round(Math.log10(loudnessGain) * 2000);
            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            loudnessEnhancer.setTargetGain(gain);
            loudnessEnhancer.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackCompleted();
            releasePlayer();
            return;
        }

        // Releasing here also cancels the poller, so the view is notified first.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackCompleted();
                releasePlayer();
            }
        });
        // The poller starts only after start, so its first tick sees a playing player.
        mediaPlayer.start();
        startUpdatingPosition();
    }

    /**
     * Loads volume and pitch, then picks loudnessGain in steps of 5 for every 10 volume points;
     * for example, volume 37 gives 20. A volume outside 0 to 100 keeps the earlier gain. Then it
     * runs a ProcessTask.
     */
    protected void processAudio(String inputFile, String outputFile) {

        volume = loadVolume();
        pitch = loadPitch();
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
            // cancel(true) may interrupt the old task's thread; its processFile then returns -1
            // instead of starting playback.
            if (processingTask != null) {
                processingTask.cancel(true);

            }
            processingTask = new ProcessTask();
            // ProcessParams is an inner class of ProcessTask, so it has to be created through the
            // task instance.
            ProcessTask.ProcessParams processParams = processingTask.new ProcessParams();
            processParams.inputPath = inputFile;
            processParams.outputPath = outputFile;
            processParams.pitch = pitch;
            // execute runs tasks one after another on AsyncTask's shared serial executor.
            processingTask.execute(processParams);
            Log.d("STATUSR", processingTask.getStatus().toString());
            Log.d("HomePresenter_PR", "process: " + processParams);
        } catch (Exception e) {
            Log.d("THREADEXP", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Renders the pitched output file in the background and then starts playback from that thread.
     * It returns 0 on success and -1 when it was cancelled or processing reports a nonzero result.
     */
    protected class ProcessTask extends AsyncTask<ProcessTask.ProcessParams, Integer, Long> {

        @Override
        protected Long doInBackground(ProcessParams... params) {

            // Only the first parameter is processed.
            return processFile(params[0]);
        }

        public final class ProcessParams {
            String inputPath;
            String outputPath;
            float pitch;
        }


        /**
         * Builds a fresh SoundTouch for every file. Cancellation returns -1 and skips playback; a
         * nonzero result also reports playback as completed.
         */
        public final long processFile(ProcessParams params) {
            if (soundTouch != null) {
                soundTouch.close();
            }
            soundTouch = new SoundTouch();
            soundTouch.setPitchSemiTones(params.pitch);
            Log.i("SoundTouch", "process file " + params.inputPath);
            long start = System.currentTimeMillis();
            int res = soundTouch.processFile(params.inputPath, params.outputPath);
            // Elapsed time in seconds; 1500 ms logs as 1.5.
            float duration = (System.currentTimeMillis() - start) * 0.001f;
            Log.i("SoundTouch", "process file done, duration = " + duration);
            // Cancellation is checked only after the whole file has been written.
            if (isCancelled()) {
                return -1L;
            }
            if (res != 0) {
                SoundTouch.getErrorString();
                onPlaybackCompleted();
                return -1L;
            }

            // Uses the list position last clicked, as it is when processing finishes.
            startPlayback(listPosition, params.outputPath);

            return 0L;
        }

        @Override
        protected void onPostExecute(Long res) {
            super.onPostExecute(res);
        }
    }

    /**
     * Can be called repeatedly, since every step is null-checked. The timer is cancelled but kept,
     * and startUpdatingPosition replaces it. A processing task is cancelled, so it starts no
     * playback. Status 0 is what onItemPlayClicked tests before starting.
     */
    public void releasePlayer() {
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
            // Without an interrupt, a render already in progress still finishes writing its file.
            processingTask.cancel(false);
        }

        // stop updating item
        if (currentRecording != null) {
            currentRecording.setPlaybackState(0);
        }

    }

    /**
     * getView() is not null-checked here or in showSearchResults, so both need an attached view.
     */
    public void showRecordings(List<Recording> recordings) {
        getView().showRecordings(recordings);
    }

    public void showSearchResults(List<Recording> recordings) {
        getView().showSearchResults(recordings);
    }

    @Override
    public void detachView() {
        // Releasing after detach stops the player, timer and task, so none of them go on running
        // for a view that is gone.
        super.detachView();
        releasePlayer();
    }

    public void attachView(PlaybackCallback view) {
        super.attachView(view);

    }

    public void onFragmentAttached(androidx.fragment.app.FragmentActivity activity) {

    }

    //Sound changer
    public Float loadPitch() {
        // Reads PITCH from the default preferences, 1.1 when unset, and also stores it in the
        // pitch field.
        pitch = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getFloat(pitchKey, 1.1f);
        Timber.d("loadPitchData: %s", pitch);
        return pitch;
    }

    public Integer loadVolume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // VOLUME defaults to 0, which processAudio maps to a loudnessGain of 5.
        volume = prefs.getInt(volumeKey, 0);
        Timber.d("loadVolumeData: %s", volume);
        return volume;
    }

    public void logMessage(String msg) {
        Timber.tag("HomePresenter_PR").i(msg);
    }

    /**
     * Called by the poller on every tick and with 0 on completion; the duration is stored only
     * when a recording is playing.
     */
    public void onDurationReceived(int duration) {
        logMessage("Duration received : " + duration + " currentItem " + currentRecording);

        if (currentRecording != null) {
            currentRecording.setPlayerDuration(duration);
        }
    }


    /**
     * When the clicked index equals listPosition, this toggles: playback state 0 starts processing
     * and playback, and any other state stops it. A different index ends the old item in the view,
     * starts the new one and moves listPosition to it. In both starting branches the view is told
     * playback started before processing finishes.
     */
    public void onItemPlayClicked(final Recording recording, final int position) {

        final PlaybackCallback view = getView();
        Log.d("PlayingPosition", "positionView:" + listPosition + "pos:" + position);
        if (listPosition == position) {

            if (recording.getPlaybackState() == 0) {
                // start player
                releasePlayer();
                String path = recording.getFilePath();
                String outputFile = new File(App.getInstance().getFilesDir(), recording.getFileName() + ".wav").getAbsolutePath();
                processAudio(path, outputFile);
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        logMessage("View : onPlaybackStarted " + position);
                        view.onPlaybackStarted(position);
                    }
                });

            } else {
                releasePlayer();
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        logMessage("View : onPlaybackEnded : " + position);
                        view.onPlaybackEnded(position);
                    }
                });
            }


        } else {
            // click on different item
            // stop previous sound
            releasePlayer();
            // This call is made directly, not through runIfAttached, so this branch needs an
            // attached view.
            view.onPlaybackEnded(listPosition);
            // start this one

            releasePlayer();
            String path = recording.getFilePath();
            String outputFile = new File(App.getInstance().getFilesDir(), recording.getFileName() + ".wav").getAbsolutePath();
            processAudio(path, outputFile);
            runIfAttached(new Runnable() {
                @Override
                public void run() {
                    logMessage("View : onPlaybackStarted " + position);
                    view.onPlaybackStarted(position);
                }
            });
            listPosition = position;


        }
        // Set in every branch, including the stop branch, so a later onPlaybackCompleted still
        // finds a recording.
        currentRecording = recording;
        Log.d("CURRENTITEMID","currentId"+ recording.getId());
    }


    /**
     * Reached from the poller, the completion listener, startPlayback's catch and the processing
     * task. It zeroes duration and progress, then reports the end through notifyPlaybackEnded.
     */
    public void onPlaybackCompleted() {
        logMessage("onPlaybackCompleted" + "currentItem" + currentRecording);

        if (currentRecording == null) {
            return;
        }

        onDurationReceived(0);
        updateProgress(0);
        logMessage("onPlaybackCompletedpositionview" + listPosition);
        runIfAttached(() -> notifyPlaybackEnded());
    }

    public void updateProgress(int progress) {
        runIfAttached(() -> reportProgress(progress));

    }


    /**
     * Stores the position that the next resume seeks to.
     */
    public void setResumePosition(Recording recording, int progress) {
        resumePosition = progress;
    }

    /**
     * paused is set before the null checks, so the poller stops reading even when no player
     * exists. Pausing acts only in state 1 and sets 2. Resuming acts only in state 2: it sets 1,
     * restarts the poller and seeks to resumePosition after starting.
     */
    public void onPauseChanged(Recording recording, boolean pause) {
        paused = pause;
        if (currentRecording == null || mediaPlayer == null) {
            return;
        }
        if (pause) {
            if (currentRecording.getPlaybackState() == 1) {
                currentRecording.setPlaybackState(2);
                mediaPlayer.pause();
            }
        } else {
            if (currentRecording.getPlaybackState() == 2) {
                currentRecording.setPlaybackState(1);
                mediaPlayer.start();
                startUpdatingPosition();
                mediaPlayer.seekTo(resumePosition);
            }

        }
    }

}
