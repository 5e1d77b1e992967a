/*
 * Turns phone-state broadcasts into playback commands. A ringing state sends the pause broadcast
 * to both the stream and the mix playback service, and the idle state sends the play broadcast to
 * both.
 */
package hu.alrovo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
        	 // A missing state extra leaves state null, so the equals call throws and the catch
        	 // drops it, and nothing is sent. The off-hook state sends nothing either.
        	 String state = intent.getStringExtra("state");
        	 if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
        	 {
        		// Ringing, send pause playback
        		context.sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
        		 context.sendBroadcast(new Intent(MixAudioPlaybackService.BROADCAST_PLAYBACK_PAUSE));
        	 }
        	 if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))
        	 {
        		 // Call ended, continue playback
        		 context.sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_PLAY));
        		 context.sendBroadcast(new Intent(MixAudioPlaybackService.BROADCAST_PLAYBACK_PLAY));
        	 }
        }
        catch(Exception ex){}
    }
 
}
