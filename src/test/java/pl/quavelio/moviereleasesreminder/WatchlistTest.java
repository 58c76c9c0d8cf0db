/*
 * Tests the Watchlist tab under Robolectric: each test seeds stored films through restartWith,
 * starts MainActivity, waits until the RecyclerView has laid out its rows, then clicks row views
 * and dialog buttons. Results are read from AppController.watchlistMoviesList, the JSON string in
 * SharedPref, the toasts and the scheduled alarms. SharedPref.setLastUpdateWatchlist decides
 * whether a resume refreshes the films from TMDb: a time of now holds the refresh back, while one
 * 73 minutes old, past the 72-minute limit, lets it run. Notification type 0 is the world
 * reminder, 1 the local one and 2 none.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Watchlist tab shows the saved films, opens, deletes and re-reminds them, and refreshes
 * them from TMDb.
 */
public class WatchlistTest extends AppTestBase {

    /**
     * Finds a view in the row at an adapter position; findViewByPosition gives null for a row that
     * is not laid out, so callers wait for the rows first.
     */
    private static View row(RecyclerView list, int position, int viewId) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(viewId);
    }

    /**
     * Picks an option in the calendar's dialog; false when that option is disabled.
     */
    private static boolean pickReminder(RecyclerView list, int position, int option) {
        // Tapping the calendar icon opens the row's reminder dialog, whose radio group and buttons
        // use ids of their own, not the details screen's.
        row(list, position, R.id.watchlist_calendar_image).performClick();
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_radio_group);
        // A disabled option leaves the dialog open; the caller must cancel it, as
        // reminderTypeMovesBetweenWorldLocalAndNone does.
        if (!options.getChildAt(option).isEnabled()) {
            return false;
        }
        options.check(options.getChildAt(option).getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_dialog_button_ok).performClick();
        return true;
    }

    private static RecyclerView startMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.watchlist_recycler_view);
        // Waits until the list shows one row per stored film, because row() needs them laid out.
        waitUntil(() -> list.getChildCount() == AppController.watchlistMoviesList.size());
        return list;
    }

    @Test
    public void savedFilmsShowAfterRestartAndCanBeOpenedRemindedAndDeleted() {
        setUserCountry("pl");
        // A last update of now keeps the start from refreshing from TMDb, so the seeded titles and
        // dates stay as given.
        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
        // Both films are seeded with type 2, no reminder, so no alarm exists before the pick
        // below.
        restartWith(new WatchlistMovie("840103", "Harbor of Foxes", "Harbor of Foxes", day(9), day(16), 2),
                new WatchlistMovie("840113", "Blackwater Ledger", "Blackwater Ledger", day(47), day(54), 2));
        RecyclerView list = startMainScreen();
        View emptyText = ((View) list.getParent()).findViewById(R.id.empty_watchlist_text);
        assertEquals(2, list.getChildCount());
        assertEquals("Harbor of Foxes", ((TextView) row(list, 0, R.id.watchlist_title)).getText().toString());
        // With rows present the empty-list text is INVISIBLE; it turns VISIBLE after the last
        // delete below.
        assertEquals(View.INVISIBLE, emptyText.getVisibility());

        // Tapping the middle of the row starts the details activity with the film id in the id
        // extra.
        row(list, 0, R.id.center_of_row_layout).performClick();
        assertEquals("840103", nextStartedActivity().getStringExtra("id"));

        // Option 1 on the first film schedules its local date, day 16.
        assertTrue(pickReminder(list, 0, 1));
        assertEquals(1, AppController.watchlistMoviesList.get(0).getNotificationType());
        assertAlarm(scheduledAlarms().get(0), 16, 10, 14);

        // The bin asks for confirmation; OK removes the film from the list and the stored JSON and
        // cancels its alarm, leaving 840113, which had none.
        row(list, 0, R.id.watchlist_bin_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(1, AppController.watchlistMoviesList.size());
        assertEquals("840113", AppController.watchlistMoviesList.get(0).getId());
        assertFalse(SharedPref.getWatchlistString().contains("840103"));
        assertTrue(scheduledAlarms().isEmpty());

        // The list's rows change after the removal, so the wait makes row 0 the remaining film
        // before its bin is clicked.
        waitUntil(() -> list.getChildCount() == 1);
        row(list, 0, R.id.watchlist_bin_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        // Deleting the last film stores an empty JSON array.
        assertEquals("[]", SharedPref.getWatchlistString());
    }

    @Test
    public void reminderTypeMovesBetweenWorldLocalAndNone() {
        setUserCountry("pl");
        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
        // Type 0 is stored, so starting the app already schedules the world-date alarm on day 3
        // before any pick.
        restartWith(new WatchlistMovie("840101", "Iron Meridian", "Iron Meridian", day(3), day(10), 0));
        RecyclerView list = startMainScreen();
        assertEquals(1, scheduledAlarms().size());
        assertAlarm(scheduledAlarms().get(0), 3, 10, 14);

        // Switching to the local reminder replaces the alarm rather than adding one, so the count
        // stays at one.
        assertTrue(pickReminder(list, 0, 1));
        assertEquals(1, scheduledAlarms().size());
        assertAlarm(scheduledAlarms().get(0), 10, 10, 14);
        assertEquals(list.getContext().getString(R.string.reminder_set), ShadowToast.getTextOfLatestToast());

        // Option 2 cancels the alarm and gives the reminder-cancelled toast.
        assertTrue(pickReminder(list, 0, 2));
        assertTrue(scheduledAlarms().isEmpty());
        assertEquals(2, AppController.watchlistMoviesList.get(0).getNotificationType());
        assertEquals(list.getContext().getString(R.string.reminder_cancelled), ShadowToast.getTextOfLatestToast());

        // With no reminder, there is none to cancel.
        assertFalse(pickReminder(list, 0, 2));
        // The refused pick left the dialog open, so it is cancelled before the calendar is tapped
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_dialog_button_cancel).performClick();
        // Back to the world reminder: the alarm returns on day 3 and the stored JSON carries type
        // 0.
        assertTrue(pickReminder(list, 0, 0));
        assertAlarm(scheduledAlarms().get(0), 3, 10, 14);
        assertTrue(SharedPref.getWatchlistString().contains("\"notificationType\":0"));
    }

    @Test
    public void filmWithoutAWorldDateOffersNoWorldReminder() {
        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
        // An empty world date disables option 0 even though a local date exists.
        restartWith(new WatchlistMovie("840103", "Harbor of Foxes", "Harbor of Foxes", "", day(16), 2));
        assertFalse(pickReminder(startMainScreen(), 0, 0));
    }

    @Test
    public void filmDeletedWhileItsRefreshIsPendingStaysDeleted() {
        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
        restartWith(new WatchlistMovie("840103", "Harbor of Foxes", "Harbour of Foxes", day(9), day(16), 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.watchlist_recycler_view);
        waitUntil(() -> list.getChildCount() == 1);

        // A last update 73 minutes old is past the limit, so the resume below starts a refresh
        // that is still pending when the film is deleted.
        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis() - 73 * 60 * 1000L);
        main.pause().resume();
        row(list, 0, R.id.watchlist_bin_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // After settle() the refresh's result must not have put the deleted film back or set an
        // alarm for it.
        settle();
        assertTrue(AppController.watchlistMoviesList.isEmpty());
        assertTrue(scheduledAlarms().isEmpty());
    }

    @Test
    public void resumeRefreshesFromTmdbAtMostEvery72Minutes() {
        setUserCountry("pl");
        // No last update is stored here, so the first start refreshes both films from TMDb.
        restartWith(new WatchlistMovie("840103", "Harbor of Foxes", "Harbour of Foxes", day(5), day(16), 0),
                // TMDb knows no Polish release of this one: the stored local date stays.
                new WatchlistMovie("840119", "Hollowbone", "Hollowbone", day(85), day(90), 1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> AppController.watchlistMoviesList.get(0).getTitle().equals("Harbor of Foxes"));
        WatchlistMovie harbor = AppController.watchlistMoviesList.get(0);
        // The refresh replaced the stored world date day(5) with TMDb's day(9), and the alarms
        // follow it: day 9 for the type-0 film, day 90 for the type-1 one.
        assertEquals(day(9), harbor.getReleaseDate());
        assertEquals(day(90), AppController.watchlistMoviesList.get(1).getReleaseDateCountry());
        assertTrue(SharedPref.getWatchlistString().contains("\"title\":\"Harbor of Foxes\""));
        assertEquals(2, scheduledAlarms().size());
        assertAlarm(scheduledAlarms().get(0), 9, 10, 14);
        assertAlarm(scheduledAlarms().get(1), 90, 10, 14);

        // Marks the object so that a later refresh shows up as a changed title; a resume within 72
        // minutes of the last refresh leaves it Stale.
        harbor.setTitle("Stale");
        main.pause().resume();
        settle();
        assertEquals("Stale", harbor.getTitle());

        SharedPref.setLastUpdateWatchlist(System.currentTimeMillis() - 73 * 60 * 1000L);
        main.pause().resume();
        // A refresh puts new WatchlistMovie objects in the list instead of updating the old ones,
        // so the wait compares references.
        waitUntil(() -> harbor != AppController.watchlistMoviesList.get(0));
        assertEquals("Harbor of Foxes", AppController.watchlistMoviesList.get(0).getTitle());
    }
}
