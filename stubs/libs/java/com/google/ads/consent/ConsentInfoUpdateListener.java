// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (the old Google consent SDK),
// which no registry here serves.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
