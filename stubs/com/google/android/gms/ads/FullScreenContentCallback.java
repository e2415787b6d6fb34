// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads;

/** Stand-in: told when a full-screen ad is shown and when it is dismissed. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
