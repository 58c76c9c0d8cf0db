package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the consent answer is known, leaving Search or Settings shows an interstitial ad.
 */
public class AdTest extends AppTestBase {

    private static Activity leave(Class<? extends Activity> screen) {
        InterstitialAd.lastRequest = null;
        InterstitialAd.shownCount = 0;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.onBackPressed();
        return activity;
    }

    @Test
    public void leavingSearchShowsAdOnceConsentIsKnown() {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(AppController.PERSONALIZED_AD, AppController.adType);
            Activity search = leave(SearchActivity.class);
            assertNull(InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
            assertEquals(1, InterstitialAd.shownCount);
            assertTrue(search.isFinishing());
        } finally {
            consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
    }

    @Test
    public void adsAreNonPersonalizedByDefaultAndNoneBeforeConsent() {
        Activity settings = leave(SettingsActivity.class);
        assertNull(InterstitialAd.lastRequest);
        assertEquals(0, InterstitialAd.shownCount);
        assertTrue(settings.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppController.NON_PERSONALIZED_AD, AppController.adType);
        settings = leave(SettingsActivity.class);
        assertEquals("1", InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(1, InterstitialAd.shownCount);
        assertTrue(settings.isFinishing());
    }
}
