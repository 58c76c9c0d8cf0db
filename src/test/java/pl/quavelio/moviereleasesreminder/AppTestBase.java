package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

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
        // A spinner then tells its listener of a new selection once, on layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            Field field = SharedPref.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        SharedPref.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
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
        waitUntil(condition, 15_000);
    }

    /**
     * Gives an answer that should not come half a second to arrive.
     */
    static void settle() {
        long end = System.nanoTime() + 500_000_000L;
        waitUntil(() -> System.nanoTime() > end, 1_000);
    }

    private static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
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

    static MovieInfoActivity openDetails(Intent intent) {
        MovieInfoActivity activity = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
        waitUntil(() -> activity.getSupportActionBar().getTitle() != null);
        return activity;
    }

    static MovieInfoActivity openDetails(String id) {
        return openDetails(new Intent(RuntimeEnvironment.getApplication(), MovieInfoActivity.class).putExtra("id", id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The country of the user's SIM card, which the app takes for the user's country.
     */
    static void setUserCountry(String country) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /**
     * Points the app at a stand-in that has stopped, as when TMDb can't be reached. Returns its
     * port, where TmdbServer.start brings one back.
     */
    static int pointAppAtStoppedServer() {
        TmdbServer down = TmdbServer.start(0);
        down.stop();
        System.setProperty("tmdb.url", down.url());
        return Integer.parseInt(down.url().substring(down.url().lastIndexOf(':') + 1));
    }

    /**
     * Points the app at a server that answers every request with one film that has only an id, a
     * TMDb answer that the app can't read. The test stops it.
     */
    static HttpServer pointAppAtUnreadableServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = "{\"results\":[{\"id\":1}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("tmdb.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /**
     * The app's next start, with these films saved in its watchlist.
     */
    static void restartWith(WatchlistMovie... movies) {
        SharedPref.setWatchlistString(new Gson().toJson(Arrays.asList(movies)));
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
    }

    static String day(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).toString();
    }

    static List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /**
     * Start of the reminder window on the day so many days from today, to the minute.
     */
    static long windowStart(int daysFromToday, int hour) {
        return LocalDate.now().plusDays(daysFromToday).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, int daysFromToday, int fromHour, int toHour) {
        // WatchlistMovie keeps the current seconds in the release time.
        assertEquals(windowStart(daysFromToday, fromHour), alarm.getTriggerAtMs() / 60000 * 60000);
        assertEquals((toHour - fromHour) * 3600000L, alarm.getWindowLengthMs());
    }

    /**
     * A finger's tap on the row at this adapter position, as RecyclerTouchListener sees it.
     */
    static void tapRow(RecyclerView recyclerView, int position) {
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
