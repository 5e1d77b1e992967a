/*
 * Plays one of four style-specific radio streams through MixAudioPlaybackService and hosts four
 * tab sub-activities behind a ViewFlipper: page 0 is the player, page 1 the tab content. onCreate
 * builds the views, tabs and a broadcast receiver, then calls setSelectedStyle, which filters the
 * stream list by style, picks a bitrate and lets playStream restart the service. The service
 * reports back through the static streamPlayerUIInterface: played() arms a short timer whose
 * second tick calls radioStarted. radioStarted hides the progress dialogs and starts polling
 * stream metadata every ten seconds to show the current DJ. State is shared through static fields
 * of StreamManager and MixAudioPlaybackService.
 */
package hu.alrovo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.component.VolumeKnob;
import hu.alrovo.data.DataManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.interfaces.StreamPlayerUIInterface;
import hu.alrovo.object.Enums;
import hu.alrovo.object.Enums.StreamStyle;
import hu.alrovo.object.Enums.StylezXMLImageType;
import hu.alrovo.object.Enums.StylezXMLPhoneType;
import hu.alrovo.object.StreamMetaData;
import hu.alrovo.object.streams.MusicKillersStreamSource;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Image;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.HeadphonePlugReceiver;
import hu.alrovo.service.IcyStreamMeta;
import hu.alrovo.service.MixAudioPlaybackService;
import hu.alrovo.service.NetworkConnectivity;
import hu.alrovo.util.AnimationHelper;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.IntentOpener;
import hu.alrovo.util.SDKUtil;
import hu.alrovo.util.ScreenUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicKillersActivity extends TabActivity implements StreamPlayerUIInterface {

	/**
	 * Action handled by this screen's receiver in initializeService: it flips back to the player
	 * page, as the back-to-mix button does.
	 */
	public static final String BROADCAST_ON_GLOBAL_BACK_ACTION = "hu.alrovo on global back action";

	private RelativeLayout rlBottomBackBar, loadingLayer;
	private ImageView  ivFacebook, ivSoundCloud,
			ivGalleryViewChanger, ivBackToMainActivity, ivBackToMix,
			ivInformation, ivSettings, ivMKNonStop, ivTitle, ivMixPlay,
			ivMixStop, ivMixVolume, ivSwitchClubHouse, ivSwitchTechHouse,
			ivSwitchRNB, ivSwitchNuDisco, ivBringUs, ivContact;
	private SmartImageView ivDJImage;

	private LinearLayout llMainContent, rlStreamSelectorContainer;

	private ProgressBar pbLoadingMainContent;
	private TextView tvMixDJ, tvMixArtist, tvMixTitle, tvMixDate;
	private ViewFlipper flipper;
	private boolean galleryList = false;
	private RelativeLayout llSettings;

	/**
	 * Sources of the current style, in the order of StreamManager.MusicKillersRadioStreams;
	 * rebuilt by setAvailableStreams on each style change.
	 */
	private List<MusicKillersStreamSource> availableSourcesForSelectedStyle;
	private ProgressDialog bufferingDialog;
	private ProgressDialog dialogChangeMixStyle;
	private ProgressDialog dialogStartRadio;
	/**
	 * True from the start of playStream(true) until radioStarted. While it is set, a
	 * BROADCAST_SERVICE_CLOSED leaves the starting dialog on screen.
	 */
	private boolean keepDialogAfterRadioStarted;
	private BottomMenuHelper bottomMenu;
	private ScreenUtil screenUtil;
	private VolumeKnob volumeKnob;
	private BroadcastReceiver onBroadcast;
	/**
	 * Together with StreamManager.SelectedMusicKillersPlayerId == -1, this gates metadata polling
	 * in startGetMetaData and the UI update in each poll. The stop button sets it to false.
	 */
	private boolean isMainStreamUsed;
	private Timer metaDataTimer;
	private TimerTask metaDataTimerTask;
	private HeadphonePlugReceiver headphonePlugReceiver;

	/**
	 * Only playerTimerRate is read in the shown code, as the tick period of startPlayerTimer.
	 */
	private int playerTimerTreshold, playerTimerRate;
	/**
	 * Set by the first player timer tick, so radioStarted runs on the second tick, about one rate
	 * period after played().
	 */
	private boolean playerTimerStarted;
	private Timer playerTimer;
	private TimerTask playerTimerTask;
	private boolean isSettingsVisible;
	/**
	 * One of the four styles that setSelectedStyle handles; the button images and text shadows
	 * depend on it.
	 */
	private Enums.StreamStyle selectedStyle;
	private Typeface myriadpro;
	/**
	 * Readable style name placed before the bitrate in the notification content built by
	 * playStream.
	 */
	private String selectedStyleWithText;

	private ProgressDialog dialogBackToMainPage;

	/**
	 * Style for which metadata polling was last started; playStream restarts polling only when
	 * selectedStyle differs from it.
	 */
	private Enums.StreamStyle metaDataForStyle;

	private List<Image> djsImages;

	/**
	 * Set by a bitrate tap just before setStreamsForSelectedStyle, so the saved bitrate does not
	 * overwrite the user's choice; that method resets it to false.
	 */
	private boolean userSelectedStreamSource;

	/**
	 * Passed in by the starting intent and handed back unchanged to MainActivity in
	 * startBackToMainActivityIntent.
	 */
	private boolean PlayedOnlineStreamInMainActivitiy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The headset receiver is registered before the early-exit check below, so the
		// unregisterReceiver at the end of onDestroy has a registration to remove even when this
		// screen finishes at once.
		super.onCreate(savedInstanceState);

		headphonePlugReceiver = new HeadphonePlugReceiver();
		registerReceiver(headphonePlugReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		this.getWindow().getAttributes().windowAnimations = R.style.Fade;

		// With no styles loaded there is no DJ data for the metadata display, so the screen
		// returns to MainActivity and finishes before any layout is built.
		if (StylezManager.Stylez == null) {
			startBackToMainActivityIntent();
			finish();
			return;
		}
		// screenUtil and bottomMenu must exist before setViews, which binds bottomMenu and sizes
		// text from screenUtil.
		initializeObjects();

		setContentView(R.layout.activity_music_killers);

		// 500 ms ticks mean radioStarted follows played() after roughly half a second.
		playerTimerTreshold = 5000;
		playerTimerRate = 500;
		playerTimerStarted = false;

		volumeKnob = new VolumeKnob();

		Intent intent = getIntent();

		// The "Style" extra is required; setSelectedStyle switches on it below.
		selectedStyle = (StreamStyle) intent.getExtras().get("Style");
		PlayedOnlineStreamInMainActivitiy = intent.getExtras().getBoolean(
				"PlayedOnlineStreamInMainActivitiy");

		// Order matters: setViews creates the dialogs and views that setTabs, initializeService
		// and setSelectedStyle use. The receiver is registered before playback starts, so
		// buffering and closing broadcasts are caught.
		setViews();
		setFontTypeFace();
		setTabs();

		initializeService();

		rlBottomBackBar.setVisibility(View.GONE);

		// keepDialog true shows the "starting" dialog, not the "changing style" one.
		setSelectedStyle(this.selectedStyle, true);

		flipper.setDisplayedChild(0);

		// The service reaches played() through this static field; onDestroy clears it again.
		MixAudioPlaybackService.streamPlayerUIInterface = this;
	}

	private void initializeObjects() {
		screenUtil = new ScreenUtil(this);
		bottomMenu = new BottomMenuHelper();
	}

	/**
	 * The service's buffering, closing, error and native-stop events come in as broadcasts. The
	 * matching interface callbacks at the end of this class are empty.
	 */
	private void initializeService() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_START);
		filter.addAction(MixAudioPlaybackService.MEDIA_INFO_BUFFERING_END);
		filter.addAction(MixAudioPlaybackService.BROADCAST_SERVICE_CLOSED);
		filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_RADIO_PLAYED);
		filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_ERROR);
		filter.addAction(BROADCAST_ON_GLOBAL_BACK_ACTION);
		filter.addAction(MixAudioPlaybackService.BROADCAST_PLAYBACK_NATIVE_PLAYER_STOP);

		onBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				if (intent.getAction().equals(
						MixAudioPlaybackService.BROADCAST_SERVICE_CLOSED)) {
					// A closed service always resets the buttons. The dialogs stay up while a new
					// stream is starting, because playStream stops the previous services first.
					makeStopButton();
					if (keepDialogAfterRadioStarted != true)
						hideDialogs();

				} else if (intent.getAction().equals(
						MixAudioPlaybackService.MEDIA_INFO_BUFFERING_START)) {
					// The buffering dialog is cancellable; cancelling it broadcasts a stop to the
					// service (see setViews). Any exception from show or dismiss is ignored.
					try {
						bufferingDialog.show();
					} catch (Exception e) {

					}
				} else if (intent.getAction().equals(
						MixAudioPlaybackService.MEDIA_INFO_BUFFERING_END)) {
					try {
						if (bufferingDialog.isShowing())
							bufferingDialog.dismiss();
					} catch (Exception e) {

					}
				} else if (intent.getAction().equals(
						MixAudioPlaybackService.BROADCAST_PLAYBACK_ERROR)) {
					makeStopButton();
					hideDialogs();
				} else if (intent.getAction().equals(
						BROADCAST_ON_GLOBAL_BACK_ACTION)) {
					// Same effect as the back-to-mix button: player page shown, tab backgrounds
					// reset.
					backToMix(getTabHost());
				} else if (intent.getAction().equals(
						MixAudioPlaybackService.BROADCAST_PLAYBACK_NATIVE_PLAYER_STOP)) {
					
					makeStopButton();
					hideDialogs();
				}
			}
		};

		registerReceiver(onBroadcast, filter);
	}

	/**
	 * play true restarts playback of StreamManager.SelectedMusicKillersStream. keepDialog picks
	 * the "starting" dialog (true) or the "changing style" dialog (false). play false stops the
	 * mix service. Both paths end by restarting metadata polling only when the style has changed
	 * since the last start.
	 */
	void playStream(boolean play, boolean keepDialog) {
		if (play) {
			if (!NetworkConnectivity
					.isConnected(getApplicationContext())) {

				// Without a network only the dialog is shown. Nothing is stopped, but the metadata
				// check at the end still runs.
				DialogHelper
						.NeedNetworkConnection(this.getApplicationContext(),
								MusicKillersActivity.this,
								MusicKillersActivity.this, false);

			} else {
				hideDialogs();
				// Keeps the new progress dialog up through the closing broadcasts that the service
				// stops below can cause; radioStarted resets it.
				keepDialogAfterRadioStarted = true;
				if (keepDialog)
					dialogStartRadio.show();
				else
					dialogChangeMixStyle.show();

				pbLoadingMainContent.setVisibility(View.VISIBLE);
				isMainStreamUsed = true;
				hideMainContent();
				// Clearing the stored metadata makes the next poll update the display even if the
				// stream sends the same metadata as before.
				StreamManager.SelectedMusicKillersStreamMetaData = null;

				// Both services are faded down and then stopped, so only the newly built mix
				// service plays afterwards.
				if (AudioPlaybackService.audioPlaybackInterface != null)
					AudioPlaybackService.audioPlaybackInterface
							.stopWithVolumeDown();

				if (MixAudioPlaybackService.audioPlaybackInterface != null)
					MixAudioPlaybackService.audioPlaybackInterface
							.stopWithVolumeDown();

				try {
					MusicKillersActivity.this.getApplicationContext()
							.stopService(
									StreamManager.MixAudioPlaybackService);
				} catch (Exception e) {

				}
				try {
					MusicKillersActivity.this.getApplicationContext()
							.stopService(StreamManager.AudioPlaybackService);
				} catch (Exception e) {

				}

				// Connectivity is checked again after the stop sequence; if it dropped meanwhile,
				// the stop button is shown and no service is started.
				if (!NetworkConnectivity
						.isConnected(getApplicationContext())) {

					DialogHelper
							.NeedNetworkConnection(this.getApplicationContext(),
									MusicKillersActivity.this,
									MusicKillersActivity.this, false);
					makeStopButton();
				} else {
					// The play button turns active before audio begins; the dialog stays until
					// played() and radioStarted.
					makePlayButton();
					volumeKnob.initializeVolumeButton(
							getApplicationContext(), ivMixVolume, selectedStyle);
					// A new Intent is stored in StreamManager so a later playStream can stop this
					// exact service. Example content: style "Tech House" and bitrate "128" give
					// "Tech House 128 " followed by the kbps string.
					StreamManager.MixAudioPlaybackService = new Intent(
							MusicKillersActivity.this.getApplicationContext(),
							MixAudioPlaybackService.class);
					StreamManager.MixAudioPlaybackService.putExtra(
							MixAudioPlaybackService.EXTRA_AUDIO_URL, StreamManager.SelectedMusicKillersStream.value);
					StreamManager.MixAudioPlaybackService.putExtra("TITLE",
							getString(R.string.musicKillersNonStop));
					StreamManager.MixAudioPlaybackService
							.putExtra("CONTENT",
									this.selectedStyleWithText
											+ " "
											+ StreamManager.SelectedMusicKillersStream.bitrate
											+ " " + getString(R.string.kbps));
					StreamManager.MixAudioPlaybackService.putExtra(
							"STREAM_NAME", "STREAM_NAME");
					StreamManager.MixAudioPlaybackService
							.putExtra(
									"STREAM_TYPE",
									StreamManager.SelectedMusicKillersStream.contentType);

					getApplicationContext().startService(
							StreamManager.MixAudioPlaybackService);

				}
			}
		} else {
			makeStopButton();
			getApplicationContext().stopService(
					StreamManager.MixAudioPlaybackService);
			// The stop button handler sets this flag to false right after this call returns.
			isMainStreamUsed = true;
		}
		// Polling is started once, then again only when the style changes. Replaying the same
		// style keeps the existing timer.
		if (this.metaDataForStyle == null) {
			this.metaDataForStyle = this.selectedStyle;
			startGetMetaData();
		} else if (!selectedStyle.equals(metaDataForStyle)) {
			this.metaDataForStyle = this.selectedStyle;
			startGetMetaData();
		}
	}

	/**
	 * Resets the player id to -1 and turns off seeking before the switch, so metadata polling
	 * treats the main stream as active. Each handled style highlights its switch button, sets its
	 * display name, rebuilds the sources, chooses a bitrate and restarts playback. Any other style
	 * value only performs the two resets.
	 */
	private void setSelectedStyle(StreamStyle style, boolean keepDialog) {

		StreamManager.SelectedMusicKillersPlayerId = -1;
		MixAudioPlaybackService.IsEnableSeeking = false;
		switch (style) {
		case CLUB_HOUSE:
			setAllSwitchButtonToDefaut();
			ivSwitchClubHouse.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_club_house_button_active));
			this.selectedStyle = style;
			this.selectedStyleWithText = "Club House";
			setAvailableStreams(style);
			setStreamsForSelectedStyle();
			playStream(true, keepDialog);

			break;
		case NU_DISCO:
			setAllSwitchButtonToDefaut();
			ivSwitchNuDisco.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_nu_disco_button_active));
			this.selectedStyle = style;
			this.selectedStyleWithText = "Nu Disco";
			setAvailableStreams(style);
			setStreamsForSelectedStyle();
			playStream(true, keepDialog);

			break;
		case RNB:
			setAllSwitchButtonToDefaut();
			ivSwitchRNB.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_rnb_button_active));
			this.selectedStyle = style;
			this.selectedStyleWithText = "R.N.B";
			setAvailableStreams(style);
			setStreamsForSelectedStyle();
			playStream(true, keepDialog);
			break;
		case TECH_HOUSE:
			setAllSwitchButtonToDefaut();
			ivSwitchTechHouse.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_tech_house_button_active));
			this.selectedStyle = style;
			this.selectedStyleWithText = "Tech House";
			setAvailableStreams(style);
			setStreamsForSelectedStyle();
			playStream(true, keepDialog);
			break;
		default:
			break;

		}

	}

	/**
	 * Chooses the stream for the current style, saves its bitrate for that style and rebuilds the
	 * bitrate row. Without a user tap, the saved bitrate is matched against the sources; with
	 * duplicate bitrates the last match wins. If nothing matches, the last source in the list is
	 * used. Example: saved "320", sources "64","128" gives "128".
	 */
	private void setStreamsForSelectedStyle() {

		if (userSelectedStreamSource != true) {
			String bitrate = DataManager.LoadSelectedStreamForSelectedStyle(
					getApplicationContext(), selectedStyle);
			StreamManager.SelectedMusicKillersStream = null;
			for (final MusicKillersStreamSource source : this.availableSourcesForSelectedStyle) {

				if (source.bitrate.equals(bitrate)) {
					StreamManager.SelectedMusicKillersStream = source;
				}
			}
		}
		if (StreamManager.SelectedMusicKillersStream == null && this.availableSourcesForSelectedStyle.size() > 0) {
			StreamManager.SelectedMusicKillersStream = this.availableSourcesForSelectedStyle
					.get(this.availableSourcesForSelectedStyle.size() - 1);
		}
		
		// The chosen bitrate is saved on every call, so a tapped bitrate becomes the default for
		// this style the next time.
		DataManager.SaveSelectedStreamForSelectedStyle(getApplicationContext(),
				selectedStyle, StreamManager.SelectedMusicKillersStream.bitrate);
		rlStreamSelectorContainer.removeAllViews();
		for (final MusicKillersStreamSource source : this.availableSourcesForSelectedStyle) {

			final TextView tv = new TextView(MusicKillersActivity.this);

			// The selected bitrate is black, larger and shadowed in the style colour: 26 vs 24 on
			// displays at least 1024 pixels wide, otherwise 16 vs 14.
			if (source.bitrate
					.equals(StreamManager.SelectedMusicKillersStream.bitrate)) {

				tv.setTextColor(getResources().getColor(R.color.black));
				if (screenUtil.DisplayWidth >= 1024)
					tv.setTextSize(26);
				else
					tv.setTextSize(16);
				setTextShadow(tv);
			} else {
				tv.setTextColor(getResources().getColor(R.color.textMediumGray));
				if (screenUtil.DisplayWidth >= 1024)
					tv.setTextSize(24);
				else
					tv.setTextSize(14);
			}
			tv.setText(source.bitrate);
			tv.setPadding(0, 0, 20, 0);

			// Each label captures its own source. Returning false on ACTION_DOWN for the current
			// bitrate means no ACTION_UP follows, so tapping the active bitrate does nothing.
			tv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					TextView txtView = ((TextView) v);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (StreamManager.SelectedMusicKillersStream.bitrate
								.equals(source.bitrate))
							return false;

						txtView.setTextColor(getResources().getColor(
								R.color.black));
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						// The flag makes the recursive setStreamsForSelectedStyle keep this source
						// instead of the saved one; that call saves it, rebuilds the row and
						// resets the flag.
						userSelectedStreamSource = true;
						StreamManager.SelectedMusicKillersStream = source;
						if (screenUtil.DisplayWidth >= 1024)
							txtView.setTextSize(26);
						else
							txtView.setTextSize(16);
						txtView.setTextColor(getResources().getColor(
								R.color.black));
						setTextShadow(txtView);

						setStreamsForSelectedStyle();
						// A playing stream is stopped first, then playback restarts at the new
						// bitrate with the "starting" dialog.
						if (MixAudioPlaybackService.IsPlaying)
							playStream(false, false);

						playStream(true, true);
						return true;
					}
					return false;
				}
			});

			rlStreamSelectorContainer.addView(tv);
		}

		rlStreamSelectorContainer.invalidate();
		// Reset here so a later style switch falls back to the saved bitrate.
		userSelectedStreamSource = false;
	}

	/**
	 * Shadow with radius 1 and offset 1,1 in the colour of the current style; other style values
	 * get no shadow.
	 */
	private void setTextShadow(final TextView tv) {

		switch (this.selectedStyle) {
		case CLUB_HOUSE:
			tv.setShadowLayer(1, 1, 1,
					getResources().getColor(R.color.MKClubHouse));
			break;
		case NU_DISCO:
			tv.setShadowLayer(1, 1, 1,
					getResources().getColor(R.color.MKNuDisco));
			break;
		case RNB:
			tv.setShadowLayer(1, 1, 1, getResources().getColor(R.color.MKRNB));
			break;
		case TECH_HOUSE:
			tv.setShadowLayer(1, 1, 1,
					getResources().getColor(R.color.MKTechHouse));
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the entries of StreamManager.MusicKillersRadioStreams whose id equals the style, in
	 * list order. All four handled styles run the same filter; any other style leaves the list
	 * empty.
	 */
	private void setAvailableStreams(StreamStyle style) {

		availableSourcesForSelectedStyle = new ArrayList<MusicKillersStreamSource>();
		switch (style) {
		case CLUB_HOUSE:
			for (int i = 0; i < StreamManager.MusicKillersRadioStreams.size(); i++) {

				MusicKillersStreamSource source = StreamManager.MusicKillersRadioStreams
						.get(i);
				if (source.id.equals(style))
					availableSourcesForSelectedStyle.add(source);
			}
			break;
		case NU_DISCO:
			for (int i = 0; i < StreamManager.MusicKillersRadioStreams.size(); i++) {

				MusicKillersStreamSource source = StreamManager.MusicKillersRadioStreams
						.get(i);
				if (source.id.equals(style))
					availableSourcesForSelectedStyle.add(source);
			}
			break;
		case RNB:
			for (int i = 0; i < StreamManager.MusicKillersRadioStreams.size(); i++) {

				MusicKillersStreamSource source = StreamManager.MusicKillersRadioStreams
						.get(i);
				if (source.id.equals(style))
					availableSourcesForSelectedStyle.add(source);
			}
			break;
		case TECH_HOUSE:
			for (int i = 0; i < StreamManager.MusicKillersRadioStreams.size(); i++) {

				MusicKillersStreamSource source = StreamManager.MusicKillersRadioStreams
						.get(i);
				if (source.id.equals(style))
					availableSourcesForSelectedStyle.add(source);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all four style buttons back to their inactive images before setSelectedStyle activates
	 * one.
	 */
	private void setAllSwitchButtonToDefaut() {

		ivSwitchClubHouse.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_club_house_button));
		ivSwitchNuDisco.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_nu_disco_button));
		ivSwitchRNB.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_rnb_button));
		ivSwitchTechHouse.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_tech_house_button));
	}

	/**
	 * Adds the gallery, playlist, new-mix and news tabs in that order; the child indexes 0 to 3
	 * used below depend on this order. Each tab's touch handler sets its background on ACTION_DOWN
	 * and returns false, so the click handler still runs. The click handler sets the title image
	 * and switches the page.
	 */
	@SuppressLint("NewApi")
	private void setTabs() {

		final TabHost tabHost = getTabHost();

		setNewTab(tabHost, Enums.TabHostTag.GALLERY.toString(), "GALLERY",
				new Intent(this, MusicKillersGalleryActivity.class));

		setNewTab(tabHost, Enums.TabHostTag.PLAYLIST.toString(), "PLAYLIST",
				new Intent(this, MusicKillersPlaylistActivity.class));

		setNewTab(tabHost, Enums.TabHostTag.NEWMIX.toString(), "NEW MIX",
				new Intent(this, MusicKillersMixesActivity.class));

		setNewTab(tabHost, Enums.TabHostTag.NEWS.toString(), "NEWS", new Intent(
				this, MusicKillersNewsActivity.class));

		// Tints the tab divider on Jelly Bean and later only.
		if (SDKUtil.GetSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			this.getTabWidget()
					.getDividerDrawable()
					.setColorFilter(Color.BLACK,
							PorterDuff.Mode.OVERLAY);
		}

		TabWidget tabWidget = tabHost.getTabWidget();

		tabHost.getTabWidget().getChildAt(0)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							getTabWidget()
									.getChildAt(0)
									.setBackgroundDrawable(
											getResources()
													.getDrawable(
															R.drawable.tab_indicator));
							// Only the gallery tab shows the list/grid toggle; the other three
							// hide it.
							showGalleryViewChanger();
						}
						return false;
					}
				});

		tabWidget.getChildAt(0).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ivTitle.setImageDrawable(getResources().getDrawable(
								R.drawable.gallery));
						setSelectedTab(tabHost, 0);
					}
				});

		tabHost.getTabWidget().getChildAt(1)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							getTabWidget()
									.getChildAt(1)
									.setBackgroundDrawable(
											getResources()
													.getDrawable(
															R.drawable.tab_indicator));
							hideGalleryViewChanger();
						}
						return false;
					}
				});

		tabWidget.getChildAt(1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ivTitle.setImageDrawable(getResources().getDrawable(
								R.drawable.playlist));
						setSelectedTab(tabHost, 1);
						// The playlist is cleared before the refresh is requested, so it is
						// rebuilt from empty.
						MusicKillersActivity.this
								.getApplicationContext()
								.sendBroadcast(
										new Intent(
												MusicKillersPlaylistActivity.CLEAR_PLAYLIST));
						MusicKillersActivity.this
								.getApplicationContext()
								.sendBroadcast(
										new Intent(
												MusicKillersPlaylistActivity.REFRESH_PLAYLIST));

					}
				});

		tabHost.getTabWidget().getChildAt(2)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							getTabWidget()
									.getChildAt(2)
									.setBackgroundDrawable(
											getResources()
													.getDrawable(
															R.drawable.tab_indicator));
							hideGalleryViewChanger();
						}
						return false;
					}
				});

		tabWidget.getChildAt(2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ivTitle.setImageDrawable(getResources().getDrawable(
								R.drawable.new_mix));
						setSelectedTab(tabHost, 2);
					}
				});

		tabHost.getTabWidget().getChildAt(3)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							getTabWidget()
									.getChildAt(3)
									.setBackgroundDrawable(
											getResources()
													.getDrawable(
															R.drawable.tab_indicator));
							hideGalleryViewChanger();
						}
						return false;
					}
				});

		tabWidget.getChildAt(3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ivTitle.setImageDrawable(getResources().getDrawable(
								R.drawable.news));
						setSelectedTab(tabHost, 3);
					}
				});

		// The first tab starts with the header colour; backToMix later resets all four tabs to
		// this colour.
		tabHost.getTabWidget()
				.getChildTabViewAt(0)
				.setBackgroundColor(
						getResources().getColor(R.color.MKMenuHeaderBg));

	}

	private void showGalleryViewChanger() {
		this.ivGalleryViewChanger.setVisibility(View.VISIBLE);
	}

	private void hideGalleryViewChanger() {
		this.ivGalleryViewChanger.setVisibility(View.GONE);
	}

	/**
	 * Binds the views, creates the dialogs, and wires the buttons. Most handlers tint the icon on
	 * ACTION_DOWN and return true so ACTION_UP arrives; ACTION_UP removes the tint and performs
	 * the action. Ends with settings and the metadata area hidden.
	 */
	private void setViews() {

		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		ivFacebook = (ImageView) findViewById(R.id.ivfacebook);
		ivSoundCloud = (ImageView) findViewById(R.id.ivSoundCloud);


		ivBackToMainActivity = (ImageView) findViewById(R.id.ivBackToMainActivity);

		rlBottomBackBar = (RelativeLayout) findViewById(R.id.rlBottomBackBar);
		ivBackToMix = (ImageView) findViewById(R.id.ivBackToMix);

		flipper = (ViewFlipper) findViewById(R.id.viewFlipperMK);

		llSettings = (RelativeLayout) findViewById(R.id.llSettings);

		ivSettings = (ImageView) findViewById(R.id.ivSettings);
		ivMKNonStop = (ImageView) findViewById(R.id.ivMKNonStop);

		ivMixPlay = (ImageView) findViewById(R.id.ivMixPlay);
		ivMixStop = (ImageView) findViewById(R.id.ivMixStop);
		ivMixVolume = (ImageView) findViewById(R.id.ivMixVolume);

		tvMixDJ = (TextView) findViewById(R.id.tvMixDJ);
		tvMixArtist = (TextView) findViewById(R.id.tvMixArtist);
		tvMixTitle = (TextView) findViewById(R.id.tvMixTitle);
		tvMixDate = (TextView) findViewById(R.id.tvMixDate);

		ivGalleryViewChanger = (ImageView) findViewById(R.id.ivGalleryViewChanger);

		llMainContent = (LinearLayout) findViewById(R.id.llMainContent);
		pbLoadingMainContent = (ProgressBar) findViewById(R.id.pbLoadingMainContent);

		loadingLayer = (RelativeLayout) findViewById(R.id.rla_loading_layer);

		ivSwitchClubHouse = (ImageView) findViewById(R.id.ivSwitchClubHouse);
		ivSwitchTechHouse = (ImageView) findViewById(R.id.ivSwitchTechHouse);
		ivSwitchRNB = (ImageView) findViewById(R.id.ivSwitchRNB);
		ivSwitchNuDisco = (ImageView) findViewById(R.id.ivSwitchNuDisco);

		ivBringUs = (ImageView) findViewById(R.id.ivBringUs);
		ivContact = (ImageView) findViewById(R.id.ivContact);

		bottomMenu.BindIntentOpenerToImageView(ivContact, this,
				ContactActivity.class);

		ivInformation = (ImageView) findViewById(R.id.ivInformation);
		ivInformation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivInformation.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivInformation.getDrawable().clearColorFilter();
					DialogHelper.ShowMKInformationDialog(
							getApplicationContext(), MusicKillersActivity.this);
					return true;
				}
				return false;
			}
		});

		rlStreamSelectorContainer = (LinearLayout) findViewById(R.id.rlStreamSelectorContainer);

		ivDJImage = (SmartImageView) findViewById(R.id.ivDJImage);

		ivSwitchNuDisco.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSwitchNuDisco.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSwitchNuDisco.getDrawable().clearColorFilter();
					// Tapping the style that is already selected does nothing; a different style
					// restarts playback with the "changing style" dialog.
					if (selectedStyle != StreamStyle.NU_DISCO)
						setSelectedStyle(StreamStyle.NU_DISCO, false);

					return true;
				}
				return false;
			}
		});

		ivSwitchRNB.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSwitchRNB.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSwitchRNB.getDrawable().clearColorFilter();
					if (selectedStyle != StreamStyle.RNB)
						setSelectedStyle(StreamStyle.RNB, false);

					return true;
				}
				return false;
			}
		});

		ivSwitchTechHouse.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSwitchTechHouse.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSwitchTechHouse.getDrawable().clearColorFilter();
					if (selectedStyle != StreamStyle.TECH_HOUSE)
						setSelectedStyle(StreamStyle.TECH_HOUSE, false);

					return true;
				}
				return false;
			}
		});

		ivSwitchClubHouse.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSwitchClubHouse.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSwitchClubHouse.getDrawable().clearColorFilter();
					if (selectedStyle != StreamStyle.CLUB_HOUSE)
						setSelectedStyle(StreamStyle.CLUB_HOUSE, false);

					return true;
				}
				return false;
			}
		});

		ivSettings.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSettings.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSettings.getDrawable().clearColorFilter();
					showHideSettings();
					return true;
				}
				return false;
			}
		});

		ivBackToMix.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final TabHost tabHost = getTabHost();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivBackToMix.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivBackToMix.getDrawable().clearColorFilter();
					backToMix(tabHost);
					return true;
				}
				return false;
			}
		});

		ivGalleryViewChanger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivGalleryViewChanger.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivGalleryViewChanger.getDrawable().clearColorFilter();
					// Swaps the icon and flag, then tells the gallery tab to switch between list
					// and grid.
					if (galleryList) {
						ivGalleryViewChanger.setImageDrawable(getResources()
								.getDrawable(R.drawable.mk_gallery_grid_icon));
						galleryList = false;
					} else {
						ivGalleryViewChanger.setImageDrawable(getResources()
								.getDrawable(R.drawable.mk_gallery_list_icon));
						galleryList = true;
					}
					sendBroadcast(new Intent(
							MusicKillersGalleryActivity.BROADCAST_CHANGE_GALLERY_VIEW));
					return true;
				}
				return false;
			}
		});

		ivBackToMainActivity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivBackToMainActivity.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// The tint set on ACTION_DOWN is cleared inside startBackToMainActivityIntent.
					startBackToMainActivityIntent();
					return true;
				}
				return false;
			}
		});

		ivFacebook.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivFacebook.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivFacebook.getDrawable().clearColorFilter();
					IntentOpener
							.OpenFacebookIntent(getApplicationContext());
					return true;
				}
				return false;
			}
		});

		ivSoundCloud.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivSoundCloud.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivSoundCloud.getDrawable().clearColorFilter();
					IntentOpener
							.OpenSoundCloudIntent(getApplicationContext());
					return true;
				}
				return false;
			}
		});

		ivMixPlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivMixPlay.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivMixPlay.getDrawable().clearColorFilter();
					// Restarts the current style only when nothing is playing, going through the
					// full bitrate choice and service restart.
					if (!MixAudioPlaybackService.IsPlaying)
						setSelectedStyle(selectedStyle, true);
					return true;
				}
				return false;
			}
		});

		ivMixStop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivMixStop.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ivMixStop.getDrawable().clearColorFilter();
					// Stops only a playing stream. Clearing isMainStreamUsed afterwards stops poll
					// ticks from updating the display.
					if (MixAudioPlaybackService.IsPlaying) {
						playStream(false, false);
						isMainStreamUsed = false;
					}
					return true;
				}
				return false;
			}
		});

		ivBringUs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView bringUs = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bringUs.getDrawable().setColorFilter(
							ColorFilter.modeColor, ColorFilter.mode);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bringUs.getDrawable().clearColorFilter();

					Intent intent = new Intent(MusicKillersActivity.this,
							BringUsActivity.class);

					MusicKillersActivity.this.startActivity(intent);
					return true;
				}
				return false;
			}
		});

		bufferingDialog = new ProgressDialog(this);
		bufferingDialog.setCancelable(true);
		bufferingDialog.setIndeterminate(true);
		bufferingDialog.setMessage(getString(R.string.buffering));
		// Cancelling any of the three progress dialogs broadcasts the stop-from-notification
		// action to the service, so cancelling also stops playback.
		bufferingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MusicKillersActivity.this.getApplicationContext().sendBroadcast(
						new Intent(
								MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
			}
		});

		dialogChangeMixStyle = new ProgressDialog(this);
		dialogChangeMixStyle.setCancelable(true);
		dialogChangeMixStyle.setIndeterminate(true);
		dialogChangeMixStyle
				.setMessage(getString(R.string.changeMixStylePleaseWait));
		dialogChangeMixStyle
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MusicKillersActivity.this
								.getApplicationContext()
								.sendBroadcast(
										new Intent(
												MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));

					}
				});

		dialogStartRadio = new ProgressDialog(this);
		dialogStartRadio.setCancelable(true);
		dialogStartRadio.setIndeterminate(true);
		dialogStartRadio
				.setMessage(getString(R.string.startingMixPleaseWait));
		dialogStartRadio
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MusicKillersActivity.this
								.getApplicationContext()
								.sendBroadcast(
										new Intent(
												MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));

					}
				});

		// Not cancellable; onDestroy dismisses it.
		dialogBackToMainPage = new ProgressDialog(this);
		dialogBackToMainPage.setCancelable(false);
		dialogBackToMainPage.setIndeterminate(true);
		dialogBackToMainPage.setMessage(getString(R.string.oneMoment));

		llSettings.setVisibility(View.GONE);
		
		// Metadata area shows a spinner until the first metadata poll calls showMainContent.
		hideMainContent();
	}

	/**
	 * Shows the player page, hides the back bar, shows the back-to-main icon, and resets the four
	 * tab backgrounds that the touch handlers changed.
	 */
	private void backToMix(TabHost tabHost) {
		flipper.setDisplayedChild(0);
		rlBottomBackBar.setVisibility(View.GONE);
		ivBackToMainActivity.setVisibility(View.VISIBLE);

		this.getTabHost()
				.getTabWidget()
				.getChildTabViewAt(0)
				.setBackgroundColor(
						getResources().getColor(R.color.MKMenuHeaderBg));

		tabHost.getTabWidget()
				.getChildTabViewAt(1)
				.setBackgroundColor(
						getResources().getColor(R.color.MKMenuHeaderBg));

		tabHost.getTabWidget()
				.getChildTabViewAt(2)
				.setBackgroundColor(
						getResources().getColor(R.color.MKMenuHeaderBg));

		tabHost.getTabWidget()
				.getChildTabViewAt(3)
				.setBackgroundColor(
						getResources().getColor(R.color.MKMenuHeaderBg));
	}

	/**
	 * The tab tag is the Enums.TabHostTag name; the indicator is an inflated tab_layout with the
	 * given title; the content is the sub-activity intent.
	 */
	private void setNewTab(TabHost tabHost, String tag, String title,
			Intent i) {

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		tabSpec.setContent(i);

		tabHost.addTab(tabSpec);
	}

	private View getTabIndicator(Context context, String title) {
		View v = LayoutInflater.from(context).inflate(R.layout.tab_layout,
				null);

		TextView tv = (TextView) v.findViewById(R.id.tabTextView);
		tv.setText(title);
		return v;
	}

	/**
	 * Broadcasts the gallery load request on every tab switch, not only for the gallery tab. It
	 * then selects the tab and moves to the tab content page, showing the back bar.
	 */
	private void setSelectedTab(TabHost tabHost, int index) {
		this.sendBroadcast(new Intent(
				MusicKillersGalleryActivity.BROADCAST_LOAD_GALLERY));
		tabHost.setCurrentTab(index);

		if (rlBottomBackBar.getVisibility() == View.GONE) {
			rlBottomBackBar.setVisibility(View.VISIBLE);
		}
		if (ivBackToMainActivity.getVisibility() != View.GONE) {
			ivBackToMainActivity.setVisibility(View.GONE);
		}
		if (flipper.getDisplayedChild() != 1) {
			flipper.setDisplayedChild(1);
		}

	}

	private void setFontTypeFace() {

		myriadpro = Typeface.createFromAsset(getAssets(),
				"fonts/myriadpro-bold.otf");

		tvMixArtist.setTypeface(myriadpro);
		tvMixTitle.setTypeface(myriadpro);
		tvMixDJ.setTypeface(myriadpro);
	}

	/**
	 * Active play image in the style colour and inactive stop image; makeStopButton is the
	 * reverse.
	 */
	private void makePlayButton() {
		this.ivMixStop.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_stream_stop_inactive));
		switch (this.selectedStyle) {
		case CLUB_HOUSE:
			this.ivMixPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_play_club_house_active));
			break;
		case NU_DISCO:
			this.ivMixPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_play_nu_disco_active));
			break;
		case RNB:
			this.ivMixPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_play_rnb_active));
			break;
		case TECH_HOUSE:
			this.ivMixPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_play_tech_house_active));
			break;
		default:
			break;

		}
	}

	private void makeStopButton() {
		this.ivMixPlay.setImageDrawable(getResources().getDrawable(
				R.drawable.mk_stream_play_inactive));
		switch (this.selectedStyle) {
		case CLUB_HOUSE:
			this.ivMixStop.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_stop_club_house_active));
			break;
		case NU_DISCO:
			this.ivMixStop.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_stop_nu_disco_active));
			break;
		case RNB:
			this.ivMixStop.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_stop_rnb_active));
			break;
		case TECH_HOUSE:
			this.ivMixStop.setImageDrawable(getResources().getDrawable(
					R.drawable.mk_stream_stop_tech_house_active));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open settings panel; otherwise it returns to MainActivity.
		if (isSettingsVisible) {
			showHideSettings();
		} else {
			startBackToMainActivityIntent();
		}
	}

	private void hideDialogs() {

		if (dialogChangeMixStyle.isShowing())
			dialogChangeMixStyle.dismiss();
		if (dialogStartRadio.isShowing())
			dialogStartRadio.dismiss();
		if (bufferingDialog.isShowing())
			bufferingDialog.dismiss();
	}

	/**
	 * Also runs from onCreate before setViews, which is why the back-to-main icon is checked for
	 * null.
	 */
	private void startBackToMainActivityIntent() {
		if (ivBackToMainActivity != null)
			ivBackToMainActivity.getDrawable().clearColorFilter();
		// The blocking "one moment" dialog is shown only while a mix is playing, and only once
		// setViews has built it. It cannot be cancelled and is dismissed in onDestroy.
		if (MixAudioPlaybackService.IsPlaying && dialogBackToMainPage != null)
			dialogBackToMainPage.show();

		Intent intent = new Intent(MusicKillersActivity.this,
				MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP together with NEW_TASK brings an existing MainActivity to the
		// front; this screen then ends through the activity stack, not through finish here.
		intent.putExtra("hideMKChannel", true);

		intent.putExtra("PlayedOnlineStreamInMainActivitiy",
				PlayedOnlineStreamInMainActivitiy);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	private void startGetMetaData() {

		// Polling needs the main stream in use and no player id selected. Any running timer is
		// cancelled first.
		if (isMainStreamUsed
				&& StreamManager.SelectedMusicKillersPlayerId==-1) {

			stopGetMetaData();
			// A new Timer is created each time because stopGetMetaData cancels the old one, and a
			// cancelled Timer cannot schedule again.
			metaDataTimer = new Timer();
			metaDataTimerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						// Runs on the timer thread. It reads the ICY metadata from the current
						// stream URL; the parsed result is applied on the UI thread below.
						final IcyStreamMeta streamMeta = new IcyStreamMeta(
								new URL(
										StreamManager.SelectedMusicKillersStream.value));

						try {
							streamMeta.refreshMeta();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// The check is repeated at apply time because playback may
										// have been stopped since the tick started.
										if (isMainStreamUsed || StreamManager.SelectedMusicKillersPlayerId>-1) {

											StreamMetaData meta = streamMeta
													.getParsedStreamMeta();

											// The display is refreshed only when the metadata
											// changed, or when playStream cleared the stored copy.
											if (StreamManager.SelectedMusicKillersStreamMetaData == null) {
												updateUIAndNotification(meta);

											} else if (!meta
													.equals(StreamManager.SelectedMusicKillersStreamMetaData)) {
												updateUIAndNotification(meta);
											}
										}

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								private void updateUIAndNotification(
										StreamMetaData meta) {

									djsImages = new ArrayList<Image>();

									String dJName = "";
									Dj dJObj = null;

									// the first DJ whose id appears in the stream's artist field
									for (Style style : StylezManager.Stylez.styles) {
										for (Dj dj : style.djs) {
											if (dJObj == null
													&& meta.Artist
															.contains(dj.Id.value)) {
												dJName = dj.name.value;
												dJObj = dj;

											}
										}
									}
									if (dJObj != null) {
										for (Image image : dJObj.images) {
											// Only images with type CHANNEL and phone type I5 are
											// candidates; one is picked at random for each
											// metadata change.
											if (image.phonetype != null
													&& image.type != null
													&& image.type == StylezXMLImageType.CHANNEL
													&& image.phonetype
															.equals(StylezXMLPhoneType.I5))
												djsImages.add(image);
										}
									}
									Random r = new Random();
									// No known DJ, or a DJ without a channel image, leaves no picture.
									int djImageRand = djsImages.isEmpty() ? -1 : r.nextInt(djsImages
											.size());

									// The old picture is cleared first so a previous DJ's image
									// does not remain.
									ivDJImage.setImageDrawable(null);
									if (djImageRand >= 0)
										ivDJImage.setImageUrl(djsImages.get(
												djImageRand).value);

									// With no matching DJ the name stays empty: the artist line
									// reads "Mixed by " and the DJ line is blank.
									meta.ArtistHumanReadable = dJName;
									StreamManager.SelectedMusicKillersStreamMetaData = meta;
									tvMixTitle.setText(meta.Style);
									tvMixArtist.setText("Mixed by "
											+ dJName.toUpperCase());
									tvMixDate.setText("(" + meta.DateString
											+ ")");
									tvMixDJ.setText(dJName.toUpperCase()
											+ (dJObj == null ? "" : " - "
											+ dJObj.title.value.toUpperCase()));
									showMainContent();
									// Notifies the service after
									// StreamManager.SelectedMusicKillersStreamMetaData has been
									// updated.
									sendBroadcast(new Intent(
											MixAudioPlaybackService.BROADCAST_NOTIFICATION_UPDATE));

								}
							});

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (Exception ex) {

						ex.printStackTrace();
					}
				}

			};

			// First poll immediately, then every 10,000 ms until stopGetMetaData.
			metaDataTimer.schedule(metaDataTimerTask, 0, 10000);
		} else {
			stopGetMetaData();
		}
	}

	private void stopGetMetaData() {
		if (metaDataTimer != null)
			metaDataTimer.cancel();
	}

	private void showMainContent() {
		pbLoadingMainContent.setVisibility(View.GONE);
		llMainContent.setVisibility(View.VISIBLE);
	}

	private void hideMainContent() {
		llMainContent.setVisibility(View.GONE);
		pbLoadingMainContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the settings panel with a push animation and cross-fades the non-stop image;
	 * isSettingsVisible also changes what back does.
	 */
	private void showHideSettings() {
		if (isSettingsVisible) {
			llSettings.setVisibility(View.GONE);
			llSettings.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_up_out));
			ivMKNonStop.setVisibility(View.VISIBLE);
			ivMKNonStop
					.setAnimation(AnimationHelper.fadeInAnimation());

			isSettingsVisible = false;
		} else {
			llSettings.setVisibility(View.VISIBLE);
			llSettings.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_down_in));
			ivMKNonStop.setVisibility(View.GONE);
			ivMKNonStop
					.setAnimation(AnimationHelper.fadeOutAnimation());
			isSettingsVisible = true;
		}
	}

	private void showLoadingLayer() {
		this.loadingLayer.setVisibility(View.VISIBLE);
	}

	private void hideLoadingLayer() {
		this.loadingLayer.setVisibility(View.GONE);
	}

	/**
	 * Fixed-rate ticks with no initial delay. The first tick, at once, only sets
	 * playerTimerStarted; the second, one playerTimerRate later, calls radioStarted, which stops
	 * the timer.
	 */
	private void startPlayerTimer() {

		playerTimer = new Timer();
		playerTimerTask = new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// the first tick only arms the timer, the next one reports the radio as started
						if (playerTimerStarted == false) {
							playerTimerStarted = true;

						} else {

							radioStarted();
						}

					}
				});
			}

		};

		playerTimer.scheduleAtFixedRate(playerTimerTask, 0, playerTimerRate);
	}

	/**
	 * Clears the keep-dialog flag first so later closing broadcasts hide dialogs again. It then
	 * stops the timer, shows the active play button and restarts polling with an immediate fetch.
	 */
	private void radioStarted() {
		keepDialogAfterRadioStarted = false;
		stopPlayerTimer();
		makePlayButton();
		hideDialogs();
		startGetMetaData();
	}

	private void stopPlayerTimer() {

		// Cancelling both timer and task and resetting the flag means the next played() again
		// waits for two ticks.
		if (playerTimer != null) {
			playerTimer.cancel();
			playerTimer.purge();
		}
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
		}

		playerTimerStarted = false;

		// Each UI step has its own try, so a failure in makePlayButton still lets the dialogs be
		// hidden. This matters in onDestroy, which reaches here also when onCreate returned early.
		try {
			makePlayButton();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			hideDialogs();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A later played() must not reach this closed screen and start its timers again.
		if (MixAudioPlaybackService.streamPlayerUIInterface == this)
			MixAudioPlaybackService.streamPlayerUIInterface = null;
		stopGetMetaData();
		// Both timers are stopped so no ticks call runOnUiThread on a destroyed screen.
		stopPlayerTimer();
		try {
			// onBroadcast is never registered when onCreate returned early, so the exception is
			// swallowed here.
			unregisterReceiver(onBroadcast);
		} catch (Exception ex) {

		}
		try {
			if (dialogBackToMainPage.isShowing())
				dialogBackToMainPage.dismiss();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		unregisterReceiver(headphonePlugReceiver);
	}

	/**
	 * Called by the service once playback starts. It applies the knob volume, then starts the
	 * timer that leads to radioStarted.
	 */
	@Override
	public void played() {
		if (MixAudioPlaybackService.audioPlaybackInterface != null)
			MixAudioPlaybackService.audioPlaybackInterface.changeVolume(volumeKnob.getVolume());

		startPlayerTimer();
	}

	@Override
	public void stopped() {
		
	}

	@Override
	public void bufferStarted() {
		
	}

	@Override
	public void bufferEnded() {
		
	}

	@Override
	public void error() {
		
	}

	@Override
	public void serviceClosed() {
		
	}
}
