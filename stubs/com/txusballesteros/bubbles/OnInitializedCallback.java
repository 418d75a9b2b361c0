/** Stand-in for the Bubbles for Android library: called when the bubbles manager is ready. */
package com.txusballesteros.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
