/*
 * Shows one recording's details and the caller's other recordings, with native ad slots mixed into
 * the list. initBinding fills the header from the recording argument, wires up note editing and
 * the adapter, and observes the caller's recordings in the database, passing every change to the
 * presenter. showItems requests ads, rebuilds items with ad slots and refreshes the adapter, while
 * ad callbacks fill the slots as ads arrive. Clicks, seeks and pause touches go to the presenter,
 * and its playback callbacks update the adapter. Pausing the fragment stops playback, and
 * destroying the view destroys the ads.
 */
package com.peltemex.callrecorder.ui.fragments.records;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.base.BaseFragment;
import com.peltemex.callrecorder.databinding.RecordsBinding;
import com.peltemex.callrecorder.repository.db.entities.Recording;
import com.peltemex.callrecorder.repository.models.AdItem;
import com.peltemex.callrecorder.service.filter.CallAppFilter;
import com.peltemex.callrecorder.ui.adapters.RecordingAdapter;
import com.peltemex.callrecorder.ui.adapters.listeners.RecordingActionListener;
import com.peltemex.callrecorder.ui.adapters.listeners.SeekListener;
import com.peltemex.callrecorder.util.AdConfig;
import com.peltemex.callrecorder.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RecordsFragment extends BaseFragment<RecordsPresenter, RecordsBinding> implements RecordsActions, RecordingActionListener<Recording>, SeekListener {

  /**
   * Source list for the adapter: recordings with AdItem slots between them, rebuilt by showItems.
   */
  private ArrayList<Object> items = new ArrayList<>();
  /**
   * Loaded native ads in arrival order; owned by this fragment and destroyed in onDestroyView.
   */
  private ArrayList<NativeAd> nativeAds = new ArrayList<>();
  private boolean destroyed = false;

  private FrameLayout adContainer;

  /**
   * Recording taken from the arguments; it fills the header, and its caller key selects the list.
   */
  private Recording recording;
  /**
   * First call app filter that matches the recording's package, or null when none does.
   */
  private CallAppFilter source;

  private LinearLayoutManager layoutManager;
  private RecordingAdapter adapter;
  private RecordsBinding binding;

  /**
   * Runs after every load or failure. Only AdItems without an ad are filled, and nativePos
   * advances for every slot, so slot n gets the n-th loaded ad.
   */
  private void refreshNativeAds() {
    // Nothing is placed when ads are purchased, or before any ad has loaded.
    if (AdConfig.isPurchased()) return;
    if (nativeAds.size() <= 0) return;
    int nativePos = 0;
    for (int i = 0; i < items.size(); i++) {
      Object obj = items.get(i);
      if (obj instanceof AdItem) {
        AdItem adItem = (AdItem) obj;
        adItem.adIndex = nativePos;
        if (adItem.getNativeAd() == null) {
          if (nativePos < nativeAds.size()) {
            adItem.setNativeAd(nativeAds.get(nativePos));
            adapter.notifyItemChanged(i);
          }
        }
        nativePos++;
      }
    }
  }

  /**
   * Requests adsCount ads in one load. Each arrival is added and placed, and a failure still
   * refreshes so that ads already loaded get placed.
   */
  private void loadNativeAds(int adsCount) {
    if (AdConfig.isPurchased()) return;
    AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native_id));
    adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
      @Override
      public void onNativeAdLoaded(final NativeAd ad) {
        nativeAds.add(ad);
        refreshNativeAds();
        if (destroyed)
          ad.destroy();
      }
    });
    AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        refreshNativeAds();
      }
    }).build();
    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
    adLoader.loadAds(adRequest, adsCount);
  }

  /**
   * Stores the recording under the key that readArguments reads.
   */
  public static RecordsFragment newInstance(Recording item) {
    RecordsFragment recordsFragment = new RecordsFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_RECORDING_ITEM", item);
    recordsFragment.setArguments(args);
    return recordsFragment;
  }

  /**
   * Copies items into the adapter and clears the recycled view pool so old item views are not
   * reused, then redraws everything. notifyDataSetChanged also triggers the observer that toggles
   * the empty view.
   */
  private void refreshList() {
    adapter.items.clear();
    adapter.addItems(items);
    binding.recyclerView.getRecycledViewPool().clear();
    adapter.notifyDataSetChanged();
    Log.d("RecordsLog_FR", "onitems list updated " );
  }

  /**
   * Appends only, so callers clear items first. Without a purchase, an AdItem follows every fourth
   * entry, because smallIndex starts at 1 and reaches 5 after four entries. If none was added, as
   * with 3 entries, one AdItem goes at the end, so even an empty list gets a slot.
   */
  private void populateItems(List<Object> list) {
    if (AdConfig.isPurchased()) {
      items.addAll(list);
    } else {
      int smallIndex = 1;
      boolean adAdded = false;
      for (int i = 0; i < list.size(); i++) {
        Object obj = list.get(i);
        items.add(obj);
        smallIndex++;
        if (smallIndex == 5) {
          items.add(new AdItem(1));
          smallIndex = 1;
          adAdded = true;
        }
      }
      if (!adAdded) {
        items.add(new AdItem(smallIndex));
      }
    }
  }

  @Override
  public void readArguments(Bundle savedInstanceState) {
    // Reads from the bundle passed in, under the key newInstance uses.
    recording = savedInstanceState.getParcelable("ARG_RECORDING_ITEM");
  }

  public void logMessage(String msg) {
    Timber.tag("RecordsLog_FR").i(msg);
  }

  @Override
  protected void initBinding(RecordsBinding binding) {

    this.binding = binding;

    // activate & set actionbar
    binding.toolbar.setContentInsetStartWithNavigation(0);
    binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getBaseActivity().onBackPressed();
      }
    });

    // mapping recorded item values
    binding.header.titleText.setText(recording.getContactName());
    binding.header.subtitleText.setVisibility(View.GONE);

    String channel = recording.getPackageName();
    // finding CallApp for that channel
    for (CallAppFilter callApp : App.getCallAppFilters()) {
      // The first matching filter wins; source stays null if none matches.
      if (callApp.matches(channel)) {
        source = callApp;
        break;
      }
    }

    // Date and time are shown only for a matching source that is not manual.
    if (source != null && !source.isManual()) {
      String dateFormated = String.valueOf(DateFormat.format("yyyy-MM-dd", recording.getDate()));
      FormatUtil.setText(dateFormated, binding.header.dateText);
      String timeFormated = String.valueOf(DateFormat.format("hh:mm:ss a", recording.getDate()));
      FormatUtil.setText(timeFormated, binding.header.timeText);
    }

    int defaultRes = CallAppFilter.getIconRes(channel);
    binding.header.appIcon.setImageResource(defaultRes);
    if (source != null) {
      // The note field is visible only for manual sources; with no match it keeps its layout
      // state.
      binding.noteInput.setVisibility(source.isManual() ? View.VISIBLE : View.GONE);
    }

    binding.noteInput.setText(recording.getNote());
    binding.noteInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each non-empty change is saved at once; clearing the field saves nothing, so the old
        // note stays stored.
        if (!TextUtils.isEmpty(binding.noteInput.getText())) {
          recording.setNote(binding.noteInput.getText().toString());
          App.getRecordingRepository().update(recording);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // linearlayout
    layoutManager = new LinearLayoutManager(getActivity());

    adapter = new RecordingAdapter(getActivity(), this);
    adapter.setSelectionMode(true);
    adapter.setItemListener(this);
    // Runs on every full change. No items shows only the empty view. A single AdItem shows the
    // empty view and the list, so the ad stays visible. Anything else shows only the list.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        int count = adapter.getItemCount();
        boolean isAdOnly = true;
        boolean isAdAvailable = false;
        if (count == 0) {
          isAdAvailable = false;
        } else if (adapter.getItemCount() == 1) {
          Object obj = adapter.getItemAt(0);
          isAdOnly = obj instanceof AdItem;
          isAdAvailable = true;
        } else {
          isAdOnly = false;
        }
        if (isAdOnly) {
          binding.emptyView.setVisibility(View.VISIBLE);
          binding.recyclerView.setVisibility(isAdAvailable ? View.VISIBLE : View.GONE);
        } else {
          binding.emptyView.setVisibility(View.GONE);
          binding.recyclerView.setVisibility(View.VISIBLE);
        }
      }
    });

    binding.recyclerView.setLayoutManager(layoutManager);
    binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Starts empty so the adapter holds a list before any data arrives.
    adapter.addItems(new ArrayList<>());
    binding.recyclerView.setAdapter(adapter);
    // Observed with the fragment's view as lifecycle owner; every database change is routed through
    // the presenter.
    App.getDatabase().recordingDao().getRecordings(recording.getCallerKey()).observe(getViewLifecycleOwner(), new Observer<List<Recording>>() {
      @Override
      public void onChanged(List<Recording> recordings) {
        presenter.showRecordings(recordings);
      }
    });

    adContainer= view.findViewById(R.id.ad_view_container);

  }

  @Override
  protected void setupViews() {
  }

  @Override
  public RecordsPresenter createPresenter() {
    // The view is attached as soon as the presenter is created.
    RecordsPresenter recordsPresenter= new RecordsPresenter();
    recordsPresenter.attachView(this);
    return recordsPresenter;
  }

  /**
   * Releases the player, reports completion so the playing item is reset, then rebuilds the list.
   */
  public void stopPlayback(){
    getPresenter().releasePlayer();
    getPresenter().onPlaybackCompleted();
    refreshList();
  }

  @Override
  public void showItems(List<Object> list) {
    // Requests one ad per five entries, with at least one: 12 entries request 2 and 3 entries
    // request 1. The list is then rebuilt from scratch.
    int adCount = list.size() / 5;
    loadNativeAds(adCount == 0 ? 1 : adCount);
    items.clear();
    populateItems(list);
    refreshList();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_records;
  }


  @Override
  public void onSeek(Recording item, int pos) {
    getPresenter().setSeekPosition(item,pos);
  }

  @Override
  public void onPlaybackStarted(int pos) {
    logMessage("onPlaybackStarted " + pos);
    adapter.onPlaybackStarted(pos);
  }

  @Override
  public void onFavoriteClick(View view, Recording item, int pos) {
    if (item != null) {
      item.setFavorite(!item.isFavorite());
      App.getRecordingRepository().update(item);
    }
  }

  @Override
  public void onSeekTouch(Recording item, boolean isPlaying) {
    getPresenter().setPaused(item,isPlaying);
  }

  @Override
  public void onPlaybackEnded(int pos) {
    logMessage("onPlaybackEnded " + pos);
    adapter.onPlaybackEnded(pos);
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {

    // Acts on the adapter's selected item and position, read before any change is made.
    int selectedPosition = adapter.getSelectedPosition();
    Recording item = adapter.getSelectedRecording();

    if (menuItem.getItemId() == R.id.context_menu_item_delete) {

      if (item != null) {
        item.setDeleted(true);
        // Delete needs a file path; without one the recording is marked deleted in memory but not
        // saved.
        if (!TextUtils.isEmpty(item.getFilePath())) {
          File recFile = new File(item.getFilePath());
          if (recFile.exists()) {
            recFile.delete();
          }
          int status = App.getRecordingRepository().update(item);
          // Only when the update succeeds, meaning status is not -1, is the row removed and the
          // screen closed.
          if (status != -1) {
            adapter.removeItemAt(selectedPosition);
            getBaseActivity().onBackPressed();
          }
        }
      }

    } else if (menuItem.getItemId() == R.id.context_menu_item_favorite) {

      if (item != null) {
        item.setFavorite(!item.isFavorite());
        App.getRecordingRepository().update(item);
      }

    } else if (menuItem.getItemId() == R.id.context_menu_item_share) {

      if (item != null) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Uses the FileProvider authority formed from the package name plus .fileprovider, and
        // grants the receiving app read access to that URI.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(item.getFilePath()));
        share.setType("audio/x-aac");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share audio using"));
      }
    }

    return super.onContextItemSelected(menuItem);
  }

  @Override
  public void onDestroyView() {
    // Set before super so that ads loading afterwards are destroyed in the listener. Ads already
    // loaded are destroyed here.
    destroyed = true;
    for (NativeAd ad : nativeAds) {
      ad.destroy();
    }
    nativeAds.clear();
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback stops whenever the fragment pauses, not only when it is destroyed.
    stopPlayback();
  }

  @Override
  public void onProgressChanged(int pos, long progress) {
    logMessage("onProgressChanged pos = " + pos + " : progress = " + progress);
    adapter.onPlaybackProgress(pos, progress);
  }

  @Override
  public void onItemClick(View view, Recording item, int pos) {
    getPresenter().playRecording(item,pos);
  }



}
