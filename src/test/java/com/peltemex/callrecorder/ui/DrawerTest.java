/*
 * Checks the main screen's drawer and its start-up flow. The switches in the drawer header and
 * rows are saved and come back after a relaunch. The remove-ads row runs one purchase check
 * without buying anything. At launch, Calldorado's offered conditions decide whether the policies
 * are accepted, whether it starts and whether location permission is requested. It reuses the
 * launch, layout and idle helpers from MainActivityTest.
 */
package com.peltemex.callrecorder.ui;

import static com.peltemex.callrecorder.ui.MainActivityTest.idle;
import static com.peltemex.callrecorder.ui.MainActivityTest.launch;
import static com.peltemex.callrecorder.ui.MainActivityTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.Calldorado;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.util.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void offerAllConditions() {
        // startAcceptsNothingWhenEulaIsNotOffered narrows the offered conditions, so they are set
        // back to null after every test.
        Calldorado.setOfferedConditionsForTesting((Calldorado.Condition[]) null);
    }

    @Test
    public void switchesAreSavedAndShownAfterARestartAndRemoveAdsStaysUnpaid() throws Exception {
        RecyclerView drawer = launch().findViewById(R.id.drawerList);
        // Laying out the drawer creates its rows. Child 0 is the header, and children 1 to 3 are
        // the rows this test uses.
        rows(drawer);
        View header = drawer.getChildAt(0);
        ((CompoundButton) header.findViewById(R.id.recordingSwitch)).performClick();
        // The header's status text is checked after each switch is clicked: Enabled after the
        // first, Disabled after the second.
        assertEquals("Enabled", status(header));
        ((CompoundButton) header.findViewById(R.id.callsSwitch)).performClick();
        assertEquals("Disabled", status(header));
        ((CompoundButton) drawer.getChildAt(2).findViewById(R.id.switchButton)).performClick();

        // Row 1 is the remove-ads row. Clicking it runs a purchase check, and idle lets its posted
        // work finish.
        drawer.getChildAt(1).performClick();
        idle();
        assertFalse(AdConfig.isPurchased());
        // Exactly one purchase check is counted, and the app stays unpurchased.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("PURCHASE_CHECKS", 0));
        assertEquals(View.GONE, drawer.getChildAt(3).findViewById(R.id.drawerAdView).getVisibility());

        // A new launch must read the saved switches back from preferences.
        drawer = launch().findViewById(R.id.drawerList);
        rows(drawer);
        header = drawer.getChildAt(0);
        assertFalse(((CompoundButton) header.findViewById(R.id.recordingSwitch)).isChecked());
        assertFalse(((CompoundButton) header.findViewById(R.id.callsSwitch)).isChecked());
        assertEquals("Disabled", status(header));
        assertTrue(((CompoundButton) drawer.getChildAt(2).findViewById(R.id.switchButton)).isChecked());
        // With both header switches off, recording is not allowed.
        assertFalse(AdConfig.isRecordingAllowed());
    }

    @Test
    public void startAcceptsPoliciesWhenEulaIsOfferedAndAsksForLocation() throws Exception {
        ShadowActivity activity = shadowOf(launch());
        SharedPreferences calldorado = App.getContext().getSharedPreferences("calldorado", 0);
        // With the default conditions, the EULA and the privacy policy are both recorded as
        // accepted in the "calldorado" preferences.
        assertTrue(calldorado.getBoolean("EULA", false));
        assertTrue(calldorado.getBoolean("PRIVACY_POLICY", false));
        assertTrue(Calldorado.isStarted(App.getContext()));
        // The test expects the location permission request to use request code 192.
        assertEquals(192, activity.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                activity.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startAcceptsNothingWhenEulaIsNotOffered() throws Exception {
        // Only the privacy policy is offered, so without the EULA nothing is accepted and
        // Calldorado does not start.
        Calldorado.setOfferedConditionsForTesting(Calldorado.Condition.PRIVACY_POLICY);
        launch();
        assertFalse(App.getContext().getSharedPreferences("calldorado", 0).getBoolean("PRIVACY_POLICY", false));
        assertFalse(Calldorado.isStarted(App.getContext()));
    }

    private static String status(View header) {
        return ((TextView) header.findViewById(R.id.statusText)).getText().toString();
    }
}
