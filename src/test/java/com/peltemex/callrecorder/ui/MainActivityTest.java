/*
 * Starts MainActivity the way the launcher would, then reads back the toolbar title, the home list
 * and the drawer as text. The same helpers serve the other screen tests: launch, idle, await and
 * rows. launch makes database work run inline, so lists are filled by the time the activity is
 * returned. rows lays a list out at a fixed phone size before collecting each row's visible text.
 */
package com.peltemex.callrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.db.entities.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher would and prints what the screen shows; the README's start
 * command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheManifestWithHomeListAndDrawer() throws Exception {
        // One stored recording with a 65000 ms duration. The home row is expected to show it as
        // 1:05.
        Recording recording = new Recording("1_Alice_1");
        recording.setContactName("Alice");
        recording.setPackageName("com.whatsapp");
        recording.setDate(new Date());
        recording.setDuration(65000);
        recording.setState(1);
        App.getRecordingRepository().insert(recording);

        MainActivity activity = launch();

        String title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
        List<String> home = rows(activity.findViewById(R.id.recyclerView));
        List<String> drawer = rows(activity.findViewById(R.id.drawerList));
        System.out.println("Toolbar: " + title + "\nHome list: " + home + "\nDrawer: " + drawer);
        assertEquals("Call Recorder", title);
        assertTrue(home.get(0).startsWith("Alice"));
        assertTrue(home.get(0).contains("1:05"));
        assertTrue(drawer.get(1).contains("Remove ads"));
        assertTrue(drawer.get(2).contains("Send logs"));
    }

    /**
     * MainActivity as the manifest's launcher intent names it, started and laid out, with the
     * database's queries run at once.
     */
    public static MainActivity launch() throws Exception {
        // Disk work runs straight away on the calling thread, and results posted to the main
        // thread go to the main looper, where idle() runs them. The delegate is global, so it
        // stays set for the whole test run.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return Looper.getMainLooper().isCurrentThread();
            }
        });
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launcher entry, so the test follows the
        // manifest rather than naming a class. asSubclass throws if that entry is not a
        // MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> activityClass = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        // setup() takes the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while other threads (the database's, a
     * player's poller) post their results to it.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so
        // that results posted from other threads get applied.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // If the condition still fails when the time is up, the assertion fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The shown text of each visible row of a list.
     */
    public static List<String> rows(RecyclerView list) {
        // A 1080 by 1920 exact size gives the list room to create and attach its rows. Only
        // attached children are read, so rows off screen are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collectText(list.getChildAt(i), text);
            // Each row's text is the text of its visible TextViews in depth-first order, separated
            // by spaces and trimmed.
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with everything inside it, so a GONE
        // container hides its children's text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so they leave no extra spaces in the row's text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
