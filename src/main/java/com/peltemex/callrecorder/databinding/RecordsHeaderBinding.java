/*
 * Binding for the records screen's header, built by RecordsBinding on the included view rather
 * than through DataBinderMapperImpl. Its five views are looked up under that view only, so the
 * same ids elsewhere on the screen are not matched.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of layout_records_header, included in fragment_records.
 */
public class RecordsHeaderBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView timeText;
    public final ImageView appIcon;

    public RecordsHeaderBinding(View root) {
        super(root);
        titleText = root.findViewById(R.id.titleText);
        subtitleText = root.findViewById(R.id.subtitleText);
        dateText = root.findViewById(R.id.dateText);
        timeText = root.findViewById(R.id.timeText);
        appIcon = root.findViewById(R.id.appIcon);
    }
}
