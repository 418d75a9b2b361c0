/*
 * Connects to the billing library as soon as it is built, and can open the purchase screen for one
 * in-app product. launchBillingFlow first queries that product's details and then starts the flow
 * with them. The library reports the outcome to onPurchasesUpdated, which marks the app as
 * purchased in AdConfig when a completed purchase names one of the configured product ids. Setup
 * and disconnect are only logged, and nothing here ever sets the purchase flag back to false.
 */
package com.peltemex.callrecorder.util.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.peltemex.callrecorder.util.AdConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Buys the app's products; a purchase of one of them marks the app as purchased in AdConfig.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    private final BillingClient billingClient;
    private final List<String> productIds;

    public BillingDataSource(Application application, String[] productIds) {
        // Arrays.asList wraps the caller's array without copying it, giving a fixed-size list that
        // onPurchasesUpdated checks against.
        this.productIds = Arrays.asList(productIds);
        // This object receives the purchase results. The library requires enablePendingPurchases
        // before build.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is made asynchronously, and its outcome arrives at
        // onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    public void launchBillingFlow(Activity activity, String productId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The details arrive on a callback, and the activity captured here is used there to show
        // the purchase screen.
        billingClient.querySkuDetailsAsync(params, (result, skuDetails) -> {
            // A failed query or an unknown product id gives no flow and no error to the caller.
            // Only the first matching detail is used.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetails.isEmpty()) {
                billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Timber.d("Purchases updated: %s", billingResult.getDebugMessage());
        // A cancelled or failed purchase, or a null list, leaves the purchase flag as it was.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending payment is skipped. For example, a purchase listing one of the configured
            // ids with state PURCHASED makes disjoint false, so the app is unlocked.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !Collections.disjoint(purchase.getSkus(), productIds)) {
                AdConfig.setPurchased(true);
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Timber.d("Billing setup: %s", billingResult.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected() {
        Timber.d("Billing disconnected");
    }
}
