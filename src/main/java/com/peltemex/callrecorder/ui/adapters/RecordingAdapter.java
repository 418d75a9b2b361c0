/*
 * Lists recordings with section headers and native ad rows. Outside selection mode each recording
 * uses a compact call row; inside it, incoming and outgoing recordings get full rows with play
 * controls and listeners. The adapter remembers which recording is playing and passes that as the
 * selected flag. Playback events arriving by position update that recording's state and progress
 * and rebind its row. Holders report long-press and menu selections through setSelectedPosition,
 * and getSelectedRecording resolves that position back to a recording.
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
import com.peltemex.callrecorder.databinding.IncomingItemBinding;
import com.peltemex.callrecorder.databinding.OutgoingItemBinding;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.repository.models.AdItem;
import com.peltemex.callrecorder.repository.models.HeaderItem;
import com.peltemex.callrecorder.ui.adapter.holders.CallItemViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.NativeAdViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.RecordingOutgoingHolder;
import com.peltemex.callrecorder.ui.adapter.holders.RecordingViewHolder;
import com.peltemex.callrecorder.ui.adapter.holders.StateViewHolder;
import com.peltemex.callrecorder.ui.adapters.listeners.ItemLongClickListener;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.adapters.listeners.SeekListener;

import timber.log.Timber;

public class RecordingAdapter extends BaseRecordAdapter implements ItemLongClickListener {
    private boolean selectionMode = false;
    private Recording playingRecording;
    private int selectedPosition = -1;
    RecordingActionListener<Recording> itemListener;
    private SeekListener seekListener;

    public RecordingAdapter(androidx.fragment.app.FragmentActivity context, SeekListener seekListener) {
        super(context, false);
        this.seekListener = seekListener;
        // Requests a native ad with argument 0 when the list is created.
        App.getInstance().loadNativeAd(0);

    }

    private void bindCallItem(CallItemViewHolder callItemViewHolder, Object item, int position) {
        callItemViewHolder.bind((Recording) item, position);
        callItemViewHolder.setItemListener(itemListener);
    }

    private void bindIncoming(RecordingViewHolder holder, Object item, int position) {
        holder.setSelectionListener(this);
        holder.setSelectionMode(isSelectionMode());
        holder.setItemListener(itemListener);
        holder.setSeekListener(seekListener);
        // Identity comparison: only the exact object stored as playing is bound as selected.
        holder.bind((Recording) item, position, playingRecording == item);
    }

    private void bindOutgoing(RecordingOutgoingHolder holder, Object item, int position) {
        holder.setSelectionListener(this);
        holder.setSelectionMode(isSelectionMode());
        holder.setItemListener(itemListener);
        holder.setSeekListener(seekListener);
        // Listeners and mode are set before bind() so the row is wired with current values.
        holder.bind((Recording) item, position, playingRecording == item);
    }

    private void bindNativeAd(NativeAdViewHolder holder, AdItem adItem) {
        final NativeAd ad = adItem.getNativeAd();
        if (ad != null) {
            holder.setAdVisible(true);
            holder.setNativeAd(ad);
        } else {
            holder.setAdVisible(false);
        }
    }


    /**
     * Rows after the removed one shift up by one and are animated as a removal.
     */
    public void removeItemAt(int selectedPosition) {
        items.remove(selectedPosition);
        notifyItemRemoved(selectedPosition);
    }

    public Recording getSelectedRecording() {
        // -1 means nothing is selected; header or ad rows at the stored position also yield null.
        if (selectedPosition > -1 && selectedPosition < getItemCount()) {
            Object obj = items.get(selectedPosition);
            if (obj instanceof Recording) return (Recording) obj;
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected void bindHeader(StateViewHolder holder, Object item, int position) {
        holder.bindHeader((HeaderItem) item, position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void logEvent(String message) {
        Timber.tag("RecordsLogH_RA").d(message);
    }

    /**
     * State 0 and progress 0 mark the recording stopped, and clearing playingRecording makes the
     * rebound row show the play button; any exception during lookup or update is printed and
     * dropped.
     */
    public void onPlaybackEnded(int position) {
        try {
            Object object = getItemAt(position);
            if (object instanceof Recording) {
                Recording recording = (Recording) object;
                recording.setPlaybackState(0);
                recording.setPlayerProgress(0);
                logEvent("# onPlaybackEnded " + position);
                playingRecording = null;
                notifyItemChanged(position);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPlaybackStarted(int position) {
        try {
            Object object = getItemAt(position);
            if (object instanceof Recording) {
                Recording recording = (Recording) object;
                recording.setPlaybackState(1);
                recording.setPlayerProgress(0);
                // Storing the recording makes the next bind pass selected as true for this row.
                playingRecording = recording;
                logEvent("# onPlaybackStarted " + position);
                notifyItemChanged(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps state 1 and stores the new progress, rebinding the whole row on each report.
     */
    public void onPlaybackProgress(int position, long timestamp) {
        try {
            Object object = getItemAt(position);
            if (object instanceof Recording) {
                Recording recording = (Recording) object;
                recording.setPlaybackState(1);
                recording.setPlayerProgress(timestamp);
                logEvent("# onProgressChanged " + position);
                notifyItemChanged(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setItemListener(RecordingActionListener<Recording> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * View types read this flag, so rows switch layouts only when they are rebound.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

    }

    @Override
    public int getViewType(int position) {
        Object item = items.get(position);
        if (item instanceof HeaderItem) return 0;
        if (item instanceof AdItem) return 4;
        // In selection mode incoming recordings use type 2 and outgoing ones type 3; otherwise
        // every recording uses type 1. Items that are neither headers nor ads are cast to
        // Recording.
        if (selectionMode)
            if (((Recording) item).isIncoming()) return 2;
            else return 3;
        else return 1;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof HeaderItem) bindHeader((StateViewHolder) holder, item, position);
        else if (item instanceof AdItem) {
            AdItem adItem = (AdItem) getItemAt(position);
            bindNativeAd((NativeAdViewHolder) holder, adItem);
        } else if (selectionMode) {
            // The holder's class, not the item, picks incoming or outgoing binding.
            if (holder instanceof RecordingViewHolder)
                bindIncoming((RecordingViewHolder) holder, item, position);
            else if (holder instanceof RecordingOutgoingHolder)
                bindOutgoing((RecordingOutgoingHolder) holder, item, position);
        } else bindCallItem((CallItemViewHolder) holder, item, position);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated with the adapter's context, not the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.item_header, parent, false);
                return new StateViewHolder(itemView);
            case 2:
                IncomingItemBinding binding
                        = DataBindingUtil
                        .inflate(inflater, R.layout.item_recording_incoming, parent, false);
                return new RecordingViewHolder(binding);
            case 3:
                OutgoingItemBinding outgoingItemBinding
                        = DataBindingUtil
                        .inflate(inflater, R.layout.item_recording_outgoing, parent, false);
                return new RecordingOutgoingHolder(outgoingItemBinding);
            case 1:
                itemView = inflater.inflate(R.layout.item_call, parent, false);
                return new CallItemViewHolder(itemView);
            case 4:
                itemView = inflater.inflate(R.layout.item_native_ad, parent, false);
                return new NativeAdViewHolder(itemView);
        }
        // Any view type outside 0 to 4 gets no holder.
        return null;
    }

}
