/*
 * Binding for the drawer header that looks up its two switches, the label and the status text
 * inside root, once, when it is built. A view whose id is missing from the layout leaves its field
 * null, since findViewById returns null.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of item_drawer_header.
 */
public class DrawerHeaderBinding extends ViewDataBinding {

    public final CompoundButton recordingSwitch;
    public final TextView recordingLabel;
    public final CompoundButton callsSwitch;
    public final TextView statusText;

    public DrawerHeaderBinding(View root) {
        super(root);
        recordingSwitch = root.findViewById(R.id.recordingSwitch);
        recordingLabel = root.findViewById(R.id.recordingLabel);
        callsSwitch = root.findViewById(R.id.callsSwitch);
        statusText = root.findViewById(R.id.statusText);
    }
}
