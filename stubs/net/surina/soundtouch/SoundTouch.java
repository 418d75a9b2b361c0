/**
 * Stand-in for the SoundTouch native library, which is not served here: shifts the pitch of a
 * 16-bit PCM WAV file by plain resampling with linear interpolation.
 */
package net.surina.soundtouch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SoundTouch {
    private static String errorString = "";

    private float semitones;

    public void setPitchSemiTones(float semitones) {
        this.semitones = semitones;
    }

    public static String getErrorString() {
        return errorString;
    }

    /**
     * This only resets the pitch, while the library's close frees its native processing instance.
     */
    public void close() {
        semitones = 0f;
    }

    /**
     * Unlike SoundTouch, which shifts pitch while keeping duration, this resampling also changes
     * length: at +12 semitones the factor is 2, so 1000 input frames become 500, each read from
     * every second input frame and interpolated with its neighbour.
     */
    public int processFile(String inputFile, String outputFile) {
        try {
            ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(inputFile))).order(ByteOrder.LITTLE_ENDIAN);
            if (in.remaining() < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
                return fail("Not a RIFF/WAVE file: " + inputFile);
            }
            int channels = 0;
            int sampleRate = 0;
            int dataOffset = -1;
            int dataSize = 0;
            int pos = 12;
            while (pos + 8 <= in.limit()) {
                int id = in.getInt(pos);
                int size = in.getInt(pos + 4);
                if (size < 0) {
                    break;
                }
                if (id == 0x20746d66 && size >= 16) { // "fmt "
                    int format = in.getShort(pos + 8) & 0xffff;
                    channels = in.getShort(pos + 10) & 0xffff;
                    sampleRate = in.getInt(pos + 12);
                    int bits = in.getShort(pos + 22) & 0xffff;
                    // Only 16-bit integer PCM is accepted here, while SoundTouch's WAV reader also
                    // handles other sample widths.
                    if (format != 1 || bits != 16 || (channels != 1 && channels != 2)) {
                        return fail("Not 16-bit PCM mono or stereo: " + inputFile);
                    }
                } else if (id == 0x61746164) { // "data"
                    dataOffset = pos + 8;
                    dataSize = Math.min(size, in.limit() - dataOffset);
                    break;
                }
                pos += 8 + size + (size & 1);
            }
            if (channels == 0) {
                return fail("No fmt chunk: " + inputFile);
            }
            if (dataOffset < 0) {
                return fail("No data chunk: " + inputFile);
            }
            int inFrames = dataSize / (2 * channels);
            double factor = Math.pow(2.0, semitones / 12.0);
            int outFrames = (int) (inFrames / factor);
            ByteBuffer out = ByteBuffer.allocate(44 + outFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, channels, sampleRate, outFrames * channels * 2);
            for (int i = 0; i < outFrames; i++) {
                double position = i * factor;
                int index = (int) position;
                double fraction = position - index;
                int next = Math.min(index + 1, inFrames - 1);
                for (int c = 0; c < channels; c++) {
                    short a = in.getShort(dataOffset + (index * channels + c) * 2);
                    short b = in.getShort(dataOffset + (next * channels + c) * 2);
                    long value = Math.round(a + (b - a) * fraction);
                    out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
                }
            }
            try (FileOutputStream stream = new FileOutputStream(outputFile)) {
                stream.write(out.array());
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return fail("Cannot process " + inputFile + ": " + e);
        }
    }

    private static void writeHeader(ByteBuffer out, int channels, int sampleRate, int dataSize) {
        out.putInt(0x46464952).putInt(36 + dataSize).putInt(0x45564157); // "RIFF", size, "WAVE"
        out.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels); // "fmt "
        out.putInt(sampleRate).putInt(sampleRate * channels * 2);
        out.putShort((short) (channels * 2)).putShort((short) 16);
        out.putInt(0x61746164).putInt(dataSize); // "data"
    }

    private static int fail(String reason) {
        errorString = reason;
        return -1;
    }
}
