package pl.quavelio.moviereleasesreminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmdbstandin.TmdbServer;

/**
 * Runs the app under Robolectric against the TMDb stand-in, started once for all tests. The app's
 * static state outlives a test in Robolectric's sandbox, so each test starts from a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static TmdbServer server;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = TmdbServer.start(0);
        }
        System.setProperty("tmdb.url", server.url());
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            Field field = SharedPref.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        SharedPref.init(RuntimeEnvironment.getApplication());
        AppController.watchlistMoviesList = new ArrayList<>();
        AppController.wasForceClosed = false;
        AppController.adType = AppController.UNKNOWN_AD;
        MainActivity.upcomingMovies.clear();
        MainActivity.genresIdsAndNames.clear();
        MainActivity.genresNamesAndIds.clear();
    }

    /**
     * Volley answers on its own threads and posts to the main looper: run it until the condition
     * holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
