/*
 * Covers the release reminder path. A watchlist entry restored with a reminder but no registered
 * alarm makes AppController set wasForceClosed. Starting MainActivity clears the flag and sets the
 * alarm again, and firing that alarm posts a notification whose tap intent opens the film's
 * details. The second test pins down when the flag is raised: an already released entry never
 * raises it, and once ReminderHandler has set the alarms, a restart with the same entry no longer
 * counts as a force stop.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * An alarm on the release day posts a notification that opens the film; alarms lost by a
 * force stop are set again at the next start.
 */
public class ReminderTest extends AppTestBase {

    @Test
    public void lostAlarmIsSetAgainAndFiringItPostsNotificationOpeningTheFilm() {
        // Saved with a reminder, but no alarm registered: as after a force stop.
        restartWith(new WatchlistMovie("840101", "Iron Meridian", "Iron Meridian", day(3), day(10), 0));
        // wasForceClosed is static state, so it is checked right after the restart, before any
        // activity runs.
        assertTrue(AppController.wasForceClosed);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AppController.wasForceClosed);
        assertEquals(1, scheduledAlarms().size());
        // The 3 matches the entry's day(3) release date, and 10 and 14 match the default hour
        // window that SettingsTest reads as 10:00am to 14:00.
        assertAlarm(scheduledAlarms().get(0), 3, 10, 14);

        Context app = RuntimeEnvironment.getApplication();
        // fireAlarm delivers the alarm's pending intent, and idling the main looper runs the
        // resulting work, so the notification exists before it is counted.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Iron Meridian", shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.release_today, "Iron Meridian"), shadowOf(notification).getContentText().toString());

        // getSavedIntent returns the intent wrapped in the content PendingIntent, which is the one
        // started when the notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MovieInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("840101", opened.getStringExtra("id"));
    }

    @Test
    public void forceStopIsSeenOnlyWhenAReminderStillAheadHasNoAlarm() {
        // Already released: its alarm is not missed.
        restartWith(new WatchlistMovie("840135", "Dom z zapałek", "The Matchstick House", day(-30), day(-30), 0),
                new WatchlistMovie("840113", "Blackwater Ledger", "Blackwater Ledger", day(47), day(54), 2));
        // With the future entry's last constructor argument at 2 no flag is raised, while at 1
        // below it is raised; the test relies only on that contrast.
        assertFalse(AppController.wasForceClosed);

        restartWith(new WatchlistMovie("840113", "Blackwater Ledger", "Blackwater Ledger", day(47), day(54), 1));
        assertTrue(AppController.wasForceClosed);
        // Sets the alarms again, so the next restart with the same entry finds its alarm and
        // leaves the flag down.
        ReminderHandler.updateAllReminders();
        restartWith(new WatchlistMovie("840113", "Blackwater Ledger", "Blackwater Ledger", day(47), day(54), 1));
        assertFalse(AppController.wasForceClosed);
    }
}
