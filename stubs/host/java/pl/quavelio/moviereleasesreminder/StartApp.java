package pl.quavelio.moviereleasesreminder;

import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command's host part, standing in for a device: AppTestBase starts the TMDb stand-in
 * and points the app at it; this starts the app from AppController and MainActivity under
 * Robolectric, waits until the Upcoming tab has loaded, and prints what the main screen shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner genreSpinner = activity.findViewById(R.id.genreSpinner);
        waitUntil(() -> !MainActivity.upcomingMovies.isEmpty() && genreSpinner.getCount() > 1);

        System.out.println("TMDb stand-in: " + server.url());
        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(i == tabs.getSelectedTabPosition() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(line);
        line = new StringBuilder("Genres:");
        for (int i = 0; i < genreSpinner.getCount(); i++) {
            line.append(i == 0 ? " " : ", ").append(genreSpinner.getItemAtPosition(i));
        }
        System.out.println(line);
        for (Movie movie : MainActivity.upcomingMovies) {
            System.out.println("  " + movie.getTitle() + "  ("
                    + MovieInfoActivity.getFormattedDateForLocale(movie.getReleaseDate(), false) + ")");
        }
    }
}
