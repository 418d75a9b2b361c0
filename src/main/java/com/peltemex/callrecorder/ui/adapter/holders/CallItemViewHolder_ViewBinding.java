/*
 * Wires the six views of a call list row into the fields of a CallItemViewHolder and later clears
 * them, following the ButterKnife Unbinder contract. The constructor looks up each view by id
 * inside the given root and assigns it. unbind drops the holder reference and nulls every field,
 * so it can succeed only once per binding.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sparkling.infinixcallrecorder.R;

public class CallItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled here; unbind sets it to null, and that is how a second unbind
     * is detected.
     */
    private CallItemViewHolder target;

    public CallItemViewHolder_ViewBinding(CallItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view is not of the
        // given class; the quoted text names the field in that error.
        target.nameContact = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameContact'", TextView.class);
        target.timeCall = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeCall'", TextView.class);
        target.txtDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'txtDuration'", TextView.class);
        target.size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'size'", TextView.class);
        target.ivCall = Utils.findRequiredViewAsType(source, R.id.iv_direction, "field 'ivCall'", ImageView.class);
        target.ivContact = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivContact'", ImageView.class);
    }

    @Override
    public void unbind() {
        CallItemViewHolder target = this.target;
        // A second call fails here instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameContact = null;
        target.timeCall = null;
        target.txtDuration = null;
        target.size = null;
        target.ivCall = null;
        target.ivContact = null;
    }
}
