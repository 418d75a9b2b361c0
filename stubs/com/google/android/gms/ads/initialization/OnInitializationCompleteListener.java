/** Stand-in for the Google Mobile Ads SDK initialization callback. */
package com.google.android.gms.ads.initialization;

import androidx.annotation.NonNull;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(@NonNull InitializationStatus status);
}
