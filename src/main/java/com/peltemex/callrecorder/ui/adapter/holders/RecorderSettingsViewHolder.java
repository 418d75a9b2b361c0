/*
 * Drawer header row holding two switches that read and write settings in AdConfig. The constructor
 * reads both flags once and shows the calls status text. It hides the recording switch and its
 * label unless the app mode is FULL, and it sets each switch before attaching that switch's
 * listener. Toggling the calls switch stores the new value and refreshes the status text, while
 * toggling the recording switch only stores its value.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.databinding.DrawerHeaderBinding;
import com.peltemex.callrecorder.repository.models.AppMode;
import com.peltemex.callrecorder.util.AdConfig;
import com.peltemex.callrecorder.util.StringResources;

public class RecorderSettingsViewHolder extends RecyclerView.ViewHolder {

    DrawerHeaderBinding binding;

    public RecorderSettingsViewHolder(DrawerHeaderBinding itemBinding) {
        super(itemBinding.getRoot());
        this.binding = itemBinding;

        boolean isCallsRecordingEnabled = AdConfig.getRecordingEnabled();
        boolean isCallsEnabled = AdConfig.isCallsEnabled();
        showStatus(isCallsEnabled);
        binding.recordingSwitch.setVisibility(App.getAppMode() == AppMode.FULL ? View.VISIBLE : View.GONE);
        binding.recordingLabel.setVisibility(App
                .getAppMode() == AppMode.FULL ? View.VISIBLE : View.GONE);
        // setChecked runs before the listener is attached, so the initial value is not written
        // back to AdConfig.
        binding.recordingSwitch.setChecked(isCallsRecordingEnabled);


        binding.recordingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdConfig.setRecordingEnabled(isChecked);
            }
        });

        binding.callsSwitch.setChecked(isCallsEnabled);

        binding.callsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdConfig.setCallsEnabled(isChecked);
                // The status follows the switch, e.g. turning it off shows the disabled string.
                showStatus(isChecked);
            }
        });
    }

    /**
     * Picks the enabled or disabled string resource and shows it in statusText.
     */
    void showStatus(boolean isEnabled) {
        String status = StringResources
                .getString(isEnabled ? R.string.enabled : R.string.disabled);
        binding.statusText.setText(status);
    }
}
