// Stand-in for com.google.android.gms.ads.AdError, which no registry here serves: the app only
// receives it in a callback that the ads stand-in never calls.
package com.google.android.gms.ads;

public class AdError {
}
