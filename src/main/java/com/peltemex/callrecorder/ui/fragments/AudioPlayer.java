/*
 * Holds a duration and a playback position and calls notifyChange whenever either is set.
 * Callbacks are recorded in a local list as well as registered with the superclass, so reset can
 * unregister all of them at once when the player moves to another row.
 */
package com.peltemex.callrecorder.ui.fragments;

import androidx.databinding.Observable;

import com.peltemex.callrecorder.base.BaseObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback duration and position of one recording, observed by the row that shows it.
 */
public class AudioPlayer extends BaseObservable {

    private long duration;
    private long currentPosition;
    private final List<Observable.OnPropertyChangedCallback> callbacks = new ArrayList<>();

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // notifyChange runs after the field is stored, so callbacks see the new value.
        notifyChange();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
        notifyChange();
    }

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
        super.addOnPropertyChangedCallback(callback);
    }

    /**
     * Drops the callbacks of rows bound earlier, so only the row bound next follows this player.
     */
    public void reset() {
        for (Observable.OnPropertyChangedCallback callback : callbacks) {
            removeOnPropertyChangedCallback(callback);
        }
        // The list is cleared after removal so that the next reset does not remove the same
        // callbacks again.
        callbacks.clear();
    }
}
