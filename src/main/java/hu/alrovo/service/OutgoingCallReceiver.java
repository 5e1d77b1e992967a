/*
 * Reacts to outgoing-call broadcasts by logging the dialled number and broadcasting the pause
 * action of both playback services.
 */
package hu.alrovo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String old = intent.getStringExtra
				(Intent.EXTRA_PHONE_NUMBER);
		Log.v("OutgoingCallReceiver onReceive", "fired " + "Intercepted outgoing call. Old number " + old);
		// Both services get a pause broadcast, because either one may be playing.
		context.sendBroadcast(new Intent (AudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
		context.sendBroadcast(new Intent (MixAudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
    }
}
