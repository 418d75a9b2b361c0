/*
 * Binding for an outgoing recording row that adds a select check box, a pause button and a time
 * text to the shared row views.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of item_recording_outgoing.
 */
public class OutgoingItemBinding extends RecordingRowBinding {

    public final CheckBox selectCheckBox;
    public final View pauseButton;
    public final TextView timeText;

    public OutgoingItemBinding(View root) {
        // timeText doubles as the base's elapsed text, which setRecording fills from the player
        // position.
        super(root, R.id.timeText);
        selectCheckBox = root.findViewById(R.id.selectCheckBox);
        pauseButton = root.findViewById(R.id.pauseButton);
        timeText = root.findViewById(R.id.timeText);
    }
}
