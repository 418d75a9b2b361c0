/*
 * Callback for a tap on a drawer row, with its item and position.
 */
package com.peltemex.callrecorder.ui.adapters.listeners;

import com.peltemex.callrecorder.repository.models.ActionItem;

public interface DrawerListener {

    void onDrawerItemClick(ActionItem item, int position);
}
