/*
 * Records audio from the VOICE_COMMUNICATION source into a WAV file in the app's files directory.
 * start opens an AudioRecord, writes a placeholder header and launches a thread that copies
 * samples to the file while the volatile recording flag is set. stop clears the flag, waits for
 * that thread and rewrites the header with the real sizes. Calls must go start, then stop, and the
 * getters report the path, the timings and the recorder settings.
 */
package com.peltemex.callrecorder.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.peltemex.callrecorder.App;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One AudioRecord run into a 16-bit PCM mono WAV file under the app's storage: a thread reads
 * from start to stop and writes the samples after a 44-byte header whose sizes are filled in at
 * stop.
 */
public class RecordingSession {

    /**
     * At 16000 mono 16-bit samples a second, the data grows by 32000 bytes a second.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * The canonical WAV header length: 12 bytes of RIFF head, a 24-byte fmt chunk and the 8-byte
     * data chunk head.
     */
    private static final int HEADER_SIZE = 44;
    private final int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    // No MediaRecorder output format names WAV; DEFAULT stands for the plain WAV written here.
    private final int outputFormat = MediaRecorder.OutputFormat.DEFAULT;
    private final int audioEncoder = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord recorder;
    private RandomAccessFile file;
    private Thread writer;
    /**
     * It is cleared by the thread calling stop and read by the writer thread, and volatile makes
     * that change visible to the loop.
     */
    private volatile boolean recording;
    private String filePath;
    private long startTime, endTime;
    private boolean started, stopped;

    public void start(String filename) throws RecorderException {
        File dir = new File(App.getContext().getFilesDir(), "recordings");
        dir.mkdirs();
        filePath = new File(dir, filename + ".wav").getAbsolutePath();
        // getMinBufferSize returns a negative error code for unsupported settings, and the
        // 4096-byte floor also covers that case.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, audioEncoder), 4096);
        try {
            recorder = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, audioEncoder, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord is not initialized");
            }
            file = new RandomAccessFile(filePath, "rw");
            // Truncates any file left from an earlier session with the same name. Writing the
            // 44-byte header then leaves the file pointer at 44, where the samples go.
            file.setLength(0);
            writeHeader(0);
            recorder.startRecording();
        } catch (IOException | RuntimeException e) {
            release();
            throw new RecorderException("Unable to record into " + filePath, e);
        }
        recording = true;
        // recording is set before the thread starts, so the loop's first check passes.
        writer = new Thread(() -> writeSamples(new byte[bufferSize]), "RecordingSession");
        writer.start();
        startTime = System.currentTimeMillis();
        started = true;
    }

    private void writeSamples(byte[] buffer) {
        try {
            while (recording) {
                // A zero or negative result, which is an error code, writes nothing, and the loop
                // simply reads again.
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    file.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // A failed write ends the recording early; the samples written so far are kept.
        }
    }

    public void stop() {
        endTime = System.currentTimeMillis();
        recording = false;
        // Stopping the recorder ends the pending read, so the writer sees the cleared flag and
        // exits, and join then makes file.length() final. For example, ten seconds give 320000
        // data bytes, a 320044-byte file and a dataSize of 320000.
        recorder.stop();
        try {
            writer.join();
            writeHeader((int) file.length() - HEADER_SIZE);
        } catch (IOException | InterruptedException e) {
            // The samples are kept; the header's sizes stay 0.
        } finally {
            release();
            stopped = true;
        }
    }

    private void writeHeader(int dataSize) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(HEADER_SIZE - 8 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        file.seek(0);
        file.write(header.array());
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // Nothing is left to write.
            }
            file = null;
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
