/*
 * Keeps running counts in the default SharedPreferences, one key per event: purchase checks and
 * saved recordings. All callers share one instance from getInstance(), and each event adds one to
 * its own key.
 */
package com.peltemex.callrecorder.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.peltemex.callrecorder.App;

/**
 * Counts purchase checks and saved recordings in the default preferences.
 */
public class UsageTracker {

    /**
     * The instance is created when the class loads. It holds no fields, so every count lives only
     * in the preferences.
     */
    private static final UsageTracker INSTANCE = new UsageTracker();

    public static UsageTracker getInstance() {
        return INSTANCE;
    }

    public void onPurchaseCheck() {
        increment("PURCHASE_CHECKS");
    }

    public void onRecordingSaved() {
        increment("RECORDINGS_SAVED");
    }

    private void increment(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // A missing key reads as 0, so the first event stores 1. The tests expect PURCHASE_CHECKS
        // and RECORDINGS_SAVED to be exactly 1 after one event each.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
