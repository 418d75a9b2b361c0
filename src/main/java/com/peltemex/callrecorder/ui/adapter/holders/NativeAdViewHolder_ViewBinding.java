/*
 * Binds the NativeAdView with id nativeAdView in the given root to NativeAdViewHolder's field,
 * which that holder's constructor uses right after its super call. unbind releases the holder and
 * clears the field, and it throws if called twice.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.sparkling.infinixcallrecorder.R;

public class NativeAdViewHolder_ViewBinding implements Unbinder {
    private NativeAdViewHolder target;

    public NativeAdViewHolder_ViewBinding(NativeAdViewHolder target, View source) {
        this.target = target;

        target.nativeAdView = Utils.findRequiredViewAsType(source, R.id.nativeAdView, "field 'nativeAdView'", NativeAdView.class);
    }

    @Override
    public void unbind() {
        NativeAdViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nativeAdView = null;
    }
}
