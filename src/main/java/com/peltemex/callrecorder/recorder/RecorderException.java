/*
 * Checked error from RecordingSession.start that wraps the IOException or RuntimeException that
 * kept recording from starting.
 */
package com.peltemex.callrecorder.recorder;

public class RecorderException extends Exception {

    public RecorderException(String message, Throwable cause) {
        super(message, cause);
    }
}
