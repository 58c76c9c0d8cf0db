// Stand-in for com.google.ads.consent.ConsentStatus (the old Google consent SDK), which no
// registry here serves.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
