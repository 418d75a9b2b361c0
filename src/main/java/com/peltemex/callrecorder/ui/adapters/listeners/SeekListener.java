/*
 * Callbacks for seeking a recording to a progress value and for changes in seek tracking.
 */
package com.peltemex.callrecorder.ui.adapters.listeners;

import com.peltemex.callrecorder.repository.db.entities.Recording;

public interface SeekListener {

    void onSeek(Recording recording, int progress);

    void onSeekTouch(Recording recording, boolean tracking);
}
