/*
 * Base of both recording row bindings: the constructor looks up the views the rows share, and the
 * subclass names which of its own views shows elapsed time. setRecording copies one Recording, and
 * the position of its AudioPlayer, into those views, while the subclasses only add their own
 * controls.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.ui.fragments.AudioPlayer;
import com.peltemex.callrecorder.ui.fragments.records.RecordingTextBinder;

/**
 * What the incoming and outgoing recording rows share: setRecording shows the recording's name,
 * time and duration, and its player's position as elapsed time and on the seek bar.
 */
public abstract class RecordingRowBinding extends ViewDataBinding {

    public final ImageView favoriteButton;
    public final SeekBar seekBar;
    public final View playButton;
    public final View menuButton;
    public final TextView nameText;
    public final TextView callTimeText;
    public final TextView durationText;
    /**
     * It is private and resolved from the id the subclass passes in, so it is the same View object
     * the subclass also exposes under its own name.
     */
    private final TextView elapsedText;

    protected RecordingRowBinding(View root, int elapsedTextId) {
        super(root);
        favoriteButton = root.findViewById(R.id.favoriteButton);
        seekBar = root.findViewById(R.id.seekBar);
        playButton = root.findViewById(R.id.playButton);
        menuButton = root.findViewById(R.id.menuButton);
        nameText = root.findViewById(R.id.nameText);
        callTimeText = root.findViewById(R.id.callTimeText);
        durationText = root.findViewById(R.id.durationText);
        elapsedText = root.findViewById(elapsedTextId);
    }

    public void setRecording(Recording recording) {
        // Never null, because every Recording creates its player when it is built.
        AudioPlayer player = recording.getPlayer();
        nameText.setText(recording.getContactName());
        RecordingTextBinder.setTimeText(callTimeText, recording.getDate());
        RecordingTextBinder.setDurationText(durationText, recording.getDuration());
        RecordingTextBinder.setElapsedText(elapsedText, player.getCurrentPosition());
        // The long values are narrowed to int. Max and progress both come from the player, so the
        // bar shows position against duration in the same unit.
        seekBar.setMax((int) player.getDuration());
        seekBar.setProgress((int) player.getCurrentPosition());
    }
}
