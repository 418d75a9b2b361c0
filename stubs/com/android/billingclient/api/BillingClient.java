/**
 * Stand-in for the Play Billing Library client: it answers UNPAID. A purchase flow is cancelled
 * unless a test called answerPurchaseForTesting(true).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static volatile boolean answerPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: when true, launchBillingFlow answers with a PURCHASED purchase. */
    public static void answerPurchaseForTesting(boolean purchase) {
        answerPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK on the main looper without connecting, unlike the library, which binds to the
     * Play billing service and can report a disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (params.getSkusList() != null) {
            // Every requested sku gets details here, while the library returns only products the
            // store knows.
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (answerPurchase) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(new Purchase(params.getSkuDetails().getSku(), Purchase.PurchaseState.PURCHASED));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "Billing is not available.");
            purchases = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        // Always OK here; in the library, launchBillingFlow itself can return an error code.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
