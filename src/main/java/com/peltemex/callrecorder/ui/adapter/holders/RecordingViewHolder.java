/*
 * Displays one call recording in a list, with play and stop buttons, a seek bar, a favorite
 * toggle, an optional selection check and a context menu. bind attaches the row to a recording: it
 * detaches the callback from the previous recording's player, resets the new player and subscribes
 * to its changes to drive the seek bar. Taps are forwarded to listeners given through the setters
 * and are ignored while those listeners are null. Seek bar changes also switch play and stop
 * visibility and fill in a missing duration.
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
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.databinding.IncomingItemBinding;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.ui.base.holders.BaseViewHolder;
import com.peltemex.callrecorder.ui.adapters.listeners.ItemLongClickListener;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.adapters.listeners.SeekListener;
import com.peltemex.callrecorder.ui.fragments.AudioPlayer;
import com.peltemex.callrecorder.util.FormatUtil;

public class RecordingViewHolder extends BaseViewHolder<Recording> implements
        View.OnCreateContextMenuListener {

    IncomingItemBinding binding;
    /**
     * Receives play, stop, favorite and row taps; each of these taps is dropped while this is
     * null.
     */
    RecordingActionListener<Recording> clickListener;
    SeekListener seekListener;
    Recording recording;
    /**
     * Callback registered on the current recording's player, kept so the next bind can remove it
     * from that same player.
     */
    Observable.OnPropertyChangedCallback playerCallback;
    /**
     * Read only in bind, so a change shows at the row's next bind.
     */
    boolean selectionMode = false;
    /**
     * Player position read right after an accepted play tap has been forwarded.
     */
    long savedPosition;
    private ItemLongClickListener longClickListener;
    /**
     * Elapsed-realtime stamps of the last accepted play and stop taps, used by the two-second
     * guards.
     */
    long lastPlayTapTime = 0, lastStopTapTime = 0;

    public RecordingViewHolder(IncomingItemBinding itemBinding) {
        super(itemBinding.getRoot());

        this.binding = itemBinding;
        // itemView owns the context menu, which both a long click and the menu button open.
        itemView.setOnCreateContextMenuListener(this);
    }

    public void bind(final Recording recording, final int position, boolean isSelected) {
        super.bindItem(recording, position, isSelected);

        // A recycled row stops following the player of the recording it showed before.
        if (this.recording != null) {
            this.recording.getPlayer().removeOnPropertyChangedCallback(playerCallback);
        }
        this.recording = recording;
        binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.setSelectedPosition(getAdapterPosition());
                }
                // Returning false leaves the long click unhandled, so the view goes on to open its
                // context menu.
                return false;
            }
        });

        binding.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && item != null) {
                    // position is the value passed to this bind, not the current adapter position.
                    clickListener.onFavoriteClick(binding.getRoot(), item, position);
                }
            }
        });
        binding.selectionCheck.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        if (selectionMode) {
            bindSelection(recording, binding.selectionCheck);
        }

        int resId = recording.isFavorite() ? R.drawable.ic_favorite_star_selected :
                R.drawable.ic_favorite_star;
        binding.favoriteButton.setImageResource(resId);

        binding.seekBar.setClickable(recording.getPlaybackState() == 1);
        binding.seekBar.setFocusable(recording.getPlaybackState() == 1);
        binding.seekBar.setEnabled(recording.getPlaybackState() == 1);

        // Selected rows show stop and the position text, and other rows show play.
        if (selected) {
            binding.playButton.setVisibility(View.INVISIBLE);
            binding.stopButton.setVisibility(View.VISIBLE);
            binding.positionText.setVisibility(View.VISIBLE);
        } else {
            binding.playButton.setVisibility(View.VISIBLE);
            binding.stopButton.setVisibility(View.GONE);
            binding.positionText.setVisibility(View.GONE);
        }

        // Enablement follows the selected flag, replacing the playback-state values set just
        // above.
        binding.seekBar.setClickable(selected);
        binding.seekBar.setFocusable(selected);
        binding.seekBar.setEnabled(selected);
        // If the old progress was nonzero, this fires the seek listener still attached from the
        // previous bind.
        binding.seekBar.setProgress(0);
        binding.setRecording(recording);
        final AudioPlayer player = recording.getPlayer();

        // The player is reset on every bind, before the new callback is attached.
        player.reset();
        playerCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Any property change on the player copies its duration and position into the seek
                // bar, cast to int.
                binding.seekBar.setMax((int) player.getDuration());
                binding.seekBar.setProgress((int) player.getCurrentPosition());
            }
        };
        player.addOnPropertyChangedCallback(playerCallback);

        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if ( (SystemClock.elapsedRealtime() - lastPlayTapTime) < 2000)
                    return;

                // The stamp is stored before the listener runs, so taps at 10.0 s and 11.5 s
                // forward only the first, and one at 12.1 s passes again.
                lastPlayTapTime = SystemClock.elapsedRealtime();

                if (clickListener != null && item != null) {
                    clickListener.onItemClick(binding.getRoot(), item, position);
                    savedPosition = item.getPlayer().getCurrentPosition();
                }
            }
        });

        // Stop calls the same onItemClick as play, but has its own guard timestamp.
        binding.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if ( (SystemClock.elapsedRealtime() - lastStopTapTime) < 2000)
                    return;

                lastStopTapTime = SystemClock.elapsedRealtime();

                if (clickListener != null && item != null) {
                    clickListener.onItemClick(binding.getRoot(), item, position);
                }
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (seekListener != null) {
                    // Only user drags reach seekListener, not progress set by the player callback.
                    if (fromUser) {
                        Log.d("ProgressXX", "Duration " + player.getDuration());
                        Log.d("ProgressXX", "Progress " + progress);

                        seekListener.onSeek(recording, progress);
                    }
                }
                // A recording stored with zero duration takes the player's duration and is saved
                // through the repository; this repeats on each change while the stored value stays
                // 0.
                if (recording.getDuration() == 0) {
                    binding.durationText.setText(FormatUtil.formatDuration(player.getDuration()));
                    recording.setDuration(player.getDuration());

                    App.getRecordingRepository().update(recording);

                    Log.d("DURATIONSSCD", "INSIDE");
                }

                // Any positive progress shows stop and the position, e.g. 1500 shows the stop
                // button, and 0 returns to play.
                if (progress > 0) {
                    Log.d("DURATIONSSCD", "INSIDEPROGRESS");

                    binding.playButton.setVisibility(View.INVISIBLE);
                    binding.stopButton.setVisibility(View.VISIBLE);
                    binding.positionText.setVisibility(View.VISIBLE);
                } else {
                    binding.playButton.setVisibility(View.VISIBLE);
                    binding.stopButton.setVisibility(View.GONE);
                    binding.positionText.setVisibility(View.GONE);
                }

                // The progress value is formatted as a duration, so it is in the same units as the
                // player position.
                binding.positionText.setText(FormatUtil.formatDuration(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onSeekTouch(recording, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onSeekTouch(recording, false);
                }
            }
        });

        binding.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // The float overload of showContextMenu opens the menu at the button's x and a
                // fixed y of 200, and the lint annotation silences its API-level check.
                itemView.showContextMenu(view.getX(), 200);

                if (longClickListener != null) {
                    longClickListener.setSelectedPosition(getAdapterPosition());
                }
            }
        });
    }

    public void setSelectionListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItemListener(RecordingActionListener<Recording> clickListener) {
        this.clickListener = clickListener;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Takes effect at the next bind.
        this.selectionMode = selectionMode;
    }

    @Override
    public void onClick(View v) {
        // The base holder's click view, when there is one, is the view passed to the listener.
        View view = getClickView() != null ? getClickView() : v;

        if (clickListener != null && item != null) {
            clickListener.onItemClick(view, item, position);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Titles are fixed English text, and the favorite entry follows the recording's current
        // favorite flag.
        menu.add(0, R.id.context_menu_item_delete, 0, "Delete");
        // recording comes from the last bind, so the row must be bound before its menu
        // opens.
        if (recording.isFavorite()) {
            menu.add(0, R.id.context_menu_item_favorite, 0, "Remove from favorite");
        } else {
            menu.add(0, R.id.context_menu_item_favorite, 0, "Add to favorites");
        }

        menu.add(0, R.id.context_menu_item_share, 0, "Share");
    }

}
