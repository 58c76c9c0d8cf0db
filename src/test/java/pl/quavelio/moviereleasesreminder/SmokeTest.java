package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test
    public void mainShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> MainActivity.upcomingMovies.size() > 0);
        RecyclerView rv = activity.findViewById(R.id.upcoming_recycler_view);
        System.out.println("movies " + MainActivity.upcomingMovies.size() + " rows " + rv.getChildCount() + " genres " + MainActivity.genresNamesAndIds.keySet());
        System.out.println("now " + System.currentTimeMillis() + " " + new java.util.Date());
        assertTrue(rv.getChildCount() > 0);
    }
}
