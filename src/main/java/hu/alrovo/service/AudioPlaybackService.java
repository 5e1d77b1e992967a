/*
 * Runs a streaming audio player as a started Android service. Each start intent supplies a URL
 * plus title, content, stream name and type; onStartCommand stores them, creates or resets the
 * MediaPlayer, applies the saved volume, prepares the stream asynchronously and goes foreground
 * with a notification. Player callbacks report preparation, buffering, completion and errors to
 * the static streamPlayerUIInterface, which is called without null checks and so has to be
 * assigned before the service starts. Broadcast actions from the notification or the app drive
 * play, pause and stop, while a self-reposting handler runnable plays a short sound each second
 * during buffering.
 */
package hu.alrovo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import hu.alrovo.data.DataManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.interfaces.AudioPlayerInterface;
import hu.alrovo.interfaces.NotificationUpdaterInterface;
import hu.alrovo.interfaces.StreamPlayerUIInterface;
import hu.alrovo.object.Enums;

import java.io.IOException;

public class AudioPlaybackService extends Service implements
        AudioPlayerInterface, NotificationUpdaterInterface,
        OnPreparedListener, OnCompletionListener, OnInfoListener, OnErrorListener {

    // region PROPERTIES

    public static final String EXTRA_AUDIO_URL = "audio url";

    /**
     * Set to this instance in onCreate and cleared in onDestroy, so it is non-null only while a
     * service instance is alive.
     */
    public static AudioPlayerInterface audioPlaybackInterface;
    public static StreamPlayerUIInterface streamPlayerUIInterface;
    /**
     * Null until initializePlayer runs, and null again after stopMediaPlayer releases the player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Acquired in onCreate and released in onDestroy, so Wi-Fi stays in full mode for the whole
     * life of the service.
     */
    private WifiLock lock;
    private WifiManager wifiManager;
    private AudioManager audio;
    /**
     * Kept after playback stops so that a PLAY broadcast can prepare the same stream again.
     */
    private String url;
    private String title;
    private String streamName;
    private String content;
    /**
     * Created while the service object is constructed, so the buffering runnable runs on that
     * thread's looper.
     */
    private Handler handlerNotificationSoundPlayer = new Handler();
    private AudioPlaybackServiceNotification audioServiceNotification = null;
    /**
     * True only between a PAUSE broadcast and the next PLAY; PLAY needs it because IsPlaying stays
     * true while paused.
     */
    private boolean isPausedBefore = false;
    /**
     * Shared by startForeground and updateNotification, so each update replaces the foreground
     * notification instead of adding one.
     */
    final int NOTIFICATION_ID = 1;
    Enums.StreamContentType streamType;
    /**
     * Set and cleared by onInfo and polled once a second by the buffering runnable.
     */
    boolean isBuffering = false;
    /**
     * Set in onPrepared and cleared on completion, on error and in stopMediaPlayer; a pause leaves
     * it true.
     */
    public static boolean IsPlaying;
    public static final String BROADCAST_PLAYBACK_STOP = "hu.alrovo stop song";
    public static final String BROADCAST_PLAYBACK_PLAY = "hu.alrovo play song";
    public static final String BROADCAST_PLAYBACK_PAUSE = "hu.alrovo pause song";
    /**
     * Unlike BROADCAST_PLAYBACK_STOP, this action also closes the service through stop(true).
     */
    public static final String BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION = "hu.alrovo stop song from notification";

    // endregion

    // region EVENTS

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            this.onDestroy();
        }

        try {
            // Blocks the calling thread for one second before the extras are read; an interrupt is
            // only logged.
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        // Senders must use these exact keys; a missing extra leaves the field null.
        this.url = intent.getStringExtra(EXTRA_AUDIO_URL);
        this.title = intent.getStringExtra("TITLE");
        this.content = intent.getStringExtra("CONTENT");
        this.streamName = intent.getStringExtra("STREAM_NAME");
        this.streamType = Enums.GetStreamContentTypeEnumFromName(intent.getStringExtra("STREAM_TYPE"));

        // The runnable re-posts itself every 1000 ms, so one post keeps the buffering check
        // running; a chain left by an earlier start is removed first, and onDestroy ends it.
        handlerNotificationSoundPlayer.removeCallbacks(handlerNotificationSoundPlayerRunable);
        handlerNotificationSoundPlayer.postDelayed(handlerNotificationSoundPlayerRunable, 0);
        // Any exception in the steps below is logged and the start still returns START_NOT_STICKY.
        try {
            // to clear the player is stops for an error
            if (mediaPlayer == null)
                initializePlayer();
            else
                mediaPlayer.reset();

            // Applies the stored live volume off the main thread, then writes it back to
            // DataManager.
            new SetVolumeTask().execute(DataManager.Volume_Live);

            // set the media url and prepare the player
            startMediaPlayer(this.url);

            // Shows the start intent's content; updateNotification later swaps in the current
            // artist and title under the same id.
            startForeground(NOTIFICATION_ID, audioServiceNotification.GetNotification(this, title, content, streamName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the system kills the service, it is not recreated until a new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Every player has to come through here, or its callbacks would never reach the UI or the
     * flags.
     */
    private void initializePlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components reach the service through the static
        // interface and broadcasts.
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The end of the stream closes the service, and onDestroy then releases the player and the
        // Wi-Fi lock.
        streamPlayerUIInterface.stopped();

        isBuffering = false;
        IsPlaying = false;
        isPausedBefore = false;

        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();

        IsPlaying = true;

        // set the volume of the audio stream
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, DataManager.Volume_Live, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        streamPlayerUIInterface.played();

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Only buffering start and end are handled; returning false leaves other info unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            streamPlayerUIInterface.bufferStarted();
            isBuffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            streamPlayerUIInterface.bufferEnded();
            isBuffering = false;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        streamPlayerUIInterface.error();
        IsPlaying = false;
        isBuffering = false;
        isPausedBefore = false;

        stopSelf();
        // A false return makes MediaPlayer also call onCompletion; when startMediaPlayer calls
        // this directly, the return value has no effect.
        return false;
    }

    // endregion

    // region CREATE
    @Override
    public void onCreate() {
        super.onCreate();

        // Publishes this instance before anything else, so the static interface works as soon as
        // the service exists.
        audioPlaybackInterface = this;
        this.audioServiceNotification = new AudioPlaybackServiceNotification();

        // add intents to the broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_PLAYBACK_PLAY);
        intentFilter.addAction(BROADCAST_PLAYBACK_STOP);
        intentFilter.addAction(BROADCAST_PLAYBACK_PAUSE);

        intentFilter.addAction(TelephonyManager.EXTRA_STATE_RINGING);
        intentFilter.addAction(TelephonyManager.EXTRA_STATE_OFFHOOK);
        intentFilter.addAction(TelephonyManager.EXTRA_STATE_IDLE);

        intentFilter.addAction(BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION);
        // Registered here and unregistered in onDestroy; the two calls have to stay paired.
        registerReceiver(broadcastReceiver, intentFilter);

        this.audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.lock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "radio.example mix radio lock");
        // Held until onDestroy, so stopping playback without stopping the service keeps the lock.
        this.lock.acquire();

    }

    // endregion

    // region DESTROY
    @Override
    public void onDestroy() {
        // The player is released first, and then the buffering chain is cancelled so that it
        // cannot fire after the service is gone.
        this.stopMediaPlayer();
        handlerNotificationSoundPlayer.removeCallbacks(handlerNotificationSoundPlayerRunable);
        audioPlaybackInterface = null;

        unregisterReceiver(this.broadcastReceiver);

        this.lock.release();

        streamPlayerUIInterface.serviceClosed();

        super.onDestroy();
    }
    // endregion

    // region MEDIAPLAYER METHODS
    private void startMediaPlayer(String url) {
        // Expects a player that is new or was just reset. The outcome arrives in onPrepared or
        // onError; a source the player refuses is reported through onError at once.
        try {
            // A player that is not idle throws IllegalStateException here, which the catch below
            // turns into an error report.
            this.mediaPlayer.setDataSource(url);
            this.mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // Runs the same cleanup and stopSelf as a real player error.
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Stop and release are attempted together, and the released player is dropped. An exception,
     * for instance stop on an unprepared player, is logged and the flags are still cleared.
     */
    private void stopMediaPlayer() {
        try {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isBuffering = false;
        IsPlaying = false;
        isPausedBefore = false;
    }



    // endregion

    // region INTERFACE METHODS
    public void play() {

    }

    public void pause() {

    }

    /**
     * With false, only playback stops and the player is released, so the next PLAY builds a new
     * player; with true, the UI is told and the service stops.
     */
    public void stop(boolean shutdown) {

        // Because a pause keeps IsPlaying true, a paused player is released here too.
        if (IsPlaying)
            this.stopMediaPlayer();

        if (shutdown) {
            streamPlayerUIInterface.serviceClosed();
            stopSelf();
        }
    }

    public void changeVolume(int value) {
        // Runs asynchronously; DataManager receives the new value only after the system volume has
        // been set.
        new SetVolumeTask().execute(value);
    }

    /**
     * Fades out by lowering the music volume one step every 150 ms from the live volume, then
     * stops playback and the service at zero. Example: with Volume_Live 5 it sets 4, 3, 2 and 1
     * over 600 ms and stops on the fifth step. From 51 or more, the 50 steps end at 1 and playback
     * continues.
     */
    public void stopWithVolumeDown() {
        if (IsPlaying) {
            int count = 50;
            int volume = DataManager.Volume_Live;
            for (int index = 0; index < count; index++) {
                volume--;

                try {
                    if (volume > 0) {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        Thread.sleep(150, 0);
                    } else {
                        isBuffering = false;
                        stopMediaPlayer();
                        stopSelf();
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop and leaves playback running at the lowered
                    // volume.
                    index = count;
                }

            }
        }
    }

    public void updateNotification(final Context context) {
        // Uses the current stream metadata rather than the content text that came with the start
        // intent.
        String currentArtistAndTitle = StreamManager.MainRadioStreamMetaData.ArtistAndTitle;

        Notification notification = this.audioServiceNotification.GetNotification(this, title, currentArtistAndTitle, streamName);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Runnable handlerNotificationSoundPlayerRunable = new Runnable() {
        @Override
        public void run() {
            // plays the buffering sound every second while the stream is buffering
            if (isBuffering) {
                // When the sound is disabled, nothing plays, but the chain keeps re-posting
                // itself.
                if (DataManager.EnableBufferingSound)
                    try {
                        AssetFileDescriptor afd = getAssets().openFd("notification/buffering.mp3");
                        MediaPlayer mp = new MediaPlayer();

                        // A gain of a quarter: the music stream is already at the live volume.
                        mp.setVolume(0.25f, 0.25f);

                        // The asset is stored inside the APK, so it is read through the descriptor
                        // with its offset and length.
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        // each sound has its own player, released when the sound ends
                        mp.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        // Prepares synchronously on the handler's thread, which works for a short
                        // local asset.
                        mp.prepare();
                        mp.start();
                    } catch (Exception e) {
                    }
            }
            // Re-posting at the end keeps the one-second cycle; onStartCommand and onDestroy
            // remove the pending post.
            handlerNotificationSoundPlayer.postDelayed(this, 1000);
        }
    };
    // endregion

    // region BROADCAST RECEIVER

    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION)) {
                stop(true);
            } else if (action.equals(BROADCAST_PLAYBACK_STOP)) {
                stop(false);
            } else if (action.equals(BROADCAST_PLAYBACK_PAUSE)) {

                if (IsPlaying) {
                    // IsPlaying stays true, so STOP still releases the paused player.
                    mediaPlayer.pause();
                    isPausedBefore = true;
                }
            } else if (action.equals(BROADCAST_PLAYBACK_PLAY)) {

                // A paused stream resumes; when nothing is playing, the last URL is prepared
                // again, on a new player if the last one was released.
                if (IsPlaying) {
                    // A PLAY while the stream is actually playing does nothing.
                    if (isPausedBefore) {
                        mediaPlayer.start();
                        isPausedBefore = false;
                    }
                } else {
                    if (mediaPlayer == null)
                        initializePlayer();
                    startMediaPlayer(url);
                }
            }
        }
    };
    // endregion

    // region ASYNC TASKS
    private class SetVolumeTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * Stored so that onPostExecute, which runs on the main thread, can persist the same value.
         */
        int volume;

        @Override
        protected Void doInBackground(Integer... values) {
            this.volume = values[0];
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Both the live value and the saved setting change only after the system volume has
            // been set.
            DataManager.Volume_Live = volume;
            DataManager.SaveVolumeForLive(getApplicationContext(), volume);
        }
    }
    // endregion
}
