/*
 * Shows one native ad inside a list row. The constructor registers the media, headline, body,
 * call-to-action and icon child views with the NativeAdView. setNativeAd fills those views from an
 * ad and then hands the ad to the view. setAdVisible shows the whole ad or collapses it.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.ui.base.holders.BaseViewHolder;

public class NativeAdViewHolder extends BaseViewHolder<Object> {

    @BindView(R.id.nativeAdView)
    NativeAdView nativeAdView;

    public NativeAdViewHolder(View view) {
        super(view);

        // nativeAdView is dereferenced right after super(view), so it must already be bound by
        // then; registering each child tells the ad view which view holds which ad part.
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
    }

    /**
     * The casts assume the headline and body registered in the constructor are TextViews and the
     * call-to-action is a Button.
     */
    public void setNativeAd(NativeAd nativeAd) {
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift for ads
        // without an icon.
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after its text and icon are in place.
        nativeAdView.setNativeAd(nativeAd);
    }

    public void setAdVisible(boolean visible) {
        if (visible) {
            nativeAdView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the ad from layout entirely, so a hidden ad takes no row space.
            nativeAdView.setVisibility(View.GONE);
        }
    }
}
