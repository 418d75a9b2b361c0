/*
 * Binding for a drawer row with a switch: the title text and the switch are found once in root
 * when the binding is built, so root must already be inflated.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of item_drawer_switch.
 */
public class DrawerSwitchBinding extends ViewDataBinding {

    public final TextView titleText;
    public final CompoundButton switchButton;

    public DrawerSwitchBinding(View root) {
        super(root);
        titleText = root.findViewById(R.id.titleText);
        switchButton = root.findViewById(R.id.switchButton);
    }
}
