/*
 * Shows one streamed mix as a list row with its DJ image, title, seek bar, elapsed time, listen
 * countdown and play/stop button, and drives MixAudioPlaybackService through intents and
 * broadcasts. Rows coordinate through the static StreamManager.SelectedMusicKillersPlayerId, which
 * holds the playing row's id, or -1 when no row plays. The service's broadcasts reach every row's
 * receiver, so most branches first check that this row is the active one. A 500 ms handler loop
 * asks the service for the active row's position and resets other rows to a play button. Detaching
 * the view ends the loop, dismisses the dialogs and unregisters the receiver.
 */
package hu.alrovo.component;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.R;
import hu.alrovo.data.StreamManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Thumb;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.MixAudioPlaybackService;
import hu.alrovo.util.CountdownTimer;
import hu.alrovo.util.TimeHelper;

public class ComponentMixPlayer extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    SmartImageView ivDJImage;
    TextView tvMixTitle;
    TextView tvMixTitleAlt;
    TextView tvListenCounter;
    TextView tvCurrentPlayTime;
    TextView tvListen;
    ImageView ivPlay;
    SeekBar sbSeeker;
    String MixStyle;
    /**
     * Written by CountingTimerTask: true while CountdownTimer still returns text for TimeStamp,
     * false once it returns null.
     */
    public boolean Playable = false;
    /**
     * Counted down by one on each timer-tick broadcast and handed to CountdownTimer to build the
     * listen counter text.
     */
    public int TimeStamp;
    Context applicationContext = null;
    Context activityContext = null;
    /**
     * True from touch start to release on the active row's seek bar; while set, the poll sends no
     * position request, so a reply can't move the thumb under the finger.
     */
    private boolean IsSeeking = false;
    /**
     * Set only when the service reports that playback started for this row, and cleared by
     * updateToDefault; it gates the position polling.
     */
    private boolean enabledThisToGetPositionAndSeek = false;
    ProgressDialog buffering;
    ProgressDialog startMix;
    private final int id;
    private String MixURL;
    /**
     * The last total duration from the service; onStopTrackingTouch needs it to turn a seek bar
     * percentage back into a position, and it is 0 until the first position broadcast.
     */
    int mixTotalDuration = 0;
    /**
     * With both at 1 the label refreshes on every other tick: tick one finds 1 == 1, resets to 0
     * and builds text; tick two finds 0 != 1, increments to 1 and returns "".
     */
    int refreshSec = 1;
    int refreshSecInterval = 1;
    /**
     * Action for the receiver's countdown branch; each broadcast with it starts one
     * CountingTimerTask.
     */
    public static final String BROADCAST_TIMER_TICK = "hu.alrovo broadcast timer tick";

    /**
     * initializeView has to run first, because every later step uses the views it looks up;
     * initializeService then registers the receiver on the activity context.
     */
    public ComponentMixPlayer(int id, Context applicationContext, Context ActivityContext, String mixURL,
            String imageURL, String title, String djName, Integer timeStamp, String mixStyle, Dj stylez_XML_DJ) {
        super(applicationContext);
        this.id = id;
        this.MixURL = mixURL;
        this.TimeStamp = timeStamp;
        this.MixStyle = mixStyle;
        this.Title = title;
        this.applicationContext = applicationContext;
        this.activityContext = ActivityContext;
        initializeView();
        initializeService();

        boolean isMixURLSet = false;
        // The first NEW_MIX thumbnail wins; if iterating throws, for example because stylez_XML_DJ
        // or its thumbs is null, the mix image URL is used instead.
        try {
            for (Thumb tmp : stylez_XML_DJ.thumbs) {

                if (!isMixURLSet && tmp.type == Enums.StylezXMLThumbType.NEW_MIX) {
                    ivDJImage.setImageUrl(tmp.value);
                    isMixURLSet = true;
                }
            }
        } catch (Exception e) {
            ivDJImage.setImageUrl(imageURL);
        }

        // The mix page's image stands in only when the DJ has no new-mix thumbnail.
        if (!isMixURLSet) {
            ivDJImage.setImageUrl(imageURL);
        }
        tvMixTitle.setText(title);
        tvMixTitleAlt.setText(djName + " - " + mixStyle);

        ivPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no row playing, any leftover stream is stopped before this row starts.
                if (StreamManager.SelectedMusicKillersPlayerId == -1) {
                    closeAllStream();
                    playStream();
                } else {
                    // A tap on one row while a different row plays does nothing; only the playing
                    // row can stop itself.
                    if (isThisActive()) {

                        closeAllStream();
                        updateToDefault();

                    }
                }

            }
        });

        // Initialize dialogs
        buffering = new ProgressDialog(ActivityContext);
        // Cancelling either dialog sends the same stop broadcast as the notification's stop
        // action, so backing out of buffering also stops playback.
        buffering.setCancelable(true);
        buffering.setIndeterminate(true);
        buffering.setMessage(this.applicationContext.getString(R.string.buffering));
        buffering.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                ComponentMixPlayer.this.applicationContext.sendBroadcast(new Intent(
                        MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
            }
        });
        startMix = new ProgressDialog(ActivityContext);
        startMix.setCancelable(true);
        startMix.setIndeterminate(true);
        startMix.setMessage(this.applicationContext.getString(R.string.startingMixPleaseWait));
        startMix.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                ComponentMixPlayer.this.applicationContext.sendBroadcast(new Intent(
                        MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
            }
        });

        // handlerButtonMaker is a field initializer, so it already exists when the constructor
        // body runs; a Handler built this way posts to the looper of the thread that built the
        // view.
        handlerButtonMaker.postDelayed(handlerButtonMakerRunable, 0);

        tvCurrentPlayTime.setText("(00:00)");
    }

    private Handler handlerButtonMaker = new Handler();
    private Runnable handlerButtonMakerRunable = new Runnable() {
        public void run() {

            // Inactive rows are forced back to the play icon on every pass, which resyncs a row
            // after another row takes over the shared selected id.
            if (isThisActive()) {
                if (enabledThisToGetPositionAndSeek && !IsSeeking) {
                    applicationContext.sendBroadcast(new Intent(
                            MixAudioPlaybackService.BROADCAST_GET_SONG_POSITION_AND_DURATION));
                }
            } else {
                makePlayButton();

            }
            // Reposts itself, so the poll repeats every 500 ms until onDetachedFromWindow.
            handlerButtonMaker.postDelayed(this, 500);
        }
    };
    private String Title;

    private boolean isThisActive() {
        return StreamManager.SelectedMusicKillersPlayerId == this.id;
    }

    BroadcastReceiver onBroadcast;

    /**
     * startMix stays up until the service broadcasts BROADCAST_PLAYBACK_RADIO_PLAYED and this row
     * is still the active one.
     */
    private void playStream() {

        startMix.show();
        sbSeeker.setProgress(0);

        // The id is recorded before the service starts, so the first broadcasts already see this
        // row as active.
        StreamManager.SelectedMusicKillersPlayerId = this.id;
        // The intent is kept in StreamManager so closeAllStream can later stop the service with
        // it.
        StreamManager.MixAudioPlaybackService = new Intent(applicationContext, MixAudioPlaybackService.class);

        // Extra for loading!
        StreamManager.MixAudioPlaybackService.putExtra("mix audio url", this.MixURL);

        StreamManager.MixAudioPlaybackService.putExtra("TITLE",
                applicationContext.getString(R.string.MusicKillersMix));
        StreamManager.MixAudioPlaybackService.putExtra("CONTENT", this.Title);
        StreamManager.MixAudioPlaybackService.putExtra("STREAM_NAME",
                applicationContext.getString(R.string.MusicKillersMix));
        StreamManager.MixAudioPlaybackService.putExtra("STREAM_TYPE", "audio/mpeg");
        StreamManager.MixAudioPlaybackService.putExtra("MIX", true);

        applicationContext.startService(StreamManager.MixAudioPlaybackService);

        // The stop icon appears at once, before the service confirms; an error or end broadcast
        // turns it back through updateToDefault.
        makeStopButton();

    }

    private void initializeService() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_START);
        filter.addAction(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_END);
        filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_RADIO_PLAYED);
        filter.addAction(MixAudioPlaybackService.BROADCAST_SET_SONG_POSITION_AND_DURATION);
        filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_MIX_END);
        filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_ERROR);
        filter.addAction(MixAudioPlaybackService.BROADCAST_SERVICE_CLOSED);
        filter.addAction(BROADCAST_TIMER_TICK);

        onBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // These reset branches don't check the active row, so every registered row resets
                // and the shared selected id returns to -1.
                if (intent.getAction().equals(MixAudioPlaybackService.BROADCAST_SERVICE_CLOSED)) {
                    updateToDefault();
                    hideDialogs();
                } else if (intent.getAction().equals(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_END)) {

                    if (buffering.isShowing()) {
                        buffering.hide();
                    }

                } else if (intent.getAction().equals(MixAudioPlaybackService.BROADCAST_PLAYBACK_RADIO_PLAYED)) {
                    if (isThisActive()) {

                        if (startMix.isShowing()) {
                            startMix.hide();
                        }

                        // From here the poll loop starts asking the service for position and
                        // duration.
                        enabledThisToGetPositionAndSeek = true;
                        makeStopButton();
                        hideDialogs();

                    }
                } else if (intent.getAction().equals(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_START)) {

                    if (isThisActive()) {

                        if (!buffering.isShowing()) {
                            buffering.show();
                        }
                    }

                } else if (intent.getAction().equals(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_END)) {

                    if (isThisActive()) {

                        if (buffering.isShowing()) {
                            buffering.hide();
                        }

                    }

                } else if (intent.getAction().equals(MixAudioPlaybackService.BROADCAST_SET_SONG_POSITION_AND_DURATION)) {

                    // Both values are read as ints and widened to long before formatting.
                    if (IsSeeking || isThisActive()) {
                        long currentDuration = intent.getExtras().getInt("currentDuration");
                        long totalDuration = intent.getExtras().getInt("totalDuration");
                        mixTotalDuration = (int) totalDuration;
                        setCurrentPlayTime(currentDuration, totalDuration);
                    }

                } else if (intent.getAction().equals(MixAudioPlaybackService.BROADCAST_PLAYBACK_MIX_END)) {
                    updateToDefault();
                    hideDialogs();
                }

                else if (intent.getAction().equals(MixAudioPlaybackService.BROADCAST_PLAYBACK_ERROR)) {
                    updateToDefault();
                    hideDialogs();
                }

                else if (intent.getAction().equals(BROADCAST_TIMER_TICK)) {

                    // Each tick runs a fresh task, because an AsyncTask can be executed only once.
                    new CountingTimerTask().execute();

                }

            }

            // Moves the thumb by percentage: with a getProgressPercentage of 25, for instance, the
            // bar shows 25 of 100.
            private void setCurrentPlayTime(long currentDuration, long totalDuration) {
                int progress = TimeHelper.getProgressPercentage(currentDuration, totalDuration);

                // updateToDefault sets the max to 0, so the first position after a restart brings
                // the 0–100 scale back.
                if (sbSeeker.getMax() != 100) {
                    sbSeeker.setMax(100);
                }
                sbSeeker.setProgress(progress);

                // Displaying time completed playing
                tvCurrentPlayTime.setText(TimeHelper.milliSecondsToTimer(currentDuration));
            }

        };
        activityContext.registerReceiver(onBroadcast, filter);

    }

    private void initializeView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) this.applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comp_mix_player, this, true);

        // Get the UI components and set fonts
        ivDJImage = (SmartImageView) findViewById(R.id.ivDJImage);
        tvMixTitle = (TextView) findViewById(R.id.tvPlaylistTitle);
        tvMixTitleAlt = (TextView) findViewById(R.id.tvMixTitleAlt);
        tvListenCounter = (TextView) findViewById(R.id.tvListenCounter);
        tvCurrentPlayTime = (TextView) findViewById(R.id.tvCurrentPlayTime);
        tvListen = (TextView) findViewById(R.id.tvListen);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        sbSeeker = (SeekBar) findViewById(R.id.sbSeeker);

        Typeface typeFace = Typeface
                .createFromAsset(applicationContext.getAssets(), "fonts/myriadpro-regular.otf");
        tvMixTitle.setTypeface(typeFace);
        tvMixTitleAlt.setTypeface(typeFace);
        tvListenCounter.setTypeface(typeFace);
        tvCurrentPlayTime.setTypeface(typeFace);
        tvListen.setTypeface(typeFace);

        sbSeeker.setOnSeekBarChangeListener(this);
    }

    /**
     * hide keeps both dialogs for reuse; only onDetachedFromWindow dismisses them.
     */
    private void hideDialogs() {
        if (buffering.isShowing()) {
            buffering.hide();
        }

        if (startMix.isShowing()) {
            startMix.hide();
        }
    }

    /**
     * Stops the radio and mix players alike, fading each one down when its static interface
     * exists, before the services themselves are stopped.
     */
    private void closeAllStream() {
        MixAudioPlaybackService.IsEnableSeeking = true;
        if (AudioPlaybackService.audioPlaybackInterface != null) {
            AudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
        }

        if (MixAudioPlaybackService.audioPlaybackInterface != null) {
            MixAudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
        }

        // Exceptions from stopService are swallowed, so the second stop still runs if the first
        // throws.
        try {
            applicationContext.stopService(StreamManager.MixAudioPlaybackService);
        } catch (Exception e) {
        }

        try {
            applicationContext.stopService(StreamManager.AudioPlaybackService);
        } catch (Exception e) {
        }
    }

    private void makePlayButton() {
        ivPlay.setImageDrawable(applicationContext.getResources().getDrawable(R.drawable.mixer_button_play_active));
    }

    private void makeStopButton() {
        ivPlay.setImageDrawable(applicationContext.getResources().getDrawable(R.drawable.mixer_button_stop_active));
    }

    /**
     * Frees the shared slot so any row can start playing, and returns this row to its idle look.
     */
    private void updateToDefault() {
        StreamManager.SelectedMusicKillersPlayerId = -1;
        enabledThisToGetPositionAndSeek = false;
        hideDialogs();
        // A max of 0 collapses the seek bar until setCurrentPlayTime restores the 0–100 range.
        sbSeeker.setMax(0);
        tvCurrentPlayTime.setText("(00:00)");
        makePlayButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The row leaves with its screen: the poll loop ends and the dialogs' windows are released.
        handlerButtonMaker.removeCallbacks(handlerButtonMakerRunable);
        buffering.dismiss();
        startMix.dismiss();

        if (onBroadcast != null) {
            activityContext.unregisterReceiver(onBroadcast);
        }
    }

    /**
     * Dragging sends nothing; the seek goes out once, when the touch is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seek gestures on rows that aren't playing are ignored, so IsSeeking never blocks polling
        // for them.
        if (!isThisActive()) {
            return;
        }

        IsSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (!isThisActive()) {
            return;
        }

        // Turns the 0–100 seek bar position back into a position within mixTotalDuration for the
        // service's seek broadcast.
        int currentPosition = TimeHelper.progressToTimer(seekBar.getProgress(), mixTotalDuration);

        // forward or backward to certain seconds
        Intent intent = new Intent(MixAudioPlaybackService.BROADCAST_SET_SEEK_SONG_POSITION);
        intent.putExtra("seekPosition", currentPosition);
        applicationContext.sendBroadcast(intent);

        // Cleared after the broadcast, so the next poll pass asks for the position again.
        IsSeeking = false;

    }

    /**
     * Recomputes the listen countdown: doInBackground updates TimeStamp, refreshSec and Playable,
     * and onPostExecute writes any non-empty result to the counter label.
     */
    private class CountingTimerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            ComponentMixPlayer.this.TimeStamp--;

            if (refreshSec == refreshSecInterval) {
                refreshSec = 0;
                String SRetour = CountdownTimer.CountdownTimer(applicationContext,
                        ComponentMixPlayer.this.TimeStamp);
                // A null from CountdownTimer means the listen window is over; the row gets the
                // no-more-time text and Playable goes false.
                if (SRetour == null) {
                    Playable = false;
                    SRetour = applicationContext.getResources().getString(R.string.mixNoMoreTime);
                } else {

                    Playable = true;
                }
                return SRetour;

            } else {
                ComponentMixPlayer.this.refreshSec++;
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result marks a skipped tick, which keeps the previous label.
            if (!result.equals("")) {
                ComponentMixPlayer.this.tvListenCounter.setText(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
