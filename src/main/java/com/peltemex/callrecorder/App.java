/*
 * Application subclass that holds process-wide state behind static getters once it is created:
 * itself as the Context, the Room database of recordings, and the fixed list of call apps whose
 * calls are recorded. The statics are set in onCreate, so every getter returns null until the
 * system has called it. It also loads native ads into a list and keeps a send-logs flag, default
 * false, under one key in the default shared preferences.
 */
package com.peltemex.callrecorder;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.repository.db.AppDatabase;
import com.peltemex.callrecorder.repository.db.dao.RecordingDao;
import com.peltemex.callrecorder.repository.models.AppMode;
import com.peltemex.callrecorder.service.filter.CallAppFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class App extends Application {

    private static App instance;
    private static AppDatabase database;
    private static List<CallAppFilter> callAppFilters;
    private final List<NativeAd> nativeAds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters, and anything onCreate builds, can already reach the
        // Context.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        // allowMainThreadQueries lets the DAO's non-LiveData methods run on the UI thread instead
        // of making Room's thread check throw.
        database = Room.databaseBuilder(this, AppDatabase.class, "recordings.db")
                .allowMainThreadQueries()
                .build();
        // This is a fixed-size list, so add and remove throw. NotificationService takes the first
        // filter whose package matches, so order matters. Entry 0 is this app's own package.
        callAppFilters = Arrays.asList(
                new CallAppFilter(0, getPackageName(), R.drawable.ic_app, false, true),
                new CallAppFilter(1, "com.whatsapp", R.drawable.ic_whatsapp, false, false),
                new CallAppFilter(2, "org.telegram.messenger", R.drawable.ic_telegram, false, false),
                new CallAppFilter(3, "com.skype.raider", R.drawable.ic_skype, false, false),
                new CallAppFilter(4, "us.zoom.videomeetings", R.drawable.ic_zoom, true, false));
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AppMode getAppMode() {
        return AppMode.FULL;
    }

    public static List<CallAppFilter> getCallAppFilters() {
        return callAppFilters;
    }

    public static AppDatabase getDatabase() {
        return database;
    }

    public static RecordingDao getRecordingRepository() {
        return database.recordingDao();
    }

    public void loadNativeAd(int count) {
        // Each ad that loads is appended to nativeAds through the forNativeAd callback, and count
        // is how many ads the one request asks for.
        new AdLoader.Builder(this, getString(R.string.admob_native_id))
                .forNativeAd(nativeAds::add)
                .build()
                .loadAds(new AdManagerAdRequest.Builder().build(), count);
    }

    public static boolean isSendLogsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("SEND_LOGS", false);
    }

    public static void setSendLogsEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SEND_LOGS", enabled).apply();
    }
}
