/*
 * Hosts the home screen: a list of recordings fed from the recording repository, a navigation
 * drawer of action rows and an ad row, and a container that shows one call's records. A
 * PlaybackPresenter holds this activity as its view from bindView until onDestroy. Lists and
 * playback events come back through the PlaybackCallback methods and are passed on to
 * RecordingAdapter. Row taps open RecordsFragment on the back stack, favorite taps flip and save
 * the recording, and seek events go to the presenter.
 */
package com.peltemex.callrecorder.ui;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.base.BaseActivity;
import com.peltemex.callrecorder.databinding.MainBinding;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.repository.models.ActionItem;
import com.peltemex.callrecorder.repository.models.AdItem;
import com.peltemex.callrecorder.ui.adapters.DrawerAdapter;
import com.peltemex.callrecorder.ui.adapters.RecordingAdapter;
import com.peltemex.callrecorder.ui.adapters.listeners.DrawerListener;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.adapters.listeners.SeekListener;
import com.peltemex.callrecorder.ui.fragments.playback.PlaybackCallback;
import com.peltemex.callrecorder.ui.fragments.playback.PlaybackPresenter;
import com.peltemex.callrecorder.ui.fragments.records.RecordsFragment;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The launcher: the home list of recordings, the records screen of a tapped call on the back
 * stack, and the settings drawer.
 */
public class MainActivity extends BaseActivity<MainBinding> implements PlaybackCallback,
        DrawerListener, RecordingActionListener<Recording>, SeekListener {

    final PlaybackPresenter presenter = new PlaybackPresenter();
    private RecordingAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindView(MainBinding binding) {
        setTitle(R.string.app_name);
        // Registers this activity as the presenter's view, the target of showRecordings and the
        // playback callbacks.
        presenter.attachView(this);
    }

    @Override
    protected void initListeners() {
        // The toggle links the toolbar's navigation button to the drawer, and syncState matches
        // the button to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout,
                binding.toolbar, R.string.app_name, R.string.app_name);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void initViews() {
        // Built before the repository is observed below, because showRecordings writes straight
        // into adapter.items.
        adapter = new RecordingAdapter(this, this);
        adapter.setItemListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);

        DrawerAdapter drawerAdapter = new DrawerAdapter(this, this);
        // The rows are action ids 0 to 2, the first without a title, then one ad row; any tap
        // lands in onDrawerItemClick.
        drawerAdapter.addItems(Arrays.asList(new ActionItem(0, null),
                new ActionItem(1, getString(R.string.remove_ads)),
                new ActionItem(2, getString(R.string.send_logs)),
                new AdItem(0)));
        binding.drawerList.setLayoutManager(new LinearLayoutManager(this));
        binding.drawerList.setAdapter(drawerAdapter);

        // Each list the repository emits is passed to presenter.showRecordings, with this activity
        // as the owner given to observe.
        App.getRecordingRepository().getAllRecordings().observe(this, presenter::showRecordings);
    }

    @Override
    public void setToolbarTitle(String title) {
        binding.toolbar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy, so the presenter drops this activity before the
        // activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * The call rows, then one ad slot.
     */
    @Override
    public void showRecordings(List<Recording> recordings) {
        // Clearing first makes each emission replace the list rather than add to it. With 3
        // recordings the items become rows 0 to 2 with AdItem(3) at index 3; an empty list leaves
        // only AdItem(0).
        adapter.items.clear();
        adapter.addItems(recordings);
        adapter.items.add(new AdItem(recordings.size()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSearchResults(List<Recording> recordings) {
        // Search results replace the list exactly as a full refresh does, ad row included.
        showRecordings(recordings);
    }

    @Override
    public void onProgressChanged(int pos, long progress) {
        // Playback events carry the adapter position of the affected row and are forwarded
        // unchanged.
        adapter.onPlaybackProgress(pos, progress);
    }

    @Override
    public void onPlaybackStarted(int pos) {
        adapter.onPlaybackStarted(pos);
    }

    @Override
    public void onPlaybackEnded(int pos) {
        adapter.onPlaybackEnded(pos);
    }

    @Override
    public void onItemClick(View view, Recording item, int position) {
        // The records screen for the tapped recording replaces the container's content, and
        // addToBackStack lets Back return to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, RecordsFragment.newInstance(item))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFavoriteClick(View view, Recording item, int position) {
        // Flips the flag on the same object the adapter holds, then saves it through the
        // repository.
        item.setFavorite(!item.isFavorite());
        App.getRecordingRepository().update(item);
    }

    @Override
    public void onSeek(Recording recording, int progress) {
        presenter.setResumePosition(recording, progress);
    }

    @Override
    public void onSeekTouch(Recording recording, boolean tracking) {
        presenter.onPauseChanged(recording, tracking);
    }

    @Override
    public void onDrawerItemClick(ActionItem item, int position) {
        // Every drawer row, whatever its id, closes the drawer and starts the purchase check.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        checkProductPurchase();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Timber.d("Purchases updated: %s", billingResult.getResponseCode());
    }
}
