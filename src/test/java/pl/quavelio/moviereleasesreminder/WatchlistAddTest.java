/*
 * Drives the film details screen under Robolectric: the floating button opens a reminder dialog,
 * the test checks which radio options are enabled, picks one and presses OK or Cancel. It then
 * checks the result in AppController.watchlistMoviesList, the JSON stored in SharedPref, the
 * Watchlist adapter, the latest toast and the scheduled alarms. Option 0 is the world reminder, 1
 * the local one and 2 no reminder, each stored as that notification type.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The details screen's button adds the film to the watchlist with the reminder picked.
 */
public class WatchlistAddTest extends AppTestBase {

    /**
     * Clicks the details screen's fab and returns the radio group of the dialog it opened; callers
     * read that same dialog again through getLatestDialog, so no other dialog may open in between.
     */
    private static RadioGroup openReminderDialog(MovieInfoActivity details) {
        details.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
    }

    @Test
    public void addsFilmSavesItAndSchedulesItsReminder() {
        setUserCountry("pl");
        // The main screen is built first; the adapter count checked below is read from
        // WatchlistFragment.watchlistAdapter.
        Robolectric.buildActivity(MainActivity.class).setup();
        MovieInfoActivity details = openDetails("840101");

        RadioGroup options = openReminderDialog(details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Film 840101 has both a world and a local date ahead, so both reminder options are
        // enabled, unlike the films in the next test.
        assertTrue(options.getChildAt(0).isEnabled());
        assertTrue(options.getChildAt(1).isEnabled());
        // Option 1 is the local-release reminder, stored below as notification type 1.
        options.check(options.getChildAt(1).getId());
        dialog.findViewById(R.id.button_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(details.getString(R.string.reminder_set_movie_added), ShadowToast.getTextOfLatestToast());
        WatchlistMovie added = AppController.watchlistMoviesList.get(0);
        assertEquals("840101", added.getId());
        assertEquals("Iron Meridian", added.getTitle());
        assertEquals(1, added.getNotificationType());
        // The watchlist is also persisted as JSON in SharedPref, so the id appears there quoted as
        // a JSON field.
        assertTrue(SharedPref.getWatchlistString().contains("\"id\":\"840101\""));
        assertEquals(1, WatchlistFragment.watchlistAdapter.getItemCount());
        // The Polish release, a week after the world one, inside the default 10 to 14 window.
        assertEquals(1, scheduledAlarms().size());
        assertAlarm(scheduledAlarms().get(0), 10, 10, 14);

        // Pressing the button again for a film already listed gives the already-in-watchlist toast
        // and adds no duplicate, so the list still holds one film.
        details.findViewById(R.id.fab).performClick();
        assertEquals(details.getString(R.string.already_in_watchlist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppController.watchlistMoviesList.size());
    }

    @Test
    public void missingOrPastDatesCannotBePickedAndNoReminderSetsNoAlarm() {
        setUserCountry("pl");
        Robolectric.buildActivity(MainActivity.class).setup();

        // Released only in the US: no local date.
        RadioGroup options = openReminderDialog(openDetails("840125"));
        // 840125 has only a world date, so option 1, the local reminder, is disabled while option
        // 0 stays enabled.
        assertTrue(options.getChildAt(0).isEnabled());
        assertFalse(options.getChildAt(1).isEnabled());
        // Cancel adds nothing, which is why get(0) below is the second film.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();

        // Released a month ago, in Poland too.
        MovieInfoActivity released = openDetails("840135");
        options = openReminderDialog(released);
        // Both dates have passed, so only option 2, no reminder, can be picked.
        assertFalse(options.getChildAt(0).isEnabled());
        assertFalse(options.getChildAt(1).isEnabled());
        assertTrue(options.getChildAt(2).isEnabled());
        options.check(options.getChildAt(2).getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        // Without a reminder the toast is the plain added-to-watchlist text rather than the
        // reminder-set one.
        assertEquals(released.getString(R.string.added_to_watchlist), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppController.watchlistMoviesList.get(0).getNotificationType());
        assertTrue(scheduledAlarms().isEmpty());
    }
}
