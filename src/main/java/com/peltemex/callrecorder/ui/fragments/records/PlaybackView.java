package com.peltemex.callrecorder.ui.fragments.records;

import com.peltemex.callrecorder.base.BaseView;

public interface PlaybackView extends BaseView {

    /**
     * Receives the list position and the current playback progress.
     */
    void onProgressChanged(int mPos, long  mCurPosition);

    void onPlaybackStarted(int pos);

    void onPlaybackEnded( int pos);
}
