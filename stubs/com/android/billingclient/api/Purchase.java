/** Stand-in for the Play Billing Library purchase: a sku and a state. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final String sku;
    private final int purchaseState;

    /**
     * The library builds a purchase from JSON and a signature instead.
     */
    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
