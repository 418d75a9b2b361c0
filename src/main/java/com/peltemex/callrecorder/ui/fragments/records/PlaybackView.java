/*
 * Declares the callbacks that report playback start, end and progress for a list position.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import com.peltemex.callrecorder.base.BaseView;

public interface PlaybackView extends BaseView {

    void onProgressChanged(int pos, long progress);

    void onPlaybackStarted(int pos);

    void onPlaybackEnded( int pos);
}
