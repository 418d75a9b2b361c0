/*
 * Base class for the app's data-bound activities. onCreate first applies the theme and runs the
 * setup that depends on whether the ad-free product was bought. It then inflates the layout from
 * getLayoutId and hands the binding to bindView, initListeners and handleIntent, in that order.
 * Mobile Ads is initialized at most once per instance, and this class calls initViews only from
 * that initialization's completion callback. Back presses pop the fragment back stack before
 * finishing the activity, and title changes are passed on to the subclass toolbar through
 * setToolbarTitle.
 */
package com.peltemex.callrecorder.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calldorado.Calldorado;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;
import com.peltemex.callrecorder.repository.models.AppMode;
import com.peltemex.callrecorder.ui.ResultCallback;
import com.peltemex.callrecorder.util.AdConfig;
import com.peltemex.callrecorder.util.UsageTracker;
import com.peltemex.callrecorder.util.billing.BillingDataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * B is the binding class generated for the layout that getLayoutId returns; binding stays null
 * until onCreate has called setContentView.
 */
public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity implements PurchasesUpdatedListener {

    protected B binding;
    protected int theme = 0;
    /**
     * Static, so it is shared by every activity and is overwritten on each onCreate.
     */
    public static String flavorName = "";
    String calldoradoLoadedKey = "CALLDRODO_LOADED";
    private SharedPreferences preferences;
    /**
     * Created in onCreate before super.onCreate; startPurchase and checkProductPurchase depend on
     * it having been set.
     */
    BillingDataSource billingDataSource;
    ResultCallback<Integer, String, Bundle> callback = new ResultCallback<>();
    /**
     * This is an instance field, so the guard in initAds only stops a repeat within the same
     * activity instance.
     */
    private boolean adsInitialized = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The fragment back stack is popped first, and the activity finishes only when the stack
        // is empty.
        if (!popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the views that get
        // inflated use it.
        theme = R.style.AppTheme;
        setTheme(theme);

        String[] productIds = new String[]{
                "infinixcallrecorderadsfree"
        };
        flavorName = "infinixcallrecorderadsfree";



        //checking product purchase
        if (((App.getAppMode() == AppMode.FULL) && !AdConfig.isPurchased()) || ((App.getAppMode() == AppMode.WHATSAPP) && !AdConfig.isPurchased()) ||
                (App.getAppMode() == AppMode.TELEGRAM) && !AdConfig.isPurchased() || ((App.getAppMode() == AppMode.SKYPE) && !AdConfig.isPurchased())
                || ((App.getAppMode() == AppMode.ZOOM) && !AdConfig.isPurchased()) || ((App.getAppMode() == AppMode.REDMI) && !AdConfig.isPurchased())
                || ((App.getAppMode() == AppMode.OPPO) && !AdConfig.isPurchased())) {
            // Reached only when the app mode is FULL, WHATSAPP, TELEGRAM, SKYPE, ZOOM, REDMI or
            // OPPO and nothing has been purchased; the TELEGRAM clause has no inner parentheses
            // but is still correct, because && binds tighter than ||.
            acceptPolicies();
            requestLocationPermission();

        }
        // The billing source gets the product id list set above; a purchase is later launched by
        // key through startPurchase.
        billingDataSource = new BillingDataSource(this.getApplication(), productIds);

        if (!AdConfig.isPurchased()) {
            // When initialization completes, its callback calls initViews, so a purchased user
            // never reaches initViews through this class.
            initAds();
        }

        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // This flag is written as true on every create, whatever the outcome of the Calldorado
        // setup above.
        preferences.edit().putBoolean(calldoradoLoadedKey, true).apply();

        binding = DataBindingUtil.setContentView(this, getLayoutId());
        // Subclasses get the binding before initListeners and handleIntent run, so both of those
        // can use views from the binding.
        bindView(binding);
        initListeners();
        handleIntent(getIntent());

    }

    private void initAds() {
        // The flag is set before initialize is called, so a second call made before the callback
        // fires still does not start initialization again.
        if (!adsInitialized) {
            adsInitialized = true;
            MobileAds.initialize(BaseActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    onMobileAdsInitialized(initializationStatus);
                }
            });
            List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    private void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        // The initialization status is ignored; completion alone triggers initViews.
        initViews();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void bindView(B binding);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns true when an entry was queued for popping, which tells onBackPressed not to finish
     * the activity; the pop itself runs asynchronously.
     */
    public boolean popBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }


    /**
     * Records the check with UsageTracker on every call, but launches the billing flow for the
     * product_id string resource only when nothing has been purchased yet.
     */
    protected void checkProductPurchase() {
        UsageTracker.getInstance().onPurchaseCheck();
        if (!AdConfig.isPurchased()) {
            startPurchase(this, getResources().getString(R.string.product_id));
        }
    }

    public void startPurchase(Activity activity, String key) {
        billingDataSource.launchBillingFlow(activity, key);
    }

    private void initCalldorado() {
        Calldorado.start(this);
    }

    /**
     * Only the presence of the EULA key in the stored conditions matters, not its value; when the
     * key is present, both EULA and the privacy policy are accepted and Calldorado is started, and
     * otherwise nothing happens.
     */
    public void acceptPolicies() {

        Map<Calldorado.Condition, Boolean> map = Calldorado.getAcceptedConditions(this);

        HashMap<Calldorado.Condition, Boolean> hashMap = new HashMap<>();

        if (map.containsKey(Calldorado.Condition.EULA)) {
            hashMap.put(Calldorado.Condition.EULA, true);
            hashMap.put(Calldorado.Condition.PRIVACY_POLICY, true);
            Calldorado.acceptConditions(this, hashMap);
            initCalldorado();
        }
    }

    /**
     * this handles incoming activity intents this method is called both from onCreate and onNewIntent callbacks
     *
     * @param intent intent to process
     */
    public void handleIntent(Intent intent) {

    }


    /**
     * Asks for fine location only when it is not already granted, using request code 192;
     * EasyPermissions delivers the result to this activity.
     */
    private void requestLocationPermission() {
        // Request location permission
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        boolean hasPermissions = EasyPermissions.hasPermissions(this, permissions);
        if (!hasPermissions) {
            EasyPermissions.requestPermissions(this,
                    "Please grant the location permission",
                    192,
                    permissions);
        }
    }

    public boolean isLightTheme() {
        return getResources().getBoolean(R.bool.light);
    }

    protected abstract int getLayoutId();

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload, so the toolbar is also
        // updated; super.setTitle therefore runs twice with the same title.
        super.setTitle(titleId);
        setTitle(getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // title must not be null, because toString is called on it before it is passed to the
        // subclass toolbar.
        setToolbarTitle(title.toString());
    }

    public abstract void setToolbarTitle(String title);
}
