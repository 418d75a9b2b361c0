/*
 * Binding for an incoming recording row that adds a selection check box, a stop button and a
 * position text to the shared row views.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of item_recording_incoming.
 */
public class IncomingItemBinding extends RecordingRowBinding {

    public final CheckBox selectionCheck;
    public final View stopButton;
    public final TextView positionText;

    public IncomingItemBinding(View root) {
        // The base's elapsed text is positionText, so setRecording writes the player position into
        // this same view.
        super(root, R.id.positionText);
        selectionCheck = root.findViewById(R.id.selectionCheck);
        stopButton = root.findViewById(R.id.stopButton);
        positionText = root.findViewById(R.id.positionText);
    }
}
