package com.peltemex.callrecorder.recorder;

import android.media.MediaRecorder;

import com.peltemex.callrecorder.App;

import java.io.File;
import java.io.IOException;

/**
 * One MediaRecorder run into a file under the app's storage.
 */
public class RecordingSession {

    private final int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private final int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    private final int audioEncoder = MediaRecorder.AudioEncoder.AAC;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime, endTime;
    private boolean started, stopped;

    public void start(String filename) throws RecorderException {
        File dir = new File(App.getContext().getFilesDir(), "recordings");
        dir.mkdirs();
        filePath = new File(dir, filename + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(audioEncoder);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            throw new RecorderException("Unable to record into " + filePath, e);
        }
        startTime = System.currentTimeMillis();
        started = true;
    }

    public void stop() {
        endTime = System.currentTimeMillis();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured; the file is kept as it is.
        } finally {
            recorder.release();
            recorder = null;
            stopped = true;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public int getAudioEncoder() {
        return audioEncoder;
    }
}
