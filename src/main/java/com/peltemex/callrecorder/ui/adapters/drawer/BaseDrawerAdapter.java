/*
 * Fixes the item type of the shared adapter to ActionItem and passes the context and the stable-id
 * choice through unchanged.
 */
package com.peltemex.callrecorder.ui.adapters.drawer;

import androidx.fragment.app.FragmentActivity;

import com.peltemex.callrecorder.repository.models.ActionItem;
import com.peltemex.callrecorder.ui.adapters.BaseRecordAdapter;

public abstract class BaseDrawerAdapter extends BaseRecordAdapter<ActionItem> {

    public BaseDrawerAdapter(FragmentActivity context, boolean stableIds) {
        super(context, stableIds);
    }
}
