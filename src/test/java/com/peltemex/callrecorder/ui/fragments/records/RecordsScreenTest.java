/*
 * Robolectric tests of the records screen, which lists one caller's recordings under one date
 * header per day, with ad slots among them. The tests cover the row actions favorite, share and
 * delete, and the note input that only a manual recording shows. The items list taken from
 * RecordingAdapter is the adapter's own list, so it reflects each later showItems call. The static
 * helpers open and save are shared with PlaybackTest. save inserts a recording with an empty .m4a
 * file, and open taps the first home row to reach the screen.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import static com.peltemex.callrecorder.ui.MainActivityTest.await;
import static com.peltemex.callrecorder.ui.MainActivityTest.idle;
import static com.peltemex.callrecorder.ui.MainActivityTest.launch;
import static com.peltemex.callrecorder.ui.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.repository.models.AdItem;
import com.peltemex.callrecorder.repository.models.HeaderItem;
import com.peltemex.callrecorder.ui.MainActivity;
import com.peltemex.callrecorder.ui.adapters.RecordingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsScreenTest {

    /**
     * One day in milliseconds; NOW is a fixed epoch-millisecond instant, so the date headers do
     * not depend on the clock.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long NOW = 1_700_000_000_000L;

    @Test
    public void opensACallsRecordingsThenFavoritesDeletesAndGoesBack() throws Exception {
        // Saved one day before the second recording, so the two fall on different days and get
        // separate headers.
        Recording first = save("1_Alice_1", "com.whatsapp", NOW - DAY, false);
        save("1_Alice_2", "com.whatsapp", NOW, true);
        MainActivity activity = launch();
        RecordsFragment fragment = open(activity);

        View root = fragment.getView();
        assertEquals("Alice", text(root, R.id.titleText));
        // Hidden here because the package is another app's; the manual-recording test shows it
        // visible for the app's own package.
        assertEquals(View.GONE, root.findViewById(R.id.noteInput).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.emptyView).getVisibility());
        RecyclerView list = root.findViewById(R.id.recyclerView);
        List<?> items = ((RecordingAdapter) list.getAdapter()).items;
        assertTrue(items.get(0) instanceof HeaderItem);
        assertTrue(items.get(2) instanceof HeaderItem);
        // The order is header, recording, header, recording, and then an ad slot that ends the
        // short list.
        assertTrue(items.get(4) instanceof AdItem);
        assertTrue(rows(list).get(1).startsWith("Alice"));

        // Child 1 maps to the recording saved a day earlier, as the favorite assertion shows, so
        // the older day comes first.
        list.getChildAt(1).findViewById(R.id.favoriteButton).performClick();
        idle();
        assertTrue(App.getRecordingRepository().getById(first.getId()).isFavorite());

        // The long click makes this row the target that onContextItemSelected then acts on.
        list.getChildAt(1).performLongClick();
        fragment.onContextItemSelected(new RoboMenuItem(R.id.context_menu_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is shared through the FileProvider authority "<package>.fileprovider" under the
        // recordings path, by file name.
        assertEquals(Uri.parse("content://" + activity.getPackageName() + ".fileprovider/recordings/1_Alice_1.m4a"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        fragment.onContextItemSelected(new RoboMenuItem(R.id.context_menu_item_delete));
        idle();
        assertTrue(App.getRecordingRepository().getById(first.getId()).isDeleted());
        // Deleting marks the stored recording deleted and removes its file from disk.
        assertFalse(new File(first.getFilePath()).exists());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        await(() -> rows(activity.findViewById(R.id.recyclerView)).size() == 2);
    }

    @Test
    public void datesGetOneHeaderPerDayAndDeletedRecordingsAreSkipped() {
        Recording morning = recording("rec", NOW, false);
        // One minute after morning, on the same day, so both share a header.
        Recording evening = recording("rec", NOW + 60_000, false);
        Recording deleted = recording("rec", NOW + DAY, false);
        deleted.setDeleted(true);
        Recording later = recording("rec", NOW + 2 * DAY, false);

        // The result is header, morning, evening, header, later; the deleted recording's day gets
        // no header because its only recording is skipped.
        List<Object> items = new RecordsPresenter().addDateHeaders(Arrays.asList(morning, evening, deleted, later));

        assertEquals(5, items.size());
        assertTrue(items.get(0) instanceof HeaderItem);
        assertEquals(Arrays.asList(morning, evening), items.subList(1, 3));
        assertTrue(items.get(3) instanceof HeaderItem);
        assertEquals(later, items.get(4));
    }

    @Test
    public void adSlotsFollowEveryFourthItemOrEndAShortList() throws Exception {
        save("1_Alice_1", "com.whatsapp", NOW, false);
        RecordsFragment fragment = open(launch());
        List<?> items = ((RecordingAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView))
                .getAdapter()).items;

        fragment.showItems(new ArrayList<>(Arrays.asList(1, 2, 3)));
        assertEquals(Arrays.asList(1, 2, 3), items.subList(0, 3));
        // Three items get one slot appended at the end, with adIndex 4.
        assertEquals(4, ((AdItem) items.get(3)).adIndex);

        fragment.showItems(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9)));
        // Nine items become 1,2,3,4,Ad,5,6,7,8,Ad,9: slots after every fourth item, 11 in all,
        // with 9 last.
        assertEquals(11, items.size());
        assertTrue(items.get(4) instanceof AdItem);
        assertTrue(items.get(9) instanceof AdItem);
        assertEquals(9, items.get(10));

        NativeAd first = ad("First");
        NativeAd second = ad("Second");
        // The queued ads are handed out in order, so the first fills the slot at position 4 and
        // the second the slot at position 9.
        AdLoader.queueAdForTesting(first);
        AdLoader.queueAdForTesting(second);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            days.add(new HeaderItem("Day " + i));
        }
        // Ten headers take slots at positions 4 and 9, after the 4th and 8th headers; idle lets
        // the ad callbacks fill them.
        fragment.showItems(days);
        idle();
        assertSame(first, ((AdItem) items.get(4)).getNativeAd());
        assertSame(second, ((AdItem) items.get(9)).getNativeAd());
    }

    @Test
    public void aManualRecordingsNoteIsSavedOnlyWhenNotEmpty() throws Exception {
        // Saved under the app's own package name, which makes the screen treat it as a manual
        // recording.
        Recording manual = save("0_1", App.getContext().getPackageName(), NOW, false);
        RecordsFragment fragment = open(launch());
        TextView note = fragment.getView().findViewById(R.id.noteInput);
        assertEquals(View.VISIBLE, note.getVisibility());

        note.setText("Call back on Monday");
        // Clearing the text afterwards must not overwrite the stored note, so the last non-empty
        // text remains.
        note.setText("");
        assertEquals("Call back on Monday", App.getRecordingRepository().getById(manual.getId()).getNote());
    }

    private static NativeAd ad(String headline) {
        // A minimal ad whose text getters all return the headline, with no icon; the test tells
        // ads apart by identity.
        return new NativeAd() {
            @Override
            public String getHeadline() {
                return headline;
            }

            @Override
            public String getBody() {
                return headline;
            }

            @Override
            public String getCallToAction() {
                return headline;
            }

            @Override
            public Image getIcon() {
                return null;
            }

            @Override
            public void destroy() {
            }
        };
    }

    /**
     * Needs a home list with at least one row; returns the fragment now shown in
     * fragmentContainer.
     */
    public static RecordsFragment open(MainActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        idle();
        return (RecordsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Recording recording(String name, long date, boolean incoming) {
        // Built only in memory and not inserted; save does the inserting.
        Recording recording = new Recording(name);
        recording.setDate(new Date(date));
        recording.setIncoming(incoming);
        return recording;
    }

    static Recording save(String name, String packageName, long date, boolean incoming) throws Exception {
        Recording recording = recording(name, date, incoming);
        File file = new File(App.getContext().getFilesDir(), name + ".m4a");
        // createNewFile returns false for an existing name, so saving one name twice in a test
        // fails here.
        assertTrue(file.createNewFile());
        recording.setFilePath(file.getPath());
        recording.setContactName("Alice");
        // Every saved recording gets the same contact and caller key, so they all open under one
        // home row.
        recording.setCallerKey("1__Alice");
        recording.setPackageName(packageName);
        recording.setState(1);
        // The repository's returned id is put on the object, so tests can read the stored copy
        // with getById.
        recording.setId(App.getRecordingRepository().insert(recording));
        return recording;
    }
}
