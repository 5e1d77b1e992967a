package hu.alrovo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the radio and the mix player when headphones are pulled out. The sticky broadcast
 * delivered at registration is ignored.
 */
public class HeadphonePlugReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (isInitialStickyBroadcast() || intent.getIntExtra("state", -1) != 0)
			return;
		context.sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
		context.sendBroadcast(new Intent(MixAudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
	}
}
