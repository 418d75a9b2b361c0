/*
 * Robolectric tests that play a recording from its records screen and check the playback controls
 * on its row. Each playback test calls openAndPlay, which saves one recording through
 * RecordsScreenTest.save and can overwrite its file with real WAV data. It then opens the screen,
 * taps play on the row at adapter position 1 and fills the shared fields activity, list and
 * recording that row() and seekBar() read. Setup makes AsyncTask work run inline and gives every
 * media source 2000 ms, so processing finishes within the tap and playback ends after two seconds
 * of looper time. The volume test calls RecordsPresenter.processAudio directly, without any
 * screen.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import static com.peltemex.callrecorder.ui.MainActivityTest.await;
import static com.peltemex.callrecorder.ui.MainActivityTest.idle;
import static com.peltemex.callrecorder.ui.MainActivityTest.launch;
import static com.peltemex.callrecorder.ui.MainActivityTest.rows;
import static com.peltemex.callrecorder.ui.fragments.records.RecordsScreenTest.open;
import static com.peltemex.callrecorder.ui.fragments.records.RecordsScreenTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.ui.MainActivity;
import com.peltemex.callrecorder.ui.adapters.RecordingAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Set only by openAndPlay; it stays null in tests that never call it, and the teardown checks
     * for that.
     */
    private MainActivity activity;
    private RecyclerView list;
    private Recording recording;

    @Before
    public void playableRecording() {
        // AsyncTask work, such as processing the recording's file, runs on the calling thread, so
        // it is done by the time the play tap has been idled; one test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every player reports a 2000 ms duration with no preparation delay, which sets the seek
        // bar maximum to 2000 and makes playback complete after 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Leaves the records screen, as the user does, so that its playback ends before the next test.
     */
    @After
    public void leaveTheRecordsScreen() {
        // Tests that never set activity skip this.
        if (activity != null) {
            activity.popBackStack();
            idle();
        }
    }

    @Test
    public void playsWithProgressOnTheRowUntilCompletion() throws Exception {
        Recording saved = openAndPlay(true);
        // Processing writes a .wav named after the recording into the files directory; it exists
        // only because openAndPlay(true) wrote a readable WAV first.
        assertTrue(new File(App.getContext().getFilesDir(), "1_Alice_1.wav").exists());
        assertEquals(View.VISIBLE, row().findViewById(R.id.stopButton).getVisibility());

        await(() -> seekBar().getProgress() > 0);
        // The maximum comes from the 2000 ms that the media info provider reports.
        assertEquals(2000, seekBar().getMax());
        assertEquals(View.VISIBLE, row().findViewById(R.id.positionText).getVisibility());

        // After the 2000 ms of playback, completion swaps the buttons back.
        await(() -> row().findViewById(R.id.playButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row().findViewById(R.id.stopButton).getVisibility());
        // The expected 2000 ms equals both the player's duration and the end minus start time
        // (3000 - 1000) that openAndPlay stores.
        assertEquals(2000, App.getRecordingRepository().getById(saved.getId()).getDuration());
    }

    @Test
    public void draggingPausesAndReleasingResumesAtTheDraggedPosition() throws Exception {
        // A one-slot array, so that the lambda can hand back the player the code creates.
        MediaPlayer[] player = {null};
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        openAndPlay(true);
        await(() -> seekBar().getProgress() > 0);
        SeekBar seekBar = seekBar();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        // State 2 goes with a paused player and state 1 with a playing one, as the assertions pair
        // them.
        listener.onStartTrackingTouch(seekBar);
        assertEquals(2, recording.getPlaybackState());
        assertFalse(player[0].isPlaying());
        // The drag to 1500 happens while touch is held (fromUser true), so release should resume
        // from there.
        listener.onProgressChanged(seekBar, 1500, true);
        listener.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(1, recording.getPlaybackState());
        assertTrue(player[0].isPlaying());
        // At least 1500, because the resumed player may have advanced past the dragged position.
        assertTrue(player[0].getCurrentPosition() >= 1500);
    }

    @Test
    public void backWhilePlayingShowsTheHomeListAgain() throws Exception {
        openAndPlay(true);
        await(() -> seekBar().getProgress() > 0);

        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // rows gives the text of each home row; the first starts with the contact name.
        assertTrue(rows(activity.findViewById(R.id.recyclerView)).get(0).startsWith("Alice"));
    }

    @Test
    public void stoppingThenPlayingTheSameRowPlaysItAgain() throws Exception {
        // Counts the players created, one per play tap that reaches playback.
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        openAndPlay(true);
        await(() -> seekBar().getProgress() > 0);
        row().findViewById(R.id.stopButton).performClick();
        idle();
        assertEquals(View.VISIBLE, row().findViewById(R.id.playButton).getVisibility());

        // Three seconds of main-looper time pass before the second tap, as openAndPlay also lets
        // pass before the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        row().findViewById(R.id.playButton).performClick();
        idle();
        // Two players mean that playing after a stop builds a new player rather than reusing the
        // stopped one.
        assertEquals(2, players[0]);
        await(() -> seekBar().getProgress() > 0);
    }

    @Test
    public void stoppingWhileTheFileIsProcessedPlaysNothing() throws Exception {
        List<Runnable> processing = new ArrayList<>();
        // Processing work is held in this list, so stop can be tapped while the file is still
        // unprocessed.
        ShadowPausedAsyncTask.overrideExecutor(processing::add);
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        openAndPlay(true);
        row().findViewById(R.id.stopButton).performClick();
        idle();
        // Running the held work after the stop must not start playback: no player is created.
        processing.forEach(Runnable::run);
        idle();
        assertEquals(0, players[0]);
        assertEquals(View.VISIBLE, row().findViewById(R.id.playButton).getVisibility());
    }

    @Test
    public void aRecycledRowFollowsOnlyItsNewRecordingsPlayer() throws Exception {
        for (boolean incoming : new boolean[]{true, false}) {
            // Two incoming and two outgoing recordings, one minute apart, named "true_1",
            // "true_2", "false_1" and "false_2".
            save(incoming + "_1", "com.whatsapp", 1_700_000_000_000L, incoming);
            save(incoming + "_2", "com.whatsapp", 1_700_000_060_000L, incoming);
        }
        list = open(launch()).getView().findViewById(R.id.recyclerView);
        RecordingAdapter adapter = (RecordingAdapter) list.getAdapter();
        for (boolean incoming : new boolean[]{true, false}) {
            List<Integer> rows = new ArrayList<>();
            // Collects the adapter positions of recordings in one direction, skipping headers and
            // ad slots.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i) instanceof Recording && ((Recording) adapter.items.get(i)).isIncoming() == incoming) {
                    rows.add(i);
                }
            }
            // A holder built by hand and bound first to one recording and then to another, as the
            // list does when it recycles a row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(rows.get(0)));
            adapter.bindViewHolder(holder, rows.get(0));
            adapter.bindViewHolder(holder, rows.get(1));
            Recording old = (Recording) adapter.items.get(rows.get(0));
            // Progress on the first recording's player must not reach the seek bar that now shows
            // the second one, so it stays at 0.
            old.setPlayerDuration(2000);
            old.setPlayerProgress(700);
            assertEquals(0, ((SeekBar) holder.itemView.findViewById(R.id.seekBar)).getProgress());
        }
    }

    @Test
    public void aFileSoundTouchCannotReadIsNotPlayed() throws Exception {
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        // Without writeWav the file is the empty .m4a made by save, so processing writes no .wav
        // and no player is created.
        openAndPlay(false);
        assertFalse(new File(App.getContext().getFilesDir(), "1_Alice_1.wav").exists());
        assertEquals(0, players[0]);
    }

    @Test
    public void storedVolumeSetsTheLoudnessGainInStepsOfTen() throws Exception {
        String wav = save("1_Alice_1", "com.whatsapp", 0, true).getFilePath();
        // Overwrites the empty .m4a that save created with WAV data, so processAudio has something
        // to read.
        writeWav(wav);
        String out = new File(App.getContext().getFilesDir(), "out.wav").getPath();
        RecordsPresenter presenter = new RecordsPresenter();

        // The expected pairs are 37 to 20, 100 to 50, 101 to 50 and 0 to 5, so values above 100
        // give the same gain as 100.
        assertEquals(20, gainFor(presenter, 37, wav, out));
        assertEquals(50, gainFor(presenter, 100, wav, out));
        assertEquals(50, gainFor(presenter, 101, wav, out));
        assertEquals(5, gainFor(presenter, 0, wav, out));
        presenter.releasePlayer();
    }

    private static int gainFor(RecordsPresenter presenter, int volume, String wav, String out) {
        // commit writes synchronously, so processAudio reads the new VOLUME at once.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putInt("VOLUME", volume).commit();
        presenter.processAudio(wav, out);
        return presenter.loudnessGain;
    }

    /**
     * Opens the records screen of one incoming recording, made a WAV file or not, and taps play.
     */
    private Recording openAndPlay(boolean wav) throws Exception {
        Recording saved = save("1_Alice_1", "com.whatsapp", 1_700_000_000_000L, true);
        // Start 1000 and end 3000 give 2000 ms, the same length as the media provider reports.
        saved.setStartTime(1000);
        saved.setEndTime(3000);
        App.getRecordingRepository().update(saved);
        if (wav) {
            writeWav(saved.getFilePath());
        }
        activity = launch();
        list = open(activity).getView().findViewById(R.id.recyclerView);
        // Position 1, because position 0 is the date header above the only recording.
        recording = (Recording) ((RecordingAdapter) list.getAdapter()).items.get(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        row().findViewById(R.id.playButton).performClick();
        idle();
        return saved;
    }

    private View row() {
        rows(list);
        // The single recording's row sits at adapter position 1, below its header.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private SeekBar seekBar() {
        return row().findViewById(R.id.seekBar);
    }

    /**
     * One second of a 440 Hz tone, 8 kHz mono 16-bit PCM.
     */
    private static void writeWav(String path) throws Exception {
        // 8000 frames at the 8000 Hz rate written below make one second.
        int frames = 8000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian and WAV fields are little-endian, hence
            // reverseBytes; the RIFF size is 36 header bytes plus 8000 * 2 = 16000 data bytes,
            // giving 16036.
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is uncompressed PCM; the next field is the channel count, 1.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // Byte rate is 8000 samples a second * 2 bytes = 16000, followed by a block align of 2
            // bytes and 16 bits a sample.
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            for (int i = 0; i < frames; i++) {
                // Samples peak at 8000, well inside the 16-bit range of ±32767.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000))));
            }
        }
    }
}
