package pl.quavelio.moviereleasesreminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives a ReminderHandler alarm and posts the notification naming the movie. Tapping it opens
 * the movie's details.
 */
public class ReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "release_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(ReminderHandler.ID);
        String title = intent.getStringExtra(ReminderHandler.TITLE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent movieInfoIntent = new Intent(context, MovieInfoActivity.class);
        movieInfoIntent.putExtra(ReminderHandler.ID, id);
        movieInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id.hashCode(), movieInfoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_movie_grey600_24dp)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.release_today, title))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(id.hashCode(), builder.build());
    }
}
