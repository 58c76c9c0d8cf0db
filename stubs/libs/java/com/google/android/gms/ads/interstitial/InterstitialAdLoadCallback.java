// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback, which no
// registry here serves: load callbacks, empty by default.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
