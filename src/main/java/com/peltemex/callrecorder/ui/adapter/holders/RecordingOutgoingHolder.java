/*
 * Binds one recording row to its play and pause buttons, favorite star, seek bar, selection
 * checkbox and context menu, and forwards every user action to listeners the adapter injects
 * through the setters. Each bind() makes the row follow the recording's player with a
 * property-changed callback that drives the seek bar's maximum and progress. The callback is
 * detached from the previous recording's player when the holder is rebound. Seek bar progress in
 * turn switches between the play button and the pause button with elapsed time. Play and pause
 * taps are each ignored for two seconds after the last accepted tap.
 */
package com.peltemex.callrecorder.ui.adapter.holders;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.SeekBar;

import androidx.databinding.Observable;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.databinding.OutgoingItemBinding;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.ui.adapters.listeners.ItemLongClickListener;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.adapters.listeners.SeekListener;
import com.peltemex.callrecorder.ui.base.holders.BaseViewHolder;
import com.peltemex.callrecorder.ui.fragments.AudioPlayer;
import com.peltemex.callrecorder.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecordingOutgoingHolder extends BaseViewHolder<Recording>
        implements View.OnCreateContextMenuListener {
    /**
     * Recording length copied from the item on each accepted play tap.
     */
    long duration;

    SeekListener seekListener;
    Recording recording;
    Observable.OnPropertyChangedCallback playerCallback;
    private ItemLongClickListener selectionListener;
    RecordingActionListener<Recording> itemListener;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    OutgoingItemBinding binding;
    /**
     * Set by the adapter before bind(); decides whether the selection checkbox is shown and bound.
     */
    boolean selectionMode = false;
    /**
     * Time of the last accepted play tap on the elapsedRealtime clock; it starts at zero, so the
     * first tap passes once the clock is past two seconds.
     */
    long lastPlayTapTime = 0;
    long lastPauseTapTime = 0;

    public RecordingOutgoingHolder(OutgoingItemBinding itemBinding) {
        super(itemBinding.getRoot());
        this.binding = itemBinding;
        this.itemView.setOnCreateContextMenuListener(this);
    }

    /**
     * The adapter passes selected as true only when this recording is the same object as the one
     * it has marked as playing.
     */
    public void bind(final Recording recording, final int position, boolean selected) {

        super.bindItem(recording, position, selected);
        // A recycled row stops following the player of the recording it showed before.
        if (this.recording != null) {
            this.recording.getPlayer().removeOnPropertyChangedCallback(playerCallback);
        }
        this.recording = recording;
        // Returning false leaves the long press unconsumed, so the context menu registered in the
        // constructor still opens after the position is recorded.
        binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectionListener != null)
                    selectionListener.setSelectedPosition(getAdapterPosition());
                return false;
            }
        });

        binding.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null && item != null) {
                    itemListener.onFavoriteClick(binding.getRoot(), item, position);
                }

            }
        });

        // The checkbox is hidden with GONE outside selection mode, so it takes no space in the
        // row.
        binding.selectCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if (selectionMode) bindSelection(recording, binding.selectCheckBox);
        binding.favoriteButton.setImageResource(recording.isFavorite()
                ?R.drawable.ic_favorite_star_selected
                :R.drawable.ic_favorite_star);
        // Playback state 1 is the value the adapter sets while a recording plays; the
        // selected-based calls further down set the same three properties again.
        binding.seekBar.setClickable(recording.getPlaybackState() == 1);
        binding.seekBar.setFocusable(recording.getPlaybackState() == 1);
        binding.seekBar.setEnabled(recording.getPlaybackState() == 1);
        // A playing row shows pause and elapsed time; any other row shows only the play button.
        if (selected) {
            binding.playButton.setVisibility(View.INVISIBLE);
            binding.pauseButton.setVisibility(View.VISIBLE);
            binding.timeText.setVisibility(View.VISIBLE);
        } else {
            binding.playButton.setVisibility(View.VISIBLE);
            binding.pauseButton.setVisibility(View.GONE);
            binding.timeText.setVisibility(View.GONE);
        }
        binding.seekBar.setClickable(selected);
        binding.seekBar.setFocusable(selected);
        binding.seekBar.setEnabled(selected);
        binding.seekBar.setProgress(0);
        binding.setRecording(recording);
        AudioPlayer player = recording.getPlayer();
        player.reset();
        // Fires on any player property change and copies the player's duration and position into
        // the seek bar, narrowed to int.
        playerCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                binding.seekBar.setMax((int) player.getDuration());
                binding.seekBar.setProgress((int) player.getCurrentPosition());
                Log.d("DURATION", "after" + player.getCurrentPosition());
            }
        };
        player.addOnPropertyChangedCallback(playerCallback);

        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - lastPlayTapTime < 2000) {
                    return;
                } else {
                    // The time is stored only when a tap is accepted, so ignored taps do not
                    // extend the window: with the last accepted tap at 10000 ms, a tap at 11500 is
                    // dropped (1500 < 2000) and one at 12100 is accepted.
                    lastPlayTapTime = SystemClock.elapsedRealtime();
                }


                if (itemListener != null && item != null) {

                    // Play and pause both report onItemClick with the position given to bind();
                    // the listener decides whether that starts or stops playback.
                    itemListener.onItemClick(binding.getRoot(), item, position);


                    duration = item.getDuration();
                }

            }
        });

        binding.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause taps keep their own two-second window, separate from play taps.
                if (SystemClock.elapsedRealtime() - lastPauseTapTime < 2000) {
                    return;
                } else {
                    lastPauseTapTime = SystemClock.elapsedRealtime();
                }

                if (itemListener != null && item != null)
                    itemListener.onItemClick(binding.getRoot(), item, position);

            }
        });


        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    // Only drags by the user become seeks; progress set by the player callback
                    // arrives with fromUser false and is not sent back.
                    if (seekListener != null && fromUser) {
                        Log.d("ProgressXX", "Duration " + player.getDuration());
                        Log.d("ProgressXX", "Progress " + progress);
                        seekListener.onSeek(recording, progress);

                    }
                    // Any progress above zero counts as playing and shows pause with the time;
                    // zero returns the row to the play button.
                    if (progress > 0) {
                        Log.d("DURATIONSSCD", "INSIDEPROGRESS" + position);
                        binding.playButton.setVisibility(View.INVISIBLE);
                        binding.pauseButton.setVisibility(View.VISIBLE);
                        binding.timeText.setVisibility(View.VISIBLE);

                    } else {
                        binding.playButton.setVisibility(View.VISIBLE);
                        binding.pauseButton.setVisibility(View.GONE);
                        binding.timeText.setVisibility(View.GONE);
                        Log.d("DURATIONSSCD", "INSIDEPROGRESSAFTER" + position);

                    }
                    // The time text is refreshed on every progress change, including changes made
                    // by the player callback.
                    binding.timeText.setText(FormatUtil.formatDuration(progress));

                    Log.d("DURATIONSSCD", "progress:" + progress);
                    Log.d("DURATIONSSCD", "texttime:" + binding.timeText.getText().toString());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The listener is told true when a drag starts and false when it ends.
                if (seekListener != null) seekListener.onSeekTouch(recording, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) seekListener.onSeekTouch(recording, false);
            }
        });


        binding.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The float-coordinate showContextMenu overload needs API 24, which the lint
                // suppression covers; the menu opens at the button's x and a fixed y of 200 within
                // the row.
                itemView.showContextMenu(v.getX(), 200);

                if (selectionListener != null) {
                    // Records this row as selected so a chosen menu action applies to it.
                    selectionListener.setSelectedPosition(getPosition());
                }
            }


        });


    }

    public void setSelectionListener(ItemLongClickListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemListener(RecordingActionListener<Recording> itemListener) {
        this.itemListener = itemListener;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void onClick(View view) {
        // A click view supplied by the base holder takes the place of the clicked view in the
        // report.
        if (getClickView() != null) {
            view = getClickView();
        }
        if (itemListener != null && item != null) {
            itemListener.onItemClick(view, item, position);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Menu order is Delete, the favorite toggle, then Share; the toggle's label follows the
        // favorite state of the recording last bound.
        contextMenu.add(0, R.id.context_menu_item_delete, 0, "Delete");
        if (recording.isFavorite()) {
            contextMenu.add(0, R.id.context_menu_item_favorite, 0, "Remove from favorite");
        } else {
            contextMenu.add(0, R.id.context_menu_item_favorite, 0, "Add to favorites");
        }

        contextMenu.add(0, R.id.context_menu_item_share, 0, "Share");
    }
}
