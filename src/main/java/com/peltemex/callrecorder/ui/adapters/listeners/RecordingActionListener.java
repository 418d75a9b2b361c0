/*
 * Callbacks for a row tap and a favorite tap, with item and position.
 */
package com.peltemex.callrecorder.ui.adapters.listeners;

import android.view.View;

public interface RecordingActionListener<T> {

    void onItemClick(View view, T item, int position);

    void onFavoriteClick(View view, T item, int position);
}
