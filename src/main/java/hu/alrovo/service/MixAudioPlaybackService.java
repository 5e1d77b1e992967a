/*
 * Plays one audio URL in a started, unbound service, with a foreground notification and playback
 * control through broadcasts. onCreate builds the player, registers the receiver, takes a wifi
 * lock and publishes the service in the static audioPlaybackInterface. Each onStartCommand reads
 * the URL and notification texts, resets the player and prepares it asynchronously, and onPrepared
 * then starts playback. Completion, errors and stop requests end in stopSelf, after which
 * onDestroy releases the player, receiver and lock. A self-reposting runnable plays a buffering
 * sound once a second while the player buffers.
 */
package hu.alrovo.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import hu.alrovo.data.DataManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.interfaces.AudioPlayerInterface;
import hu.alrovo.interfaces.StreamPlayerUIInterface;

import java.io.IOException;

public class MixAudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
			    MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
			    MediaPlayer.OnErrorListener, AudioPlayerInterface
{
	private Handler handlerNotificationSoundPlayer = new Handler();
	
	/**
	 * startForeground and the notification-update branch use the same id, so an update replaces
	 * the foreground notification instead of adding a second one.
	 */
	final int NOTIFICATION_ID = 2;

	private MixAudioPlaybackServiceNotification mixAudioServiceNotification = null;
	
	private MediaPlayer mediaPlayer;
	
	private String url, title, content, streamName;
	
	private AudioManager audio;
	
	private WifiManager wifiManager;
    private WifiManager.WifiLock lock;
	
	/**
	 * onInfo sets and clears it, and completion, error and every stop path clear it again. The
	 * buffering-sound runnable reads it once a second.
	 */
	boolean isBuffering = false;
	
	/**
	 * Holds this service from onCreate until onDestroy and is null at other times, so a caller has
	 * to check for null before calling stop or changeVolume.
	 */
	public static AudioPlayerInterface audioPlaybackInterface;
	
	public static final String EXTRA_AUDIO_URL = "mix audio url";
	
	public static StreamPlayerUIInterface streamPlayerUIInterface;
	
	/**
	 * True from onPrepared until stopMediaPlayer or onError. Pausing leaves it true, which is why
	 * the play broadcast can just call start on a paused player.
	 */
	public static boolean IsPlaying = false;
	/**
	 * Only read here: position queries and seek requests are ignored while it is false.
	 */
	public static boolean IsEnableSeeking = false;
	
	/**
	 * The receiver's filter and onReceive branches match these action strings exactly, so a sender
	 * must use these constants.
	 */
	public static final String BROADCAST_PLAYBACK_PLAY = "hu.alrovo mix play song";
	public static final String BROADCAST_PLAYBACK_STOP = "hu.alrovo mix stop song";
	public static final String BROADCAST_PLAYBACK_PAUSE = "hu.alrovo mix pause song";
	public static final String BROADCAST_PLAYBACK_MIX_END = "hu.alrovo mix mix end";
	public static final String BROADCAST_PLAYBACK_NATIVE_PLAYER_STOP = "hu.alrovo mix nateive player stop";
	public static final String BROADCAST_PLAYBACK_RADIO_PLAYED = "hu.alrovo mix radio played";
	public static final String BROADCAST_NOTIFICATION_UPDATE = "hu.alrovo mix notification update";	
	
	public static final String BROADCAST_PLAYBACK_ERROR = "hu.alrovo mix error song";
	public static final String BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION = "hu.alrovo mix stop song from notif";
	
	public static final String BROADCAST_GET_SONG_POSITION_AND_DURATION = "hu.alrovo mix get duration and position";
	public static final String BROADCAST_SET_SONG_POSITION_AND_DURATION = "hu.alrovo mix set duration and position";
	public static final String BROADCAST_SET_SEEK_SONG_POSITION = "hu.alrovo mix set seek song position";
	
	public static final String BROADCAST_SERVICE_CLOSED = "hu.alrovo mix service closed";
		
	public static final String MEDIA_INFO_BUFFERING_START = "hu.alrovo mix buffering start";
	public static final String MEDIA_INFO_BUFFERING_END = "hu.alrovo mix buffering end";
	
	/**
	 * Comes from the MIX extra of the latest start command. It selects which broadcast stop(true)
	 * sends, and seeking requires it.
	 */
	boolean isMix = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		url = intent.getStringExtra(EXTRA_AUDIO_URL);
		title = intent.getStringExtra("TITLE");
		content = intent.getStringExtra("CONTENT");
		streamName = intent.getStringExtra("STREAM_NAME");
		
		isMix = intent.getBooleanExtra("MIX", false);
			
		// Starts the once-a-second buffering sound check. The runnable reposts itself; a chain left
		// by an earlier start is removed first, and onDestroy ends it.
		handlerNotificationSoundPlayer.removeCallbacks(handlerNotificationSoundPlayerRunable);
		handlerNotificationSoundPlayer.postDelayed(handlerNotificationSoundPlayerRunable, 0);

		
		try
		{            
			// A player released by stopMediaPlayer is null and gets rebuilt. An existing player is
			// reset to the idle state, the only state in which setDataSource is accepted.
			if(mediaPlayer == null)
				initializePlayer();
			else
				mediaPlayer.reset();
            
            // Reapplies the saved mix volume to the music stream before preparing.
            new SetVolumeTask().execute(DataManager.Volume_Mix);
            
            startMediaPlayer(url);
            // Starts notification				
       	 	this.startForeground(NOTIFICATION_ID, 
       	 		mixAudioServiceNotification.GetNotification(
       	 				MixAudioPlaybackService.this,
						title, content, streamName));
		}catch (Exception e){e.printStackTrace();}
		
		// If the process is killed, the system does not recreate the service by itself; a new
		// start command is needed.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// onCreate runs once per service instance, before the first onStartCommand. The
		// notification builder, player, receiver and lock therefore exist when a start command
		// arrives.
		mixAudioServiceNotification = new MixAudioPlaybackServiceNotification();
		
		//create the service
		initializePlayer();
		
		// Actions filter
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_PLAYBACK_PLAY);
		filter.addAction(BROADCAST_PLAYBACK_STOP);
		filter.addAction(BROADCAST_PLAYBACK_PAUSE);
		filter.addAction(BROADCAST_NOTIFICATION_UPDATE);
		filter.addAction(BROADCAST_GET_SONG_POSITION_AND_DURATION);
		filter.addAction(BROADCAST_SET_SEEK_SONG_POSITION);
		filter.addAction(TelephonyManager.EXTRA_STATE_RINGING);
		filter.addAction(TelephonyManager.EXTRA_STATE_OFFHOOK);
		filter.addAction(TelephonyManager.EXTRA_STATE_IDLE);
		
		filter.addAction(BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION);
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(broadcastReceiver, filter);
		
		audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		// Locks the wifi to not sleep until gain wifi connection for stream playback
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock =  wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "alrovo.hu mix radio lock");
		// Held from creation until onDestroy releases it, whatever the playback state.
		lock.acquire();
        
        // set the interfce
        audioPlaybackInterface = this;
	}
	
	private void initializePlayer()
	{
		// The service itself listens to all four player events, so every new player reports to
		// onPrepared, onCompletion, onInfo and onError.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
	}
	
	
	@Override
	public void onCompletion(MediaPlayer player) 
	{
		// stopSelf leads to onDestroy, which releases the player and clears IsPlaying; IsPlaying
		// stays true until then.
		getApplicationContext().sendBroadcast(new Intent(BROADCAST_PLAYBACK_MIX_END));
		isBuffering = false;
		stopSelf();
	}

	@Override
	public void onPrepared(MediaPlayer player) 
	{
		mediaPlayer.start();
		IsPlaying = true;
		
		// The volume is applied a second time once playback actually starts.
		new SetVolumeTask().execute(DataManager.Volume_Mix);
		
		getApplicationContext().sendBroadcast(new Intent(BROADCAST_PLAYBACK_RADIO_PLAYED));
		
		if(streamPlayerUIInterface != null)
			streamPlayerUIInterface.played();
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; start commands and broadcasts drive the service.
		return null;
	}
	
	@Override
	public void onDestroy() 
	{
		// Release order: the player first, then the runnable chain, the static reference, the
		// receiver and last the wifi lock taken in onCreate.
		stopMediaPlayer();
		handlerNotificationSoundPlayer.removeCallbacks(handlerNotificationSoundPlayerRunable);
		audioPlaybackInterface = null;
		
		unregisterReceiver(broadcastReceiver);
		// Unlocks the wifi for the phone could go to sleep mode
		lock.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) 
	{		
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) 
		{
		    getApplicationContext().sendBroadcast(new Intent(MEDIA_INFO_BUFFERING_START));
		    isBuffering = true;
		} 
		else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) 
		{
			getApplicationContext().sendBroadcast(new Intent(MEDIA_INFO_BUFFERING_END));
			isBuffering = false;
		}
	    
		return false;
	}
			
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		getApplicationContext().sendBroadcast(new Intent(BROADCAST_PLAYBACK_ERROR));
		
		IsPlaying = false;
		isBuffering = false;
		stopSelf();
		// Returning false makes the player also call onCompletion after an error it raises itself,
		// so MIX_END follows ERROR. The direct calls from startMediaPlayer are not followed by
		// such a completion.
		return false;
	}
	
	@Override
	public void stop(boolean cancel) 
	{
		// A player that is still preparing has IsPlaying false and is not stopped here.
		if(IsPlaying)
			stopMediaPlayer();
			
		// Without cancel the service stays alive with its receiver, lock and runnable, so a later
		// play broadcast can build a new player. With cancel the service announces its end and
		// stops.
		if(cancel)
		{
			if(isMix)
				getApplicationContext().sendBroadcast(new Intent(BROADCAST_PLAYBACK_MIX_END));
			else
				getApplicationContext().sendBroadcast(new Intent(BROADCAST_SERVICE_CLOSED));
			
			
			stopSelf();
		}
	}
	
	@Override
	public void pause() {}

	@Override
	public void play() {}
	
	@Override
	public void changeVolume(int v)
	{
		// For example, changeVolume(7) sets the music stream to 7 and stores 7 as the mix volume.
		new SetVolumeTask().execute(v);
	}
	
	@Override
	public void stopWithVolumeDown()
	{
		if(IsPlaying)
		{
			// Lowers the volume by one every 150 ms on the calling thread, which blocks meanwhile.
			// From a mix volume of 10 it sets 9 down to 1 over about 1.35 s, then stops playback
			// and the service at 0. DataManager.Volume_Mix is left untouched, so the next start
			// restores the saved level.
			int v = DataManager.Volume_Mix;
			for(int i = 0; i < 50; i++)
			{
				v = v - 1;
				
				try
				{
					if(v > 0)
					{
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, v, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						Thread.sleep(150, 0);
					}
					else
					{
						isBuffering = false;
						stopMediaPlayer();
						stopSelf();
						break;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					i = 49;
				}
			}
		}
	}
	
	/**
	 * Callers must pass a player in the idle state, either new or reset. Every synchronous failure
	 * goes to onError, which broadcasts the error and stops the service.
	 */
	private void startMediaPlayer(String downloadUrl)
	{
		try 
		{
			mediaPlayer.setDataSource(downloadUrl);
			// Preparation is asynchronous, and playback begins in onPrepared. A source the player
			// refuses is reported through onError at once.
			mediaPlayer.prepareAsync();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	
	private void stopMediaPlayer()
	{
    	try
    	{
			// If the player is already null or cannot be stopped, the exception is caught and the
			// flags below are still cleared.
			mediaPlayer.stop();
			mediaPlayer.release();
			// a released player is not used again: a later start or play makes a new one
			mediaPlayer = null;
    	}
    	catch(Exception ex){ex.printStackTrace();}
    	
    	isBuffering = false;
		IsPlaying = false;
	}
	
	@Override
	public void updateNotification(Context c) {}
	
	final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			String action = intent.getAction();
			
			if(action.equals(BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION))
			{
				// The notification's stop button ends the whole service, while the plain stop
				// broadcast only stops playback.
				stop(true);
			}
			else if(action.equals(BROADCAST_PLAYBACK_STOP))
			{
				stop(false);
			}
			else if(action.equals(BROADCAST_PLAYBACK_PAUSE))
			{
				// Only a started player is paused, and IsPlaying stays true afterwards.
				if(IsPlaying)
					mediaPlayer.pause();
			}
			else if(action.equals(BROADCAST_PLAYBACK_PLAY))
			{
				// A paused (or playing) player resumes; when nothing plays, the URL is prepared again,
				// on a new player if the last one was released.
				if(IsPlaying)
					mediaPlayer.start();
				else
				{
					if(mediaPlayer == null)
						initializePlayer();
					startMediaPlayer(url);
				}
			}
			// If notification updating action
			else if(action.equals(BROADCAST_NOTIFICATION_UPDATE))
			{
	       	 	// Rebuilds the text from the selected stream metadata. For Style "House",
	       	 	// ArtistHumanReadable "abc" and DateString "1.2.3", the line reads "House - Mixed
	       	 	// by ABC (1.2.3)". A null field throws, and the catch keeps the old notification.
	       	 	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	       	 
	       	 	try
	       	 	{
	       	 		nm.notify(NOTIFICATION_ID, mixAudioServiceNotification.GetNotification(
	       	 				MixAudioPlaybackService.this,
							title, 
							StreamManager.SelectedMusicKillersStreamMetaData.Style + " - Mixed by "+ 
							StreamManager.SelectedMusicKillersStreamMetaData.ArtistHumanReadable.toUpperCase() + 
							" (" + StreamManager.SelectedMusicKillersStreamMetaData.DateString + 
							")", streamName));
	       	 	}
				catch(Exception ex){ex.printStackTrace();}
	        }
			else if(action.equals(BROADCAST_GET_SONG_POSITION_AND_DURATION))
			{
				if(mediaPlayer == null)
					return;
				
				if(!IsEnableSeeking)
					return;
				
				// The reply goes out as a separate broadcast with both values in milliseconds;
				// this service does not listen for it.
				Intent i = new Intent(MixAudioPlaybackService.BROADCAST_SET_SONG_POSITION_AND_DURATION);
				i.putExtra("totalDuration", mediaPlayer.getDuration());
				i.putExtra("currentDuration", mediaPlayer.getCurrentPosition());
				
				getApplicationContext().sendBroadcast(i);
			}
			else if(action.equals(BROADCAST_SET_SEEK_SONG_POSITION))
			{
				// Seeking is allowed only for a mix, only while IsEnableSeeking is set, and only
				// with an existing player.
				if(!isMix)
					return;
				
				if(!IsEnableSeeking)
					return;
				
				if(mediaPlayer == null)
					return;
				
				// A missing seekPosition extra seeks to 0, the start of the track.
				int seekPosition = intent.getIntExtra("seekPosition", 0);
				mediaPlayer.seekTo(seekPosition);
			}
		}
		
	};
	
	private Runnable handlerNotificationSoundPlayerRunable = new Runnable() {
	    public void run() {
	 
	    	// Each tick that finds the player buffering with the setting enabled starts one more
	    	// copy of the sound.
	    	if(isBuffering && DataManager.EnableBufferingSound)
			{
				// Play sound
	        	try
				{        		
	        		AssetFileDescriptor afd;
					afd = getAssets().openFd("notification/buffering.mp3");
	    		    // prepare() runs synchronously here, on the thread that owns the handler.
	    		    MediaPlayer player = new MediaPlayer();
	    		    // a gain of a quarter: the music stream is already at the mix volume
	    		    player.setVolume(0.25f, 0.25f);
	    		    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    		    afd.close();
	    		    // each sound has its own player, released when the sound ends
	    		    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    		    	public void onCompletion(MediaPlayer mp) {
	    		    		mp.release();
	    		    	}
	    		    });
	    		    player.prepare();
	    		    player.start();
				}
				catch(Exception ex){}
			}
	    	
	    	// The repost comes after the try, so a failed sound does not break the one-second
	    	// chain.
	    	handlerNotificationSoundPlayer.postDelayed(this, 1000);
	    }
	};
	
	/**
	 * Sets the volume off the main thread, then on the main thread stores and saves it as the mix
	 * volume.
	 */
	private class SetVolumeTask extends AsyncTask<Integer, Integer, Void>
	{

		@Override
		protected Void doInBackground(Integer... values)
		{
			volume = values[0];
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			return null;
		}
		
		/**
		 * Carries the value from doInBackground to onPostExecute.
		 */
		int volume;
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			DataManager.Volume_Mix = volume;
			DataManager.SaveVolumeForMix(getApplicationContext(), volume);
		}
	}
}
