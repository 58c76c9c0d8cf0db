/*
 * Drives SearchActivity through its query box, year spinner and search button, then reads titles
 * off the result rows that are laid out. It covers matching, keeping results across recreation,
 * the poster used when a film has no backdrop, and the short-title and no-result toasts. It also
 * covers two failure paths: an unreadable reply must close the wait dialog, and a refused
 * connection shows a retry text that searches again once a TmdbServer listens on the same port.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tmdbstandin.TmdbServer;

/**
 * The search screen lists the films matching a title and an optional year.
 */
public class SearchTest extends AppTestBase {

    /**
     * Sets the query without submitting it, then selects the spinner entry equal to year. A null
     * year, or a year the spinner lacks, leaves the current selection alone; the button click then
     * starts the search.
     */
    private static void search(SearchActivity activity, String title, String year) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(title, false);
        Spinner years = activity.findViewById(R.id.spinner);
        for (int i = 0; year != null && i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals(year)) {
                years.setSelection(i);
            }
        }
        activity.findViewById(R.id.searchButton).performClick();
    }

    /**
     * Reads only the rows attached as children, so it reflects what is laid out, not the adapter's
     * count; callers first wait for an exact child count.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.movie_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsMatchesByTitleAndYearAndOpensThem() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.searchRecyclerView);

        // The padded query still matches, so surrounding spaces must not block results.
        search(activity, " star keeper ", null);
        waitUntil(() -> list.getChildCount() == 3);
        // The order asserted is the order in which the results are listed.
        assertEquals(List.of("Star Keeper: Homecoming", "The Last Star Keeper", "Star Keeper: Ember Tide"), titles(list));

        // The "&" is part of the title searched for.
        search(activity, "salt & ash", null);
        waitUntil(() -> titles(list).equals(List.of("Salt & Ash")));

        // The year is derived from today minus 800 days, so the expectation follows the clock;
        // only the film released in that year is left.
        search(activity, "star keeper", String.valueOf(LocalDate.now().minusDays(800).getYear()));
        waitUntil(() -> titles(list).equals(List.of("The Last Star Keeper")));

        tapRow(list, 0);
        // The tapped result passes its own id to the activity it starts.
        assertEquals("840133", nextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void recreatedScreenListsTheSameFilmsAgain() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search(controller.get(), "last star", null);
        RecyclerView first = controller.get().findViewById(R.id.searchRecyclerView);
        waitUntil(() -> first.getChildCount() == 1);
        List<String> listed = titles(first);

        // recreate() destroys and rebuilds the activity, so the list is looked up again from the
        // new instance instead of reusing first.
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.searchRecyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(listed, titles(list));
    }

    @Test
    public void filmWithoutBackdropShowsItsPoster() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.searchRecyclerView);
        search(activity, "snowglobe", null);
        waitUntil(() -> list.getChildCount() == 1);
        // NetworkImageView offers no getter for its URL, so the private mUrl field is read by
        // reflection; the film has no backdrop, so the poster path is expected.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals("https://image.tmdb.org/t/p/w780/ps84012Sh4qO.jpg",
                url.get(list.getChildAt(0).findViewById(R.id.movie_image)));
    }

    @Test
    public void shortTitleWarnsAndNoMatchToasts() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The too-short check answers at once, so the toast is read without waiting; one letter
        // padded with spaces still counts as too short.
        search(activity, " s ", null);
        assertEquals(activity.getString(R.string.title_too_short), ShadowToast.getTextOfLatestToast());

        search(activity, "no such film", null);
        // The no-results toast follows a network reply, hence the wait.
        waitUntil(() -> activity.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadableAnswerClosesTheWaitDialog() throws Exception {
        // The server is returned so that the finally block can stop it; stop(0) does not wait for
        // exchanges in progress.
        HttpServer server = pointAppAtUnreadableServer();
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            search(activity, "tidebreaker", null);
            // Taken right after the click, while the request is still pending, so the same dialog
            // can later be seen closing.
            Dialog waitDialog = ShadowDialog.getLatestDialog();
            assertTrue(waitDialog.isShowing());
            waitUntil(() -> !waitDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedSearchShowsRetryTextThatSearchesAgain() {
        // The app now points at this port with nothing listening on it, so its requests fail.
        int port = pointAppAtStoppedServer();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.searchRecyclerView);
        View retry = activity.findViewById(R.id.noInternetSearchTextView);

        search(activity, "tidebreaker", null);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        // Listening on the same port lets the retry succeed without pointing the app elsewhere.
        TmdbServer up = TmdbServer.start(port);
        try {
            retry.performClick();
            // Advances the main looper's clock by two seconds, so work delayed by the retry can
            // run before the list is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitUntil(() -> list.getChildCount() == 1);
            assertEquals(List.of("Tidebreaker"), titles(list));
            assertFalse(retry.getVisibility() == View.VISIBLE);
        } finally {
            up.stop();
        }
    }
}
