/*
 * Callback that takes the one position to mark as selected.
 */
package com.peltemex.callrecorder.ui.adapters.listeners;

public interface ItemLongClickListener {

    void setSelectedPosition(int position);
}
