/*
 * Playback view for the records screen; it receives day headers mixed with recordings.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import java.util.List;

public interface RecordsActions extends PlaybackView {

    void showItems(List<Object> items);
}
