/*
 * Drawer row with one switch for sending logs. The constructor sets the title, shows the stored
 * App flag and writes every toggle back through App.setSendLogsEnabled. bind does nothing, so the
 * row's state comes only from the constructor.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.databinding.DrawerSwitchBinding;
import com.peltemex.callrecorder.repository.models.ActionItem;

public class SendLogsViewHolder extends RecyclerView.ViewHolder {

    public SendLogsViewHolder(DrawerSwitchBinding itemBinding) {
        super(itemBinding.getRoot());

        itemBinding.titleText.setText(App.getContext().getString(R.string.send_logs));
        // The switch is set before the listener is attached, so showing the stored value does not
        // write it back.
        itemBinding.switchButton.setChecked(App.isSendLogsEnabled());
        itemBinding.switchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        App.setSendLogsEnabled(App.getContext(), isChecked);
                    }
                });
    }

    public void bind(ActionItem item, int pos) {

    }
}
