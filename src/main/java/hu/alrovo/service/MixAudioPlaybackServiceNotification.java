/*
 * Builds the notification shown by the mix playback service, choosing how to construct it by the
 * running SDK level. Tapping the body opens MusicKillersActivity. On SDK 16 and above, three icon
 * buttons send the service's play, pause and stop-from-notification broadcasts. With no network
 * connection, no notification is built.
 */
package hu.alrovo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import hu.alrovo.MusicKillersActivity;
import hu.alrovo.R;

public class MixAudioPlaybackServiceNotification
{
	public Notification GetNotification(Context context, String contentTitle, String contentText, String androidTickerText)
	{
		Notification notif = null;
		
		// Offline, null is returned, so callers receive no notification.
		if(!NetworkConnectivity.isConnected(context))
			return notif;
		
		// Below SDK 8 no branch matches, and null is returned as well.
		int android_verion = Build.VERSION.SDK_INT;
		
		// For title "A" and text "B" the ticker reads "A - B".
		CharSequence tickerText = contentTitle + " - " + contentText;
		
		// SDK 8–10 uses raw Notification fields and setLatestEventInfo. SDK 11–15 uses the builder
		// without buttons. SDK 16 and above adds play, pause and stop actions.
		if(android_verion >= Build.VERSION_CODES.FROYO && android_verion < Build.VERSION_CODES.HONEYCOMB)
		{
			notif = new Notification();
			notif.icon = R.drawable.notification_mk_icon;
			notif.tickerText = tickerText;
			notif.when = System.currentTimeMillis();
			notif.setLatestEventInfo(context, contentTitle, contentText, makePendingIntent(context));
		}
		else if(android_verion >= Build.VERSION_CODES.HONEYCOMB && android_verion < Build.VERSION_CODES.JELLY_BEAN)
		{
			notif = new NotificationCompat.Builder(context)
			.setContentTitle(contentTitle)
		    .setContentText(contentText)
		    .setTicker(tickerText)
		    .setSmallIcon(R.drawable.notification_mk_icon)
		    .setContentIntent(makePendingIntent(context)).getNotification();
		}
		else if(android_verion >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notif = new NotificationCompat.Builder(context)
			.setContentTitle(contentTitle)
			.setContentText(contentText)
			.setContentIntent(makePendingIntent(context))
			.setTicker(tickerText)
			.setSmallIcon(R.drawable.notification_mk_icon)
			.addAction(
					R.drawable.ic_audio_play,
					"",
					makePendingIntent(MixAudioPlaybackService.BROADCAST_PLAYBACK_PLAY, context)).addAction(
					R.drawable.ic_audio_pause,
					"",
					makePendingIntent(MixAudioPlaybackService.BROADCAST_PLAYBACK_PAUSE, context))
			.addAction(
					R.drawable.ic_audio_stop, "",
					makePendingIntent(MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION, context)).getNotification();
		}
			
		return notif;
	}
	
	/**
	 * All broadcast intents share request code 0. They stay separate PendingIntents because their
	 * actions differ, while two calls with the same action yield the same PendingIntent.
	 */
	private PendingIntent makePendingIntent(String broadcast, Context context)
	{
		return PendingIntent.getBroadcast(context, 0, 
				new Intent(broadcast), 0);
	}
	
	/**
	 * Every branch uses this same activity intent for a tap on the notification body.
	 */
	private PendingIntent makePendingIntent(Context context)
	{
		return PendingIntent.getActivity(
		        context, 0, new Intent(context, MusicKillersActivity.class), 0);
	}
}
