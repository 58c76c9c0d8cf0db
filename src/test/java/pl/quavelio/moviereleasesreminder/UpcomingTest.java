/*
 * Tests the Upcoming tab through the static MainActivity.upcomingMovies list and the genre
 * spinner. The list loads a first page of 20, then a second page of 5 after scrolling to the end;
 * a genre choice reloads it, and a "no more movies" toast appears when paging runs out. Other
 * tests cancel the first genres request through a Volley RequestQueue event listener, force a
 * reload by resetting the last-update time, and record queued URLs. They also point the app at an
 * unreadable or a stopped server to check the loading dialog and the retry text. The date range is
 * checked directly on a new UpcomingFragment.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tmdbstandin.TmdbServer;

/**
 * The Upcoming tab lists the coming months' films page by page, by genre, and retries after a
 * failed request.
 */
public class UpcomingTest extends AppTestBase {

    /**
     * Copies titles from the static list, so it covers every loaded film, including those not laid
     * out.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Movie movie : MainActivity.upcomingMovies) {
            titles.add(movie.getTitle());
        }
        return titles;
    }

    /**
     * Scrolls the list to its end, as a finger's fling that comes to rest there.
     */
    private static void scrollToEnd(RecyclerView list) {
        // The jump alone starts no scroll, so a small smooth scroll is begun and stopped at once;
        // the list then passes through scrolling and back to idle at its last item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollBy(0, 10);
        list.stopScroll();
    }

    @Test
    public void listsUpcomingFilmsPageByPageAndByGenre() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner genreSpinner = activity.findViewById(R.id.genreSpinner);
        RecyclerView list = activity.findViewById(R.id.upcoming_recycler_view);
        // Thirteen entries means "All genres" plus the fetched genres, so the genres have arrived
        // as well as page one.
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20 && genreSpinner.getCount() == 13);

        assertEquals("All genres", genreSpinner.getItemAtPosition(0));
        assertEquals("Action", genreSpinner.getItemAtPosition(1));
        // The most popular English-language film of the next six months comes first.
        assertEquals("Star Keeper: Homecoming", titles().get(0));
        assertTrue(list.getChildCount() > 0);

        scrollToEnd(list);
        // The second page adds five films, for 25 in all.
        waitUntil(() -> MainActivity.upcomingMovies.size() == 25);
        // This film appears only in the genre list below, which spans twelve months, so it lies
        // outside the six-month window.
        assertFalse(titles().contains("The Hundred-Year Storm"));

        // A genre covers twelve months instead of six, on one page here.
        genreSpinner.setSelection(1);
        // The genre choice replaces the list instead of appending to it, so the size drops to 5.
        waitUntil(() -> MainActivity.upcomingMovies.size() == 5);
        assertEquals(List.of("Iron Meridian", "Warden of the Dunes", "Saltwind Riders", "Velvet Protocol",
                "The Hundred-Year Storm"), titles());
        scrollToEnd(list);
        // That page is the last one, so reaching the end toasts instead of loading more.
        assertEquals(activity.getString(R.string.no_more_movies), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genresArrivingAfterPageOneKeepItsPageCount() {
        // The first genres request is dropped, so they arrive only when the screen comes back.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Cancels only at queue time and only the genre-list request; page requests pass
        // untouched.
        RequestQueue.RequestEventListener dropGenres = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/genre/movie/list")) {
                request.cancel();
            }
        };
        queue.addRequestEventListener(dropGenres);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner genreSpinner = controller.get().findViewById(R.id.genreSpinner);
        RecyclerView list = controller.get().findViewById(R.id.upcoming_recycler_view);
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
        // Removed once page one is in, so the genres request made on resume gets through.
        queue.removeRequestEventListener(dropGenres);

        // Pausing and resuming repeats the resume-time loading, which fetches the genres this
        // time.
        controller.pause().resume();
        waitUntil(() -> genreSpinner.getCount() == 13);
        scrollToEnd(list);
        waitUntil(() -> MainActivity.upcomingMovies.size() == 25);
        // The second page still loaded, and only the next scroll ends paging, so the late genres
        // did not reset the page count from page one.
        scrollToEnd(list);
        assertEquals(controller.get().getString(R.string.no_more_movies), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newDayReloadStartsPagingAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.upcoming_recycler_view);
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
        scrollToEnd(list);
        waitUntil(() -> MainActivity.upcomingMovies.size() == 25);

        // The list was last loaded on an earlier day.
        SharedPref.setLastUpdate(0);
        controller.pause().resume();
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
        scrollToEnd(list);
        waitUntil(() -> MainActivity.upcomingMovies.size() == 25);
    }

    @Test
    public void requestsNameTheLanguageAndDeviceCountryWithoutASimCard() {
        List<String> urls = new ArrayList<>();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Records the URL of every request queued from here on.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
        // The genres URL must end with the language parameter en-US, taken from the device's
        // language and country because the test provides no SIM.
        assertTrue(urls.stream().anyMatch(url -> url.contains("/genre/movie/list") && url.endsWith("&language=en-US")));
    }

    @Test
    public void unreadablePageClosesTheLoadingDialog() throws Exception {
        HttpServer server = pointAppAtUnreadableServer();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Advancing 300 ms lets the dialog show and the request go out; the wait then expects
            // the failure path to dismiss the static loadingMoviesDialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            waitUntil(() -> !UpcomingFragment.loadingMoviesDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dateRangeStartsTomorrowAndSpansSixOrTwelveMonths() {
        // The range starts tomorrow; false spans six months and true spans twelve, both added with
        // plusMonths so that month-end handling matches.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        UpcomingFragment fragment = new UpcomingFragment();
        assertEquals("primary_release_date.gte=" + tomorrow + "&primary_release_date.lte=" + tomorrow.plusMonths(6),
                fragment.getDateRange(false));
        assertEquals("primary_release_date.gte=" + tomorrow + "&primary_release_date.lte=" + tomorrow.plusMonths(12),
                fragment.getDateRange(true));
    }

    @Test
    public void failedRequestShowsRetryTextThatLoadsAgain() {
        int port = pointAppAtStoppedServer();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.noInternetUpcomingTextView);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The failed request loaded nothing into the list.
        assertTrue(MainActivity.upcomingMovies.isEmpty());

        TmdbServer up = TmdbServer.start(port);
        try {
            retry.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
            // The retry text goes back to INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, retry.getVisibility());
            // Nothing that the retry or the load posted is left waiting in the queue.
            assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 60_000);
        } finally {
            up.stop();
        }
    }
}
