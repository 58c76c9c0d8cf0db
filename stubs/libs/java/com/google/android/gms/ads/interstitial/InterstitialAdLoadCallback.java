// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback, which no
// registry here serves: the load callback, empty by default.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
