// Stand-in for com.google.android.gms.ads.FullScreenContentCallback, which no registry here
// serves: callbacks of a full-screen ad, all empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
