/*
 * Builds the service's foreground notification with the layout that matches the running API level,
 * and returns null when the device is offline or older than Froyo. Tapping the notification opens
 * MainActivity. From Jelly Bean on, it also carries three icon-only buttons whose broadcasts the
 * service's receiver turns into play, pause and stop-with-shutdown.
 */
package hu.alrovo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import hu.alrovo.MainActivity;
import hu.alrovo.R;

public class AudioPlaybackServiceNotification {
    public Notification GetNotification(Context context, String title, String content, String streamName) {

        Notification notification = null;

        // Offline, no notification is built, and callers get null.
        if (!NetworkConnectivity.isConnected(context))
            return notification;

        int currentApiVersion = Build.VERSION.SDK_INT;
        // A title "A" and stream name "B" give the ticker "A - B".
        String tickerText = title + " - " + streamName;

        // Below Froyo no branch matches and null is returned. This branch sets icon, ticker and
        // time, and through setLatestEventInfo the content view with title, text and tap intent.
        if (currentApiVersion >= Build.VERSION_CODES.FROYO && currentApiVersion < Build.VERSION_CODES.HONEYCOMB) {
            Notification n = new Notification();
            n.icon = R.drawable.radio_notification_icon;
            n.tickerText = tickerText;
            n.when = System.currentTimeMillis();
            n.setLatestEventInfo(context, title, content, makePendingIntent(context));

            notification = n;
        } else if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(tickerText)
                    .setSmallIcon(R.drawable.radio_notification_icon)
                    .setContentIntent(makePendingIntent(context));

            notification = notificationBuilder.getNotification();
        } else if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(makePendingIntent(context))
                    .setTicker(tickerText)
                    .setSmallIcon(R.drawable.radio_notification_icon)
                    .addAction(R.drawable.ic_audio_play, "", makePendingIntent(AudioPlaybackService.BROADCAST_PLAYBACK_PLAY, context))
                    .addAction(R.drawable.ic_audio_pause, "", makePendingIntent(AudioPlaybackService.BROADCAST_PLAYBACK_PAUSE, context))
                    .addAction(R.drawable.ic_audio_stop, "", makePendingIntent(AudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION, context));

            notification = notificationBuilder.getNotification();
        }

        return notification;
    }

    private PendingIntent makePendingIntent(String broadcast, Context context) {
        Intent intent = new Intent(broadcast);
        // All three broadcast intents use request code 0, but their actions differ, so each gets
        // its own PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private PendingIntent makePendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Opens MainActivity with request code 0 and no flags.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
