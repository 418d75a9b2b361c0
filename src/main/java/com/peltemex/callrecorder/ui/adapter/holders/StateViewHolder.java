/*
 * List header row showing a date. bindHeader passes the item to the base bind and then writes the
 * header's date into txtDate through FormatUtil.setText.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.repository.models.HeaderItem;
import com.peltemex.callrecorder.ui.base.holders.BaseViewHolder;
import com.peltemex.callrecorder.util.FormatUtil;

public class StateViewHolder extends BaseViewHolder<Object> {

    @BindView(R.id.txtDate)
    TextView txtDate;

    public StateViewHolder(View itemView) {
        super(itemView);
    }

    public void bindHeader(HeaderItem item, int position) {
        super.bind(item, position);

        FormatUtil.setText(item.getDate(), txtDate);
    }
}
