/*
 * Drawer ad row; it passes its view to NativeAdViewHolder and adds nothing.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;

/**
 * The drawer's native ad row: a NativeAdViewHolder whose ad view is drawerAdView.
 */
public class DrawerAdViewHolder extends NativeAdViewHolder {

    public DrawerAdViewHolder(View view) {
        super(view);
    }
}
