// Stand-in for com.google.ads.mediation.admob.AdMobAdapter, which no registry here serves:
// only used as the key for AdRequest network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
