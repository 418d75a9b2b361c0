/*
 * Adapts the navigation drawer list into four row kinds. Position 0 is always the header, native
 * ad items use type 3, and every other item is an ActionItem whose own type picks a plain drawer
 * row (1) or a switch row (2). createHolder inflates a data-bound or plain layout for each type.
 * bindHolder then fills rows of types 1 to 3, and the header row gets no binding here. A native ad
 * load is requested from the application object as soon as the adapter is built.
 */
package com.peltemex.callrecorder.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.databinding.DrawerItemBinding;
import com.peltemex.callrecorder.databinding.DrawerHeaderBinding;
import com.peltemex.callrecorder.databinding.DrawerSwitchBinding;
import com.peltemex.callrecorder.repository.models.ActionItem;
import com.peltemex.callrecorder.repository.models.AdItem;
import com.peltemex.callrecorder.ui.adapter.holders.DrawerAdViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.DrawerViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.RecorderSettingsViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.SendLogsViewHolder;
import com.peltemex.callrecorder.ui.adapters.drawer.BaseDrawerAdapter;
import com.peltemex.callrecorder.ui.adapters.listeners.DrawerListener;

public class DrawerAdapter extends BaseDrawerAdapter {

    DrawerListener drawerListener;


    public DrawerAdapter(androidx.fragment.app.FragmentActivity context, DrawerListener drawerListener) {
        super(context, false);
        this.drawerListener = drawerListener;
        // Requests a native ad with argument 2 so one may be ready when the ad row binds.
        App.getInstance().loadNativeAd(2);


    }

    @Override
    public int getViewType(int position) {
        Object obj = getItemAt(position);
        // Position 0 is the header whatever item it holds, so the item there is never cast.
        if (position == 0) return 0;

        if (obj instanceof AdItem) {
            // Native ads use view type 3
            return 3;
        } else {
            // Every other item carries its own view type
            return ((ActionItem) getItemAt(position)).getType();
        }
    }


    private void bindDrawerItem(DrawerViewHolder viewHolder, ActionItem actionItem, int position) {
        viewHolder.bind(actionItem, -1, position);
    }

    /**
     * An ad item that has no loaded ad yet keeps its row but hides the ad view.
     */
    private void bindDrawerAd(DrawerAdViewHolder holder, AdItem adItem) {
        final NativeAd ad = adItem.getNativeAd();
        if (ad != null) {
            holder.setAdVisible(true);
            holder.setNativeAd(ad);
        } else {
            holder.setAdVisible(false);
        }
    }

    private void bindDrawerSwitch(SendLogsViewHolder switchViewHolder, ActionItem actionItem, int position) {
        switchViewHolder.bind(actionItem, position);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 0 has no case, since the header holder needs no item data.
        int viewtype = getItemViewType(position);
        switch (viewtype) {
            case 1:
                bindDrawerItem((DrawerViewHolder) holder, items.get(position), position);
                break;
            case 2:
                bindDrawerSwitch((SendLogsViewHolder) holder, items.get(position), position);
                break;
            case 3:
                Object item = getItemAt(position);
                // An ActionItem that reports type 3 is not an AdItem and is skipped instead of
                // being cast.
                if (item instanceof AdItem) {
                    AdItem adItem = (AdItem) item;
                    bindDrawerAd((DrawerAdViewHolder) holder, adItem);
                }
                break;
        }


    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                DrawerHeaderBinding headerBinding
                        = DataBindingUtil
                        .inflate(inflater, R.layout.item_drawer_header, parent, false);
                return new RecorderSettingsViewHolder(headerBinding);
            case 1:
                DrawerItemBinding drawerItemBinding
                        = DataBindingUtil
                        .inflate(inflater, R.layout.item_drawer, parent, false);
                // Only plain drawer rows receive the drawer listener; the header, switch and ad
                // holders are built without it.
                return new DrawerViewHolder(drawerItemBinding,drawerListener);
            case 2:
                DrawerSwitchBinding drawerSwitchBinding
                        = DataBindingUtil
                        .inflate(inflater, R.layout.item_drawer_switch, parent, false);
                return new SendLogsViewHolder(drawerSwitchBinding);
            case 3:
                view = inflater.inflate(R.layout.item_drawer_ad_view, parent, false);
                return new DrawerAdViewHolder(view);
        }
        return null;
    }

}
