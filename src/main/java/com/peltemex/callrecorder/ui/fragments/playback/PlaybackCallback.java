/*
 * Adds updates for the full list and for search results to PlaybackView; MainActivity shows both
 * the same way.
 */
package com.peltemex.callrecorder.ui.fragments.playback;

import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.ui.fragments.records.PlaybackView;

import java.util.List;

/**
 * The home list's view of PlaybackPresenter.
 */
public interface PlaybackCallback extends PlaybackView {

    void showRecordings(List<Recording> recordings);

    void showSearchResults(List<Recording> recordings);
}
