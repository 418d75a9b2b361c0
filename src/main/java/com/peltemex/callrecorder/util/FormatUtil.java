/*
 * Turns a millisecond duration into clock-style text, and sets a TextView's text from a string.
 */
package com.peltemex.callrecorder.util;

import android.widget.TextView;

import java.util.Locale;

public class FormatUtil {

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on: 65000 gives 1:05.
     */
    public static String formatDuration(long ms) {
        // Integer division drops the leftover milliseconds. For example, 65999 ms gives 65 s,
        // which is shown as 1:05.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            // Example: 3725000 ms is 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 5
            // seconds, shown as 1:02:05. Locale.US keeps the digits ASCII whatever the device
            // locale is.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void setText(String text, TextView label) {
        label.setText(text);
    }
}
