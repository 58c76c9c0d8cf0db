// Stand-in for com.google.ads.consent.ConsentInformation (the old Google consent SDK), which no
// registry here serves. No network: it answers NON_PERSONALIZED unless setConsentStatus set
// another status (only a test's own call does that). One instance per process.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus status = ConsentStatus.NON_PERSONALIZED;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Answers at once, on the calling thread, with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public synchronized void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return status;
    }
}
