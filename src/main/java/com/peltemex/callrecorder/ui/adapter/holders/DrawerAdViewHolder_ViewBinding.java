/*
 * Binds the NativeAdView with id drawerAdView inside the given root to the holder's nativeAdView
 * field. unbind releases the holder and clears that field, and a second unbind throws
 * IllegalStateException.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.sparkling.infinixcallrecorder.R;

public class DrawerAdViewHolder_ViewBinding implements Unbinder {
    private DrawerAdViewHolder target;

    public DrawerAdViewHolder_ViewBinding(DrawerAdViewHolder target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a NativeAdView.
        target.nativeAdView = Utils.findRequiredViewAsType(source, R.id.drawerAdView, "field 'nativeAdView'", NativeAdView.class);
    }

    @Override
    public void unbind() {
        DrawerAdViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nativeAdView = null;
    }
}
