/*
 * Fills one home-list row from a Recording and reports taps on it. BaseViewHolder makes the holder
 * the row's click listener. bind stores the recording and its position for onClick, and the
 * listener given to setItemListener receives the tap.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.service.filter.CallAppFilter;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.base.holders.BaseViewHolder;
import com.peltemex.callrecorder.ui.fragments.records.RecordingTextBinder;

/**
 * Home list row of one call; a tap reports the recording to the item listener.
 */
public class CallItemViewHolder extends BaseViewHolder<Recording> {

    TextView nameContact;
    TextView timeCall;
    TextView txtDuration;
    TextView size;
    ImageView ivCall;
    ImageView ivContact;
    private RecordingActionListener<Recording> itemListener;

    public CallItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Recording recording, int position) {
        // Calls super first so that item and position are current before any tap reaches onClick.
        super.bind(recording, position);
        nameContact.setText(recording.getContactName());
        RecordingTextBinder.setTimeText(timeCall, recording.getDate());
        RecordingTextBinder.setDurationText(txtDuration, recording.getDuration());
        // The stored size is shown as it is, with a KB suffix; no unit conversion happens here.
        size.setText(recording.getFileSize() + " KB");
        ivCall.setImageResource(recording.isIncoming() ? R.drawable.ic_call_incoming : R.drawable.ic_call_outgoing);
        // Package names that match no call app filter get the generic app icon.
        ivContact.setImageResource(CallAppFilter.getIconRes(recording.getPackageName()));
    }

    public void setItemListener(RecordingActionListener<Recording> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before the listener is set or before the first bind are ignored, and the
        // position reported is the one from the last bind.
        if (itemListener != null && item != null) {
            itemListener.onItemClick(v, item, position);
        }
    }
}
