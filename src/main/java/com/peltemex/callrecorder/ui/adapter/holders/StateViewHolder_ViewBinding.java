/*
 * Binds the TextView with id txtDate in the given root to StateViewHolder's txtDate field and
 * clears that field on unbind. unbind releases the holder first, so a second call throws
 * IllegalStateException.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sparkling.infinixcallrecorder.R;

public class StateViewHolder_ViewBinding implements Unbinder {
    private StateViewHolder target;

    public StateViewHolder_ViewBinding(StateViewHolder target, View source) {
        this.target = target;

        // Throws if txtDate is missing or is not a TextView.
        target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    }

    @Override
    public void unbind() {
        StateViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtDate = null;
    }
}
