/*
 * Covers the settings screen. The sort spinner's choice is stored in SharedPref and, on resume,
 * makes MainActivity reload the upcoming list sorted by release date. The hour-window dialog's
 * RangeBar is moved with synthetic touch events. The window tests check the one-hour minimum, the
 * step back when both pins land on the last hour, the 24-hour labels, that cancel keeps the stored
 * window, and that OK moves the reminder alarm.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sort order and the reminder hour window.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Reads from the latest dialog, so it only works while the hour dialog is the last one shown.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Drags with a finger from one tick of the bar to another.
     */
    private static void drag(RangeBar bar, int fromTick, int toTick) {
        // A 10 dp pin radius in pixels; the first and last ticks sit one radius inside the
        // padding.
        float pinRadius = 10 * bar.getResources().getDisplayMetrics().density;
        // Hours 0 to 23 give 24 ticks and 23 gaps across the usable width. For example, a usable
        // width of 460 px gives 20 px per hour, so tick 8 sits 160 px past padding plus radius.
        float spacing = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * pinRadius) / 23;
        float from = bar.getPaddingLeft() + pinRadius + fromTick * spacing;
        float to = bar.getPaddingLeft() + pinRadius + toTick * spacing;
        long time = SystemClock.uptimeMillis();
        // Pressing at fromTick takes the pin there, the move drags it and the release drops it at
        // toTick; y of 10 keeps the touch inside the bar, and the events are 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static RangeBar openHourDialog(SettingsActivity settings) {
        settings.findViewById(R.id.timeRangeLayout).performClick();
        // The dialog shows only after posted work runs, so the looper is advanced before the bar
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog().findViewById(R.id.rangebar);
    }

    @Test
    public void sortOrderIsStoredAndReloadsUpcomingByReleaseDate() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // upcomingMovies is a static list, read directly once the first page of 20 has loaded.
        waitUntil(() -> MainActivity.upcomingMovies.size() == 20);
        assertEquals("Star Keeper: Homecoming", MainActivity.upcomingMovies.get(0).getTitle());

        // Pausing here means the later resume reloads after the sort setting has changed.
        main.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.sortingSpinner)).setSelection(1);
        // The spinner's selection is handled on the looper, so it is idled before the stored value
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, SharedPref.getSortingSetting());

        main.resume();
        waitUntil(() -> !MainActivity.upcomingMovies.isEmpty()
                && MainActivity.upcomingMovies.get(0).getTitle().equals("Iron Meridian"));
        List<Movie> movies = MainActivity.upcomingMovies;
        assertEquals("The Quiet Lanterns", movies.get(1).getTitle());
        // Each release date must be no later than the next one.
        for (int i = 1; i < movies.size(); i++) {
            assertEquals(true, movies.get(i - 1).getReleaseDate().compareTo(movies.get(i).getReleaseDate()) <= 0);
        }
    }

    @Test
    public void hourWindowKeepsOneHourApartAndMovesEveryReminder() {
        restartWith(new WatchlistMovie("840101", "Iron Meridian", "Iron Meridian", day(3), day(10), 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertAlarm(scheduledAlarms().get(0), 3, 10, 14);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("10:00am", text(settings, R.id.firstPinHour));
        RangeBar bar = openHourDialog(settings);
        // Moves the left pin from 10:00 to 8:00.
        drag(bar, 10, 8);
        assertEquals("8:00am", dialogText(R.id.firstPinHourDialog));
        // Both pins on one tick: the window still lasts an hour.
        drag(bar, 14, 8);
        assertEquals("9:00am", dialogText(R.id.secondPinHourDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        assertEquals(8, SharedPref.getTimeRangeLeft());
        assertEquals(9, SharedPref.getTimeRangeRight());
        assertEquals("8:00am", text(settings, R.id.firstPinHour));
        assertEquals("9:00am", text(settings, R.id.secondPinHour));
        // Still a single alarm: the new window replaced the old alarm instead of adding one beside
        // it.
        assertEquals(1, scheduledAlarms().size());
        assertAlarm(scheduledAlarms().get(0), 3, 8, 9);
    }

    @Test
    public void lastHourPairStepsBackAndTwentyFourHourClockLabelsBareHours() {
        // Set before the screen is built, so labels use the 24-hour form instead of the am/pm form
        // of the other test.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("14:00", text(settings, R.id.secondPinHour));
        RangeBar bar = openHourDialog(settings);
        // The right pin goes to 23 first, then the left one; with both on the last tick, the left
        // steps back to 22 to keep an hour between them.
        drag(bar, 14, 23);
        drag(bar, 10, 23);
        assertEquals("22:00", dialogText(R.id.firstPinHourDialog));
        assertEquals("23:00", dialogText(R.id.secondPinHourDialog));

        // Cancel keeps the stored window.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // 10 is the default left hour, unchanged by the cancelled drags.
        assertEquals(10, SharedPref.getTimeRangeLeft());
        // The reopened bar starts from the stored 10 to 14 window again, so the same drags from
        // ticks 14 and 10 apply.
        bar = openHourDialog(settings);
        drag(bar, 14, 23);
        drag(bar, 10, 23);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(22, SharedPref.getTimeRangeLeft());
        assertEquals("23:00", text(settings, R.id.secondPinHour));
    }
}
