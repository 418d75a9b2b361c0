/*
 * Binding for a plain drawer row that holds only the title text, found once in root, or null if
 * the id is absent.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of item_drawer.
 */
public class DrawerItemBinding extends ViewDataBinding {

    public final TextView titleText;

    public DrawerItemBinding(View root) {
        super(root);
        titleText = root.findViewById(R.id.titleText);
    }
}
