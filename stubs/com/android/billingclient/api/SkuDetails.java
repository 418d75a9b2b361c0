/** Stand-in for the Play Billing Library product details: only the sku. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Takes the sku itself; the library's constructor parses JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
