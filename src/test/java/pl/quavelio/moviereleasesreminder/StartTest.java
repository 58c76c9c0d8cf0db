/*
 * Starts MainActivity and checks for two tabs labelled Upcoming and Watchlist, backed by an
 * UpcomingFragment and a WatchlistFragment in that order. It then clicks each menu item through
 * the shadow activity and checks which activity each one starts. Started activities are only
 * recorded, so each intent is taken before the next click.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher shows the Upcoming and Watchlist tabs, and its menu opens Search and Settings.
 */
public class StartTest extends AppTestBase {
    @Test
    public void mainScreenShowsBothTabsAndItsMenuOpensSearchAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Upcoming", tabs.getTabAt(0).getText().toString());
        assertEquals("Watchlist", tabs.getTabAt(1).getText().toString());
        // The fragment manager holds exactly the two tab fragments, in the same order as the tabs.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(UpcomingFragment.class, activity.getSupportFragmentManager().getFragments().get(0).getClass());
        assertEquals(WatchlistFragment.class, activity.getSupportFragmentManager().getFragments().get(1).getClass());

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_search);
        // getNextStartedActivity removes the intent it returns, so the second call sees only the
        // settings intent.
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_settings);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
