package pl.quavelio.moviereleasesreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * One AlarmManager alarm per watchlist movie, on the release date its notification type picks (0
 * world, 1 country, 2 none), inside the reminder hour window from SharedPref. The alarm is found
 * again by the movie id alone, so cancelling works whatever type the entry holds by then.
 */
public class ReminderHandler {
    static final String ID = "id";
    static final String TITLE = "title";
    private static final long HOUR_IN_MILLIS = 60 * 60 * 1000L;

    /**
     * A release already past, or type 2, gets no alarm. The window starts at getTimeRangeLeft,
     * where WatchlistMovie puts the release time, and lasts until getTimeRangeRight.
     */
    static void setReminderForMovie(WatchlistMovie movie) {
        long releaseMillis = getReminderMillis(movie);
        if (releaseMillis < System.currentTimeMillis()) {
            return;
        }
        long windowLength = (SharedPref.getTimeRangeRight() - SharedPref.getTimeRangeLeft()) * HOUR_IN_MILLIS;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppController.context, 0,
                getReminderIntent(movie), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        getAlarmManager().setWindow(AlarmManager.RTC_WAKEUP, releaseMillis, windowLength, pendingIntent);
    }

    static void cancelReminder(WatchlistMovie movie) {
        PendingIntent pendingIntent = findReminder(movie);
        if (pendingIntent != null) {
            getAlarmManager().cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    static void rescheduleReminder(WatchlistMovie oldMovie, WatchlistMovie updatedMovie) {
        cancelReminder(oldMovie);
        setReminderForMovie(updatedMovie);
    }

    /**
     * Sets every watchlist alarm again from the stored hour window, after the window changed or
     * the alarms were lost.
     */
    static void updateAllReminders() {
        for (WatchlistMovie movie : AppController.watchlistMoviesList) {
            rescheduleReminder(movie, movie);
        }
    }

    /**
     * A force stop drops the app's alarms with their PendingIntents. True when a watchlist movie
     * whose reminder is still ahead has no PendingIntent registered.
     */
    static boolean wereRemindersLost() {
        for (WatchlistMovie movie : AppController.watchlistMoviesList) {
            if (getReminderMillis(movie) > System.currentTimeMillis() && findReminder(movie) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0 when the type reminds of no date.
     */
    private static long getReminderMillis(WatchlistMovie movie) {
        if (movie.getNotificationType() == 0 && movie.getReleaseDate() != null) {
            return movie.getWorldReleaseInMillis();
        } else if (movie.getNotificationType() == 1 && movie.getReleaseDateCountry() != null) {
            return movie.getCountryReleaseInMillis();
        }
        return 0;
    }

    /**
     * The movie's registered PendingIntent, or null when it has none.
     */
    private static PendingIntent findReminder(WatchlistMovie movie) {
        return PendingIntent.getBroadcast(AppController.context, 0, getReminderIntent(movie),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The data URI makes each movie's intent distinct; the extras do not take part in matching.
     */
    private static Intent getReminderIntent(WatchlistMovie movie) {
        Intent intent = new Intent(AppController.context, ReminderReceiver.class);
        intent.setData(Uri.parse("reminder://movie/" + movie.getId()));
        intent.putExtra(ID, movie.getId());
        intent.putExtra(TITLE, movie.getTitle());
        return intent;
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) AppController.context.getSystemService(Context.ALARM_SERVICE);
    }
}
