/*
 * Writes recording values into TextViews through FormatUtil. Durations and elapsed times both use
 * formatDuration, and a timestamp is shown as 12-hour clock time with an AM/PM marker.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.peltemex.callrecorder.util.FormatUtil;

import java.util.Date;

public class RecordingTextBinder {
  public static void setDurationText(TextView label, long duration) {
    String durationString = FormatUtil.formatDuration(duration);
    FormatUtil.setText(durationString, label);
  }

  public static void setElapsedText(TextView label, long elapsed) {
    String elapsedString = FormatUtil.formatDuration(elapsed);
    FormatUtil.setText(elapsedString, label);
  }

  public static void setTimeText(TextView label, Date timestamp) {
    // A null timestamp leaves the label unchanged.
    if (timestamp != null) {
      String formattedDate = String.valueOf(DateFormat.format("hh:mm a", timestamp));
      FormatUtil.setText(formattedDate, label);
    }
  }
}
