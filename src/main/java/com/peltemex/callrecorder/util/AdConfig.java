/*
 * Keeps three on/off flags in the app's default SharedPreferences: whether the app is purchased,
 * whether recording is switched on, and whether calls are switched on. Every getter reads the
 * stored value again on each call, and every setter writes it with apply(). isRecordingAllowed
 * combines the two switches, so any caller sees a change as soon as a setter has run.
 */
package com.peltemex.callrecorder.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.peltemex.callrecorder.App;

/**
 * The purchase state and the drawer's switches, kept in the default preferences.
 */
public class AdConfig {

    /**
     * The preferences are looked up on every call through App.getContext(), so each method here
     * needs that context to be available.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static boolean isPurchased() {
        // A missing key reads as false, so an install that has never bought anything counts as
        // unpurchased.
        return preferences().getBoolean("PURCHASED", false);
    }

    public static void setPurchased(boolean purchased) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after this already sees the new value.
        preferences().edit().putBoolean("PURCHASED", purchased).apply();
    }

    public static boolean getRecordingEnabled() {
        // Both switches default to true, so recording is allowed until the user turns one of them
        // off.
        return preferences().getBoolean("RECORDING_ENABLED", true);
    }

    public static void setRecordingEnabled(boolean enabled) {
        preferences().edit().putBoolean("RECORDING_ENABLED", enabled).apply();
    }

    public static boolean isCallsEnabled() {
        return preferences().getBoolean("CALLS_ENABLED", true);
    }

    public static void setCallsEnabled(boolean enabled) {
        preferences().edit().putBoolean("CALLS_ENABLED", enabled).apply();
    }

    public static boolean isRecordingAllowed() {
        // Both switches must be on. For example, recording on and calls off gives false.
        return getRecordingEnabled() && isCallsEnabled();
    }
}
