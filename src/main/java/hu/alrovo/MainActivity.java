/*
 * Runs the main live-radio screen: it first syncs stream settings with a server, then builds the
 * player UI and starts or stops the main audio stream. onCreate checks the network and either asks
 * about mobile data or starts the sync at once. SynchronizationService reports back through
 * SynchronizationReceiver, which turns result codes into broadcasts. The onBroadcast receiver
 * handles those and calls startMainOperations once the streams XML is parsed, which wires the
 * views, carousel, volume knob and autoplay. Playback state lives in static fields on
 * AudioPlaybackService, MixAudioPlaybackService and StreamManager, and the service calls back
 * through StreamPlayerUIInterface.
 */
package hu.alrovo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.digitalaria.gama.carousel.Carousel;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.loopj.android.image.SmartImageView;

import hu.alrovo.adapter.SongCoverAdapter;
import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.component.DoubleProgressDialog;
import hu.alrovo.component.VolumeKnob;
import hu.alrovo.data.DataManager;
import hu.alrovo.data.GalleryManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.global.GlobalLastSongs;
import hu.alrovo.interfaces.StreamPlayerUIInterface;
import hu.alrovo.object.Enums;
import hu.alrovo.object.MainRadioStreamMetaData;
import hu.alrovo.object.MusicKillersGalleryActivityPassedObject;
import hu.alrovo.object.Musornew;
import hu.alrovo.object.streams.MainRadioStreamSource;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.ChatService;
import hu.alrovo.service.HeadphonePlugReceiver;
import hu.alrovo.service.IcyStreamMeta;
import hu.alrovo.service.MixAudioPlaybackService;
import hu.alrovo.service.AlroVoHuHandler;
import hu.alrovo.service.NetworkConnectivity;
import hu.alrovo.service.SynchronizationService;
import hu.alrovo.util.AnimationHelper;
import hu.alrovo.util.BottomMenuHelper;
import hu.alrovo.util.ColorFilter;
import hu.alrovo.util.DialogHelper;
import hu.alrovo.util.IntentOpener;
import hu.alrovo.util.OnSwipeTouchListener;
import hu.alrovo.util.SDKUtil;
import hu.alrovo.util.ScreenUtil;
import hu.alrovo.util.StreamHelper;
import hu.alrovo.util.ViewUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class MainActivity extends AlroVoBaseActivity implements StreamPlayerUIInterface
{
	/**
	 * Views looked up in setViews; they stay null until startMainOperations has run, so code that
	 * can run earlier, such as makePlayButton, checks them for null first.
	 */
	private ImageView ivPlay, ivSettings, ivCoverNext, ivCoverPrev, ivCoverNow, ivTechHouse, ivClubHouse, ivRNB, ivNuDisco, ivMKLogo, ivMKTitle, ivFacebook, ivTitle, ivMusicKillers, ivBringUs, ivContact;
	private ImageView ivOnAir, ivScroller, ivTimeLine, ivVolume;
	private TextView tvArtist, tvSong, tvGalleryButtonLabel, tvSetQuality;
	private RelativeLayout rlGallery;
	
	/**
	 * playerTimer detects that playback has settled after played(); metaDataTimer polls the
	 * stream's title every five seconds while the radio plays.
	 */
	private Timer playerTimer, metaDataTimer;
	private TimerTask playerTimerTask;
	/**
	 * Set by the first player-timer tick so that radioStarted runs on the second tick, about 500
	 * ms after played().
	 */
	private boolean playerTimerStarted = false;
	
	private ViewFlipper flipper;

	/**
	 * Kept so onDestroy can stop the same ChatService it started; stays null when the sync never
	 * began.
	 */
	private Intent chatServiceIntent;
	/**
	 * Registered in initializeService and unregistered in onDestroy only when non-null, because
	 * without network initializeService never runs.
	 */
	private BroadcastReceiver onBroadcast;

	private VolumeKnob volumeKnob;
	private BottomMenuHelper bottomMenu;

	private Toast exitToast;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 makes the first
	 * press always show it.
	 */
	private long lastBackPressTime = 0;
	
	/**
	 * Written on the metadata timer thread and read by the UI runnable that thread posts, so the
	 * runnable sees whichever instance was built last.
	 */
	private IcyStreamMeta streamMeta;

	private ProgressDialog bufferingDialog;
	private ProgressDialog changeStreamDialog;
	private ProgressDialog startRadioDialog;
	
	/**
	 * Checkbox inside the autoplay prompt; its state is read in the button handlers to decide
	 * whether to skip the prompt next time.
	 */
	private CheckBox cbxDontShowAgain;
	/**
	 * Checkbox inside the social login prompt, read the same way when either button is pressed.
	 */
	private CheckBox cbxDontShowAgain2;

	private Typeface tfBold;
	private Typeface tfRegular;

	private SongCoverAdapter songAdapter;
	
	private DoubleProgressDialog syncWithServerDialog;
	/**
	 * Handed to SynchronizationService in every download intent; it must exist before the first
	 * request, which is why initializeObjects runs early in onCreate.
	 */
	private SynchronizationReceiver snychReciever;

	private Carousel carousel;

	// ----- abstract layouts ----
	private FrameLayout mkPlayerChooserPlaceholder;

	/**
	 * True while the style switcher page is shown in the flipper; back press, the switcher button
	 * and gallery updates all branch on it.
	 */
	private boolean isVisibleMKSwitcher;
	private Animation pulseAnimation;
	private	AlroVoHuHandler webAppHandler;
	
	/**
	 * Set when the quality dialog restarts a playing stream, so that serviceClosed from the stop
	 * keeps the change-stream dialog up until radioStarted clears it.
	 */
	private boolean keepDialogAfterRadioStarted;
	
	private ScreenUtil screenUtil;
	private ViewUtil viewUtil;
	
	/**
	 * Registered in onCreate before any other setup and unregistered at the end of onDestroy, so
	 * it lives for the whole activity.
	 */
	private HeadphonePlugReceiver headphonePlugReceiver = new HeadphonePlugReceiver();
	
	// ----------- constructor --------------
	public MainActivity()
	{
		// The base class starts in full screen for the splash; startMainOperations clears that
		// flag once the sync has finished.
		enableFullScreen = true;
	}

	// ----------- override methods ------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Steps run in a fixed order: dialogs and helpers first, then the layout and splash, then
		// stored preferences, and only then the network check that may start the sync.
		super.onCreate(savedInstanceState);
		
		registerReceiver(headphonePlugReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		
		// create small pulse animation for the quality label
		pulseAnimation = new AlphaAnimation(0.2f, 1);
		// Alpha pulse from 0.2 to 1 over 800 ms that reverses and repeats forever; setViews starts
		// it on the quality label until the user has tapped it once.
		pulseAnimation.setDuration(800);
		pulseAnimation.setStartOffset(20);
		pulseAnimation.setInterpolator(new DecelerateInterpolator());
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		pulseAnimation.setRepeatCount(Animation.INFINITE);

		// setting view ui
		initializeObjects();
		// Dialogs must exist before the sync starts, since sync callbacks and cancel listeners
		// refer to them.
		initializeDialogs();
		
		// inflate view
		inflateView(getInflater().inflate(R.layout.activity_main, null));
		
		// show splash screen
		showSplashScreen();
		
		// read data from preference
		DataManager.ReadData(getApplicationContext());

		// find viewFlipper object
		flipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		
		// check network connection
		if (!NetworkConnectivity.isConnected(getApplicationContext()))
		{
			// Without a connection nothing else starts: no sync, no ChatService and no broadcast
			// receiver, so the main UI is never built.
			DialogHelper.NeedNetworkConnection(getApplicationContext(), this, this, true); 
		}
		else
		{
			// On mobile data the user is asked first when the stored warning flag is set; on any
			// other connection the sync starts right away.
			if(NetworkConnectivity.isConnectedMobile(getApplicationContext()))
			{
				if(DataManager.WarningWhenMobilDataIsActive)
				{
					dialogMobileNetworkActive();
				}
				else
				{
					startSyncService();
				}
			}
			else
			{
				startSyncService();
			}
		}
		
		// volumeKnob is assigned after the sync request, yet startMainOperations, which uses it,
		// only runs from a broadcast handled on the main thread after onCreate returns. The
		// service then reaches this activity through the static streamPlayerUIInterface hook set
		// next.
		volumeKnob = new VolumeKnob();
		
		// call interface to get properties from static values
		AudioPlaybackService.streamPlayerUIInterface = this;
	}
	
	/**
	 * The chat service and broadcast receiver must be up before the streams download, because the
	 * completion broadcast that builds the main UI is caught by that receiver.
	 */
	private void startSyncService()
	{
		initializeService();
		startStreamsXMLDownloadAndParse();
	}
	
	/**
	 * Offers a social login; both buttons store the checkbox state, and only the OK button starts
	 * loginToFacebook.
	 */
	private void showLoginToFacebookDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater li = LayoutInflater.from(this);
		View checkLayout = li.inflate(R.layout.checkbox, null);
		cbxDontShowAgain2 = (CheckBox) checkLayout.findViewById(R.id.skip);
		
		builder.setView(checkLayout);
		builder.setTitle(getString(R.string.facebookLogin));
		builder.setMessage(getString(R.string.facebookConnect));
		
		builder.setPositiveButton(getString(R.string.ok), new Dialog.OnClickListener() { public void onClick(DialogInterface dialog, int which)
			{
				boolean checkBoxResult = cbxDontShowAgain2.isChecked();
				DataManager.SaveFacebookLoginStatus(getApplicationContext(), checkBoxResult);
				loginToFacebook();
			}
		});
		
		builder.setNegativeButton(getString(R.string.no), new Dialog.OnClickListener() { public void onClick(DialogInterface dialog, int which)
			{
				boolean checkBoxResult = cbxDontShowAgain2.isChecked();
				DataManager.SaveFacebookLoginStatus(getApplicationContext(), checkBoxResult);
			}
		});
		
		// The dialog is shown only when DataManager.ShowFacebookLoginOnStart is false, the value
		// that SaveFacebookLoginStatus stores from the checkbox.
		if(!DataManager.ShowFacebookLoginOnStart)
		{
			builder.show();
		}
	}

	/**
	 * First and required download; its completion broadcast drives startMainOperations, and its
	 * error broadcast ends in a dialog that closes the activity.
	 */
	private void startStreamsXMLDownloadAndParse() 
	{
    	// Each request carries the operation type as an enum name, the XML address and the result
    	// receiver; the service picks the parser from the type.
    	Intent intent = new Intent(this, SynchronizationService.class);
        intent.putExtra("synchronizationServiceOperationType", Enums.SynchronizationServiceOperationType.STREAM.toString());
        intent.putExtra("url", "http://app.streamradio.example/streams.xml");     
        // SynchronizationReceiver is a ResultReceiver, so it can travel as an extra and later post
        // results back through the Handler made on the main thread.
        intent.putExtra("receiver", snychReciever);
        startService(intent);
	}
	
	/**
	 * Style data is needed before the style pages can open; startMusicKillersActivity repeats this
	 * request when StylezManager.Stylez is still null.
	 */
	private void startStylezXMLDownloadAndParse() 
	{
    	Intent intent = new Intent(this, SynchronizationService.class);
        intent.putExtra("synchronizationServiceOperationType", Enums.SynchronizationServiceOperationType.STYLE.toString());
        intent.putExtra("url", "http://app.streamradio.example/stylez.xml");     
        intent.putExtra("receiver", snychReciever);
        startService(intent);
	}
	
	/**
	 * When parsing completes, onBroadcast fills and shows the gallery button; a tap on the button
	 * while the items are still null repeats this request.
	 */
	private void startGalleryXMLDownloadAndParse()
	{
    	Intent intent = new Intent(this, SynchronizationService.class);
        intent.putExtra("synchronizationServiceOperationType", Enums.SynchronizationServiceOperationType.MAIN_GALLERY.toString());
        intent.putExtra("url", "http://app.streamradio.example/gallery.xml");   
        intent.putExtra("receiver", snychReciever);
        startService(intent);
	}
	
	/**
	 * Same request pattern as the other downloads, for the news feed.
	 */
	private void startNewsXMLDownloadAndParse()
	{
    	Intent intent = new Intent(this, SynchronizationService.class);
        intent.putExtra("synchronizationServiceOperationType", Enums.SynchronizationServiceOperationType.NEWS.toString());
        intent.putExtra("url", "http://app.streamradio.example/news.xml");   
        intent.putExtra("receiver", snychReciever);
        startService(intent);
	}
	
	/**
	 * Same request pattern as the other downloads, for the new-mix list.
	 */
	private void startNewMixXMLDownloadAndParse()
	{
    	Intent intent = new Intent(this, SynchronizationService.class);
        intent.putExtra("synchronizationServiceOperationType", Enums.SynchronizationServiceOperationType.NEWMIX.toString());
        intent.putExtra("url", "http://app.streamradio.example/newmix.xml");   
        intent.putExtra("receiver", snychReciever);
        startService(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the login activity result to the social SDK session so the StatusCallback set
		// in loginToFacebook is called with the new state.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
	
	/**
	 * Runs once the streams XML has parsed, from the completion broadcast, and builds everything
	 * that needs stream data.
	 */
	private void startMainOperations()
	{
		// remove full screen feature
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Leaves the splash's full-screen mode so the status bar shows on the main screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// call handler to get all songs
		webAppHandler = new AlroVoHuHandler(getApplicationContext());
		
		// read stream settings from persistent
		DataManager.ReadStreamsSettings(getApplicationContext());
		
		// Views first, then fonts, which set typefaces on views found here; the carousel needs
		// those typefaces for its adapter, and setViewFixes needs the carousel.
		setViews();
		setFontTypeFaces();
		initializeVolumeButton();
		initializeCarousel();
		setViewFixes();
		
		// Starts or offers playback before the splash hides, so the prompt appears over the ready
		// screen.
		startOnlineRadioPlaying();
		
		hideSplashScreen();
		
		// The secondary downloads start only after the main UI exists, because their completion
		// handlers touch views such as the gallery button.
		startGalleryXMLDownloadAndParse();
		startStylezXMLDownloadAndParse();
		startNewsXMLDownloadAndParse();
		startNewMixXMLDownloadAndParse();
		
		// The login offer comes last, after the autoplay prompt has been queued.
		showLoginToFacebookDialog();
	}

	/**
	 * Adjusts layout for one class of screen, judged by density bucket and diagonal size.
	 */
	private void setViewFixes() 
	{
		Enums.ScreenDensity density = Enums.GetScreenDensity(getApplicationContext());
		double inch = ScreenUtil.GetScreenSizeInInch(getApplicationContext());
		
		// Only hdpi screens from 3.7 up to but not including 3.89 inches match; such a screen gets
		// a full-width carousel 265 pixels high, and every other screen keeps the layout's height.
		if(density == Enums.ScreenDensity.hdpi && (inch >= 3.7 && inch < 3.89))
		{
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 265);
			carousel.setLayoutParams(parms);
		}
	}

	/**
	 * Opens or resumes the active session with the login UI allowed; the result comes back through
	 * onActivityResult.
	 */
	private void loginToFacebook()
	{
	    Session.openActiveSession(this, true, new Session.StatusCallback() 
	    {
	        // callback when session changes state
	        @Override
	        public void call(final Session session, SessionState state, Exception exception) 
	        {
	            // Once the session is open a request for the current user is sent; its completion
	            // callback is empty, so the response is not used.
	            if (session.isOpened()) 
	            {
	                // make request to the /me API
	                Request.executeMeRequestAsync(session, new Request.GraphUserCallback()
	                {
	                	@Override
	                    public void onCompleted(GraphUser user, Response response)
	                	{
	                	}
	                });
	            }
	        }
	    });
	}

	/**
	 * Helpers that later steps depend on; the receiver's Handler is created here on the main
	 * thread so sync results are delivered on it.
	 */
	private void initializeObjects()
	{
		screenUtil = new ScreenUtil(this);
		viewUtil = new ViewUtil(this);
		bottomMenu = new BottomMenuHelper();
		
		snychReciever = new SynchronizationReceiver(new Handler());
	}

	/**
	 * Finds the main views, hides the parts small screens cannot fit and attaches every touch and
	 * click listener; the style switcher layout is inflated into its placeholder first so its
	 * buttons can be found.
	 */
	private void setViews()
	{
		mkPlayerChooserPlaceholder = (FrameLayout) findViewById(R.id.mkPlayerChooserPlaceholder);
		getInflater().inflate(R.layout.mk_style_switcher, mkPlayerChooserPlaceholder);
		
		tvArtist = (TextView) findViewById(R.id.tvName);
		tvSong = (TextView) findViewById(R.id.tvSong);
		// Leaves 50 pixels of margin; on a 480-pixel-wide screen both labels are capped at 430
		// pixels.
		tvArtist.setMaxWidth(ScreenUtil.DisplayWidth - 50);
		tvSong.setMaxWidth(ScreenUtil.DisplayWidth - 50);
		tvSong.setText("");
		tvArtist.setText("");

		ivTimeLine = (ImageView) findViewById(R.id.ivTimeLine);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivOnAir = (ImageView) findViewById(R.id.ivOnAir);
		ivBringUs = (ImageView) findViewById(R.id.ivBringUs);
		ivContact = (ImageView) findViewById(R.id.ivContact);
		ivScroller = (ImageView) findViewById(R.id.ivScroller);
		ivFacebook = (ImageView) findViewById(R.id.ivfacebook);
		ivMusicKillers = (ImageView) findViewById(R.id.ivMusikKillers);
		tvSetQuality = (TextView) findViewById(R.id.tvSetQuality);
		ivSettings = (ImageView) findViewById(R.id.ivSettings);

		ivCoverPrev = (ImageView) findViewById(R.id.ivCoverPrev);
		ivCoverNow = (ImageView) findViewById(R.id.ivCoverNow);
		ivCoverNext = (ImageView) findViewById(R.id.ivCoverNext);

		ivTechHouse = (ImageView) findViewById(R.id.ivTechHouse);
		ivClubHouse = (ImageView) findViewById(R.id.ivClubHouse);
		ivRNB = (ImageView) findViewById(R.id.ivRNB);
		ivNuDisco = (ImageView) findViewById(R.id.ivNuDisco);

		ivMKLogo = (ImageView) findViewById(R.id.ivMKLogo);
		ivMKTitle = (ImageView) findViewById(R.id.ivMKTitle);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);

		// gallery objects
		rlGallery = (RelativeLayout) findViewById(R.id.rlGallery);
		// The gallery button stays hidden until the gallery XML parses with at least one item and
		// the style switcher is not visible.
		rlGallery.setVisibility(View.GONE);
		tvGalleryButtonLabel = (TextView) findViewById(R.id.tvGalleryButtonLabel);
		
		// hide some special view on low resolution devices
		if (ScreenUtil.DisplayWidth <= 320) 
		{
			// Screens 320 pixels wide or less drop the timeline, scroller and cover buttons; the
			// carousel listener hides the cover buttons again on every selection.
			ivTimeLine.setVisibility(View.GONE);
			ivScroller.setVisibility(View.GONE);
			ivCoverNext.setVisibility(View.GONE);
			ivCoverNow.setVisibility(View.GONE);
			ivCoverPrev.setVisibility(View.GONE);
		}

		// Playback can outlive the UI, so the button starts as stop when the service reports it is
		// playing.
		if (AudioPlaybackService.IsPlaying)
			makeStopButton();

		setSettingsButtonVisible();
		
		// The helper binds a tap on each image to opening the named activity.
		bottomMenu.BindIntentOpenerToImageView(ivBringUs, MainActivity.this, BringUsActivity.class);
		
		bottomMenu.BindIntentOpenerToImageView(ivContact, MainActivity.this, ContactActivity.class);
		
		/************ set event listeners ************/
		// ivTechHouse click listener
		ivTechHouse.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Each touch listener swaps to a pressed image or tint on ACTION_DOWN and returns
				// true so the view keeps receiving events; the action runs on ACTION_UP, and any
				// other event returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivTechHouse.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_techouse_press));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivTechHouse.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_techouse));

					// start MusicKillers activity and show TechHouse page
					startMusicKillersActivity(Enums.StreamStyle.TECH_HOUSE);

					return true;
				} 
				else 
					return false;
			}
		});

		// ivClubHouse click listener
		ivClubHouse.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivClubHouse.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_clubhouse_press));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivClubHouse.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_clubhouse));

					// start MusicKillers activity and show ClubHouse page
					startMusicKillersActivity(Enums.StreamStyle.CLUB_HOUSE);
					return true;
				} 
				else
					return false;
			}
		});

		// ivRNB click listener
		ivRNB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivRNB.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_rnb_press));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivRNB.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_rnb));

					// start MusicKillers activity and show RNB page
					startMusicKillersActivity(Enums.StreamStyle.RNB);

					return true;
				} 
				else
					return false;
			}
		});

		// ivNuDisco click listener
		ivNuDisco.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivNuDisco.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_nudisco_press));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivNuDisco.setImageDrawable(getResources().getDrawable(R.drawable.mk_login_nudisco));

					// start MusicKillers activity and show NuDisco page
					startMusicKillersActivity(Enums.StreamStyle.NU_DISCO);

					return true;
				} 
				else 
					return false;
			}
		});

		// Gives devices without a hardware menu key the same settings entry as the options menu.
		ivSettings.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivSettings.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivSettings.getDrawable().clearColorFilter();

					// start activity
					startActivity(new Intent(MainActivity.this, SettingsActivity.class));

					return true;
				} 
				else 
					return false;
			}
		});

		// rlGallery click listener
		rlGallery.setOnTouchListener(new View.OnTouchListener() {
			// Opens the gallery in one of four ways, depending on what the gallery sync has
			// stored.
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					rlGallery.getBackground().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					rlGallery.getBackground().clearColorFilter();

					// get gallery items
					if (GalleryManager.MainPageGalleryItems == null) 
					{
						// Null means the gallery XML has not parsed yet, so the tap shows a sync
						// message and requests the download again.
						Toast.makeText(getApplicationContext(), getString(R.string.syncFault), Toast.LENGTH_LONG).show();
						startGalleryXMLDownloadAndParse();
					} 
					else if (GalleryManager.MainPageGalleryItems.size() == 0) 
					{
						// An empty list means the download worked but holds no gallery, so only a
						// message is shown.
						Toast.makeText(getApplicationContext(), getString(R.string.noGalleryExists), Toast.LENGTH_LONG).show();
					} 
					else if (GalleryManager.MainPageGalleryItems.size() == 1)
					{
						// With exactly one gallery its images are copied, value by value, into the
						// image type the viewer uses, and the viewer opens straight away rather
						// than via the gallery list.
						List<hu.alrovo.object.stylez.Image> imageList = new ArrayList<hu.alrovo.object.stylez.Image>();
						for (hu.alrovo.object.base.Image img : GalleryManager.MainPageGalleryItems.get(0).Images)
						{
							hu.alrovo.object.stylez.Image image = new hu.alrovo.object.stylez.Image();
							image.value = img.value;
							imageList.add(image);
						}

						// The viewer takes its images from this static field, so it must be set
						// before the activity starts.
						GalleryManager.SelectedImageGallery = imageList;
						Intent intent = new Intent(MainActivity.this, MusicKillersGalleryViewerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						MusicKillersGalleryActivityPassedObject object = new MusicKillersGalleryActivityPassedObject();
						// isMainGallery tells the viewer the images came from the main page and
						// not from a style page.
						object.isMainGallery = true;

						intent.putExtra("object", object);
						startActivity(intent);
					} 
					else
					{
						// Two or more galleries open the list activity to choose from.
						startActivity(new Intent(MainActivity.this, MainGalleryActivity.class));
					}

					return true;
				} 
				else
					return false;
			}
		});

		// ivFacebook click listenr
		ivFacebook.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivFacebook.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					ivFacebook.getDrawable().clearColorFilter();
					IntentOpener.OpenFacebookIntent(getApplicationContext());
					return true;
				} 
				else 
					return false;
			}
		});

		// ivPlay listener
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Toggles playback: a playing stream is stopped, otherwise one is started with the
				// start-radio dialog.
				if (AudioPlaybackService.IsPlaying)
				{
					playStream(false, false);
				}
				else
				{
					playStream(true, true);
				}
			}
		});

		// ivPlay press listener
		ivPlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only swaps to the pressed image matching the current state; it returns false on
				// every event, so the view still handles the click that the click listener above
				// acts on.
				ImageView btn = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN || 
					event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					if (AudioPlaybackService.IsPlaying)
						btn.setImageDrawable(getResources().getDrawable(R.drawable.stop_press));
					else
						btn.setImageDrawable(getResources().getDrawable(R.drawable.play_press));
				}

				// The normal image is not set back here; played, stopped, serviceClosed and error
				// redraw the button through makePlayButton or makeStopButton.
				return false;
			}
		});

		ivMusicKillers.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				ImageView btn = (ImageView) v;

				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					btn.setImageDrawable(getResources().getDrawable(R.drawable.musickillers_pressed));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					btn.setImageDrawable(getResources().getDrawable(R.drawable.musickillers));

					// The same button opens and closes the style switcher, using
					// isVisibleMKSwitcher to decide.
					if (!isVisibleMKSwitcher)
					{
						showMusicKillersLogin();
					}
					else
					{
						hideMusicKillersLogin();
					}

					return true;
				} 
				else
					return false;
			}
		});

		// ivCoverPrev click listener
		ivCoverPrev.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivCoverPrev.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ivCoverPrev.getDrawable().clearColorFilter();
					scrollToPrevCover();
					return true;
				} 
				else
					return false;
			}
		});

		// ivCoverNow click listener
		ivCoverNow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivCoverNow.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ivCoverNow.getDrawable().clearColorFilter();
					// Jumps back to the newest song; nothing happens while the song list is null
					// or empty.
					if (GlobalLastSongs.lastSongsList != null) 
					{
						if (GlobalLastSongs.lastSongsList.size() > 0) 
						{
							// The carousel is centred on the list size while titles come from the
							// zero-based last index; with 5 songs the centre is 5 and the titles
							// come from index 4.
							int lastCarouselPos = GlobalLastSongs.lastSongsList.size();

							carousel.setCenterPosition(lastCarouselPos);

							// update labels
							viewUtil.UpdateSongTitles((lastCarouselPos - 1), songAdapter, tvArtist, tvSong);
						}
					}
					return true;
				} 
				else
					return false;
			}
		});

		// ivCoverNext click listener
		ivCoverNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					ivCoverNext.getDrawable().setColorFilter(ColorFilter.modeColor, ColorFilter.mode);
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ivCoverNext.getDrawable().clearColorFilter();
					scrollToNextCover();

					return true;
				} 
				else
					return false;
			}
		});

		// tvSetQuality click listener
		tvSetQuality.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					tvSetQuality.setTextColor(getResources().getColor(R.color.black));
					return true;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Builds one entry per stream in StreamManager.MainRadioStreams order, so the
					// dialog's index maps straight back to that list; a stream with bitrate 128
					// reads as 128 kb/s followed by its description in brackets.
					List<String> streamList = new ArrayList<String>();
					for (int i = 0; i < StreamManager.MainRadioStreams.size(); i++) 
					{
						MainRadioStreamSource source = StreamManager.MainRadioStreams.get(i);
						streamList.add(source.bitrate + " kb/s ("+ source.description +")");
					}

					// Requires MainRadioStreams to be filled, which holds here because this
					// listener is only attached after the streams sync completed.
					CharSequence[] streamCharList = streamList.toArray(new String[streamList.size()]);

					// select dialog
					@SuppressWarnings("all")
					AlertDialog streamDialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.chooseAStream)
							.setItems(streamCharList,	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Set before restarting so the serviceClosed callback from the
									// stop leaves the change-stream dialog showing; radioStarted
									// clears it.
									keepDialogAfterRadioStarted = true;
									MainRadioStreamSource selected = StreamManager.MainRadioStreams.get(which);
									StreamManager.SelectedMainRadioSource = selected;
									tvSetQuality.setText(selected.bitrate + " kb/s");
									
									// The bitrate text must be a decimal integer, otherwise
									// parseInt throws before the choice is saved.
									int streamKbitrate = Integer.parseInt(selected.bitrate);
									// A playing stream is stopped and, only if stopService reports
									// success, started again with the change-stream dialog instead
									// of the start-radio one; when nothing plays, only the
									// selection changes.
									if (AudioPlaybackService.IsPlaying)
									{
										boolean result = playStream(false, false); // if stop service was successfully
										if (result) 
										{
											playStream(true, false); // start service
										}
									}

									// Stores the bitrate as a number, which
									// DataManager.ReadStreamsSettings can use to choose the source
									// on the next start.
									DataManager.saveSelectedMainStreamDepth(getApplicationContext(), streamKbitrate);
								}
							}).create();
					streamDialog.show();

					tvSetQuality.setTextColor(getResources().getColor(R.color.streamSwitcher));
					// The first tap is remembered so the pulse is not started again in later runs,
					// and the running pulse stops now.
					DataManager.saveQualityClicked(getApplicationContext());
					tvSetQuality.clearAnimation();
					return true;
				}
				else
				{
					return false;
				} 
			}
		});

		// ivScroller on swipe listener
		ivScroller.setOnTouchListener(new OnSwipeTouchListener() {
			// A right swipe moves to the next cover and a left swipe to the previous one.
			@Override
			public boolean onSwipeRight() 
			{
				scrollToNextCover();
				return true;
			}

			@Override
			public boolean onSwipeLeft() 
			{
				scrollToPrevCover();
				return true;
			}

			// Vertical swipes are consumed without any action.
			@Override
			public boolean onSwipeBottom() 
			{
				return true;
			}

			@Override
			public boolean onSwipeTop() 
			{
				return true;
			}

		});

		// if any radio source selected
		if (StreamManager.SelectedMainRadioSource != null)
		{
			// Shows the bitrate of the source already selected from stored settings.
			tvSetQuality.setText(StreamManager.SelectedMainRadioSource.bitrate + " kb/s");
		}

		// set pulse animation on button when user not clicked on quality label
		if (!DataManager.isQualityClicked) 
		{
			// The pulse draws attention to the quality label until it has been tapped once.
			tvSetQuality.startAnimation(pulseAnimation);
		}
	}

	// set settings button visible or invisible if electronics has a physical setting button
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setSettingsButtonVisible()
	{
		// Before Ice Cream Sandwich the on-screen settings button is always hidden.
		if (SDKUtil.GetSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// From Ice Cream Sandwich on, it shows only when the device has no permanent menu key;
			// with a key, the options menu, which also offers settings, is reached that way.
			if (ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey())
				ivSettings.setVisibility(View.INVISIBLE);
			else
				ivSettings.setVisibility(View.VISIBLE);
		} 
		else
		{
			ivSettings.setVisibility(View.INVISIBLE);
		}
	}

	// dialogs initialize and construct
	private void initializeDialogs()
	{
		// The three playback dialogs share one setup: indeterminate, cancelable, and on cancel
		// they broadcast the stop action that the notification also uses, so backing out of a
		// dialog stops the stream.
		bufferingDialog = new ProgressDialog(this);
		bufferingDialog.setCancelable(true);
		bufferingDialog.setIndeterminate(true);
		bufferingDialog.setMessage(getString(R.string.buffering));
		bufferingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				getApplicationContext().sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
			}
		});

		changeStreamDialog = new ProgressDialog(this);
		changeStreamDialog.setCancelable(true);
		changeStreamDialog.setIndeterminate(true);
		changeStreamDialog.setMessage(getString(R.string.changeStreamPleaseWait));
		changeStreamDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				getApplicationContext().sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
			}
		});

		startRadioDialog = new ProgressDialog(this);
		startRadioDialog.setCancelable(true);
		startRadioDialog.setIndeterminate(true);
		startRadioDialog.setMessage(getString(R.string.startingRadioPleaseWait));
		startRadioDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				getApplicationContext().sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_STOP_FROM_NOTIFICATION));
			}
		});
		
		// Two-bar progress dialog, each bar 0 to 100, filled by SynchronizationReceiver from the
		// service's progress results.
		syncWithServerDialog = new DoubleProgressDialog(this, "Main Radio Channel", "Music Killers Channel");
		syncWithServerDialog.setCancelable(true);
		syncWithServerDialog.setProgress(0);
		syncWithServerDialog.setSecondaryProgress(0);
		syncWithServerDialog.setMax(100);
		syncWithServerDialog.setSecondaryMax(100);
		syncWithServerDialog.setMessage(getString(R.string.syncWithServerPleaseWait));
		// Cancelling the sync leaves the app, since the main screen cannot be built without the
		// streams data.
		syncWithServerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				finish();
			}
		});
	}

	/**
	 * Starts the chat service, giving it the application context through a static field first, and
	 * registers the receiver for song and sync events.
	 */
	private void initializeService()
	{
		// Set before startService so the service has a context as soon as it starts.
		ChatService.ApplicationContext = getApplicationContext();
		chatServiceIntent = new Intent(getApplicationContext(), ChatService.class);
		startService(chatServiceIntent);

		// Dispatches by action string; the filter below also admits style, news, new-mix and
		// gallery error actions, which reach here but match no branch and are ignored.
		onBroadcast = new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// A notice of new songs starts a reload through webAppHandler; its completion then
				// rebuilds the carousel.
				if(intent.getAction().equals("new songs available"))
				{
					webAppHandler.StartLoadSongs(getApplicationContext());
				}
				else if(intent.getAction().equals("load songs completted"))
				{
					updateCarousel();
				}		
				else if(intent.getAction().equals(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_COMPLETTED))
				{
					// The dialog is hidden rather than dismissed, and startMainOperations builds
					// the whole main UI.
					if(syncWithServerDialog.isShowing())
						syncWithServerDialog.hide();
					
					// Reached each time this broadcast arrives, and only from the streams request.
					startMainOperations();
				}
				else if(intent.getAction().equals(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_ERROR))
				{
					if(syncWithServerDialog.isShowing())
						syncWithServerDialog.hide();
					
					// A failed streams sync leaves nothing to play, so the only button closes the
					// activity and the dialog cannot be cancelled.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.serverError));
					builder.setMessage(R.string.streamSyncError);
					builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							finish();
						}
					});
					
					builder.show();
				}
				else if(intent.getAction().equals(SynchronizationService.BROADCAST_MAIN_GALLERY_XML_PARSING_COMPLETTED))
				{
					// Gallery results are applied only while the main page, not the style
					// switcher, is visible; hideMusicKillersLogin shows the button again later.
					if(!isVisibleMKSwitcher)
					{	
						// Only a non-empty list shows the button; with zero items it stays hidden.
						if(GalleryManager.MainPageGalleryItems.size() > 0)
						{
							// One gallery uses its button label, while two or more use the first
							// item's default label, since the tap then opens a list.
							if (GalleryManager.MainPageGalleryItems.size() == 1)
							{
								tvGalleryButtonLabel.setText(GalleryManager.MainPageGalleryItems.get(0).ButtonLabel.value);
							}
							else
							{
								tvGalleryButtonLabel.setText(GalleryManager.MainPageGalleryItems.get(0).DefaultLabel.value);
							}
							
							rlGallery.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};

		// filters to receive intent broadcasts from handler
		IntentFilter filter = new IntentFilter();
		// Song notices use plain action strings; sync results use the service's broadcast
		// constants that SynchronizationReceiver sends.
		filter.addAction("new songs available");
		filter.addAction("load songs completted");
		filter.addAction(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_COMPLETTED);
		filter.addAction(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_ERROR);
		filter.addAction(SynchronizationService.BROADCAST_MAIN_GALLERY_XML_PARSING_COMPLETTED);
		filter.addAction(SynchronizationService.BROADCAST_MAIN_GALLERY_XML_PARSING_ERROR);
		filter.addAction(SynchronizationService.BROADCAST_STYLE_XML_PARSING_ERROR);
		filter.addAction(SynchronizationService.BROADCAST_STYLE_XML_PARSING_COMPLETTED);
		filter.addAction(SynchronizationService.BROADCAST_NEWS_XML_PARSING_COMPLETTED);
		filter.addAction(SynchronizationService.BROADCAST_NEWS_XML_PARSING_ERROR);
		filter.addAction(SynchronizationService.BROADCAST_NEWMIX_XML_PARSING_COMPLETTED);
		filter.addAction(SynchronizationService.BROADCAST_NEWMIX_XML_PARSING_ERROR);
		// Registered only when the sync starts; onDestroy checks for null before unregistering for
		// that reason.
		registerReceiver(onBroadcast, filter);
	}

	/**
	 * Sets up the cover carousel and its adapter, which gets the screen size, both typefaces and
	 * the carousel's current size.
	 */
	@SuppressLint("DefaultLocale")
	private void initializeCarousel() 
	{
		carousel = (Carousel) findViewById(R.id.carousel);
		carousel.setType(0);
		carousel.setOverScrollBounceEnabled(true);
		// Infinite scrolling is off, so the ends of the song list are hard stops with an
		// over-scroll bounce.
		carousel.setInfiniteScrollEnabled(false); // only active if scrollbar not used
		carousel.setSpacing(1); // more overlap

		// The fonts must already exist, which is why setFontTypeFaces runs before this method.
		songAdapter = new SongCoverAdapter(this, 
										   ScreenUtil.DisplayWidth, 
										   ScreenUtil.DisplayHeight, 
										   tfBold, tfRegular, 
										   carousel.getWidth(), 
										   carousel.getHeight());
		
		carousel.setAdapter(songAdapter);

		// on item change listener to get middle showing cover 
		carousel.setOnItemSelectionUpdatedListener(new Carousel.OnItemSelectionUpdatedListener() {
			@Override
			public void onItemSelectionUpdated(AdapterView<?> parent, View view, int position) 
			{
				// Each selection moves the scroller image, updates which cover buttons show and
				// rewrites the artist and title labels for that position.
				viewUtil.zfScroll(ivScroller, position);
				
				// Small screens keep the cover buttons hidden even after a selection; larger ones
				// show next or previous by position.
				if(ScreenUtil.DisplayWidth <= 320)
				{
					ivCoverNext.setVisibility(View.GONE);
					ivCoverNow.setVisibility(View.GONE);
					ivCoverPrev.setVisibility(View.GONE);
				}
				else
				{
					viewUtil.SetNextPrevVisibility(position, ivCoverNext, ivCoverPrev);
				}

				viewUtil.UpdateSongTitles(position, songAdapter, tvArtist, tvSong);
			}
		});

		// on item click listener, to display cover information if exists
		carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the tapped song's large cover in a borderless dialog that closes when the
				// image is tapped.
				final Dialog coverDialog = new Dialog(MainActivity.this);
				coverDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				coverDialog.setContentView(getLayoutInflater().inflate(R.layout.image_popup_layout, null));
				coverDialog.setCancelable(true);

				SmartImageView coverImage = (SmartImageView) coverDialog.findViewById(R.id.imagePopupImage);
				// nothing to show without songs
				if (GlobalLastSongs.lastSongsList == null)
					return;

				// With no songs the method returns before show, so the built dialog is never
				// displayed.
				if (GlobalLastSongs.lastSongsList.size() == 0)
					return;

				// A position outside the adapter is caught and logged, and the dialog then shows
				// without an image.
				try {
					coverImage.setImageUrl(songAdapter.getItem(position).Image_big);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				coverImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						coverDialog.dismiss();
					}
				});

				coverDialog.show();
			}
		});
	}

	// initialize volume button
	private void initializeVolumeButton()
	{
		// The knob is tied to the live style so its volume applies to the main stream; played()
		// passes its value to the service.
		ivVolume = (ImageView) findViewById(R.id.ivVolume);
		volumeKnob.initializeVolumeButton(getApplicationContext(), ivVolume, Enums.StreamStyle.MFM_LIVE);
	}

	// start online stream radio
	private void startOnlineRadioPlaying()
	{
		// Asks once whether to autoplay on start; the checkbox decides whether the answer is
		// stored and the prompt skipped next time.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater li = LayoutInflater.from(this);
		View checkLayout = li.inflate(R.layout.checkbox, null);
		cbxDontShowAgain = (CheckBox) checkLayout.findViewById(R.id.skip);
		
		builder.setView(checkLayout);
		builder.setTitle(getString(R.string.program_start_player_title));
		builder.setMessage(getString(R.string.program_start_player));

		// The positive button stores the choice with autoplay on, warns about a slow connection if
		// needed and starts the stream.
		builder.setPositiveButton(getString(R.string.always), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				boolean checkBoxResult = cbxDontShowAgain.isChecked();
				DataManager.SaveApplicationCreateStatus(getApplicationContext(), checkBoxResult, true);
				checkLowMobileNetwork();
				playStream(true, true);
			}
		});

		// The negative button stores autoplay off and gives only the connection warning.
		builder.setNegativeButton(getString(R.string.never), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				boolean checkBoxResult = cbxDontShowAgain.isChecked();
				DataManager.SaveApplicationCreateStatus(getApplicationContext(), checkBoxResult, false);
				checkLowMobileNetwork();
			}
		});

		// With the prompt skipped, the stored StartPlayerOnStart flag decides whether to play.
		if (DataManager.SkipFirstStartMessage == false)
		{
			builder.show();
		}
		else
		{
			checkLowMobileNetwork();
			if (DataManager.StartPlayerOnStart)
			{
				playStream(true, true);
			}
		}
	}
	
	/**
	 * Shows a long toast when the connection is judged slow; it never blocks playback.
	 */
	void checkLowMobileNetwork()
	{
		if(NetworkConnectivity.isConnectedLow(getApplicationContext()))
		{
			Toast.makeText(this, getString(R.string.network_connection_is_low_because), Toast.LENGTH_LONG).show();
		}
	}

	// scrolls to next cover
	private void scrollToNextCover()
	{
		// Moves one cover forward only while a song list exists and the current position is below
		// its size.
		if (GlobalLastSongs.lastSongsList != null)
		{
			int currentCarouselPos = carousel.getSelectedItemPosition();
			if (GlobalLastSongs.lastSongsList.size() > 0
					&& currentCarouselPos < GlobalLastSongs.lastSongsList
							.size()) {
				// Titles use the current position as an index: from position 2 the centre moves to
				// 3 and titles come from index 2, one less than the new centre, as with the now
				// button.
				carousel.setCenterPosition(currentCarouselPos + 1);
				// update labels
				viewUtil.UpdateSongTitles(currentCarouselPos, songAdapter, tvArtist, tvSong);
			}
		}
	}

	// scrolls to prev cover
	private void scrollToPrevCover()
	{
		// Moves one cover back when the position is above 0; from position 3 the centre becomes 2
		// and titles come from index 1.
		int currentCarouselPos = carousel.getSelectedItemPosition();
		if (currentCarouselPos > 0) 
		{
			carousel.setCenterPosition(currentCarouselPos - 1);
			// update labels
			viewUtil.UpdateSongTitles(currentCarouselPos - 2, songAdapter, tvArtist, tvSong);
		}
	}

	// update carousel if song changed
	@SuppressWarnings("deprecation")
	private void updateCarousel()
	{
		// A new adapter is built on each song update instead of refreshing the old one.
		songAdapter = new SongCoverAdapter(this, ScreenUtil.DisplayWidth, ScreenUtil.DisplayHeight, tfBold, tfRegular, carousel.getWidth(), carousel.getHeight());
		carousel.setAdapter(songAdapter);
		songAdapter.notifyDataSetChanged();

		if (songAdapter.getCount() > 0)
		{
			// Centres on the count, the newest song under the carousel's position scheme; an empty
			// list only clears the labels.
			carousel.setCenterPosition(songAdapter.getCount());
		} 
		else 
		{
			tvArtist.setText("");
			tvSong.setText("");
		}
	}

	// start or stop the main stream (returns true if the service was started or stopped)
	boolean playStream(boolean playOrStop, boolean createDialogs)
	{
		// Returns true when a start request was sent, or when stopService reported it stopped the
		// running service; false otherwise.
		if (playOrStop)
		{
			// A start needs a connection; without one the network dialog shows and false is
			// returned.
			if (NetworkConnectivity.isConnected(getApplicationContext()))
			{
				// Clears any earlier dialog so only one progress dialog is up; createDialogs picks
				// start-radio for a fresh start and change-stream for a bitrate switch.
				hideDialogs();
				
				// A dialog show failure is caught and ignored so playback still starts.
				try 
				{
					if(createDialogs)
					{
						startRadioDialog.show();
					}
					else
					{
						changeStreamDialog.show();
					}
				} catch (Exception e) {
				}

				// Clearing the stored title makes the first metadata poll after this start count
				// as a change and refresh the notification.
				StreamManager.MainRadioStreamMetaData = null;

				// stop mix stream player if playing
				if (MixAudioPlaybackService.IsPlaying)
				{
					// The mix player is faded out first so two streams do not play at once.
					if (MixAudioPlaybackService.audioPlaybackInterface != null)
					{
						MixAudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
					}
				}

				// start online stream player
				StreamManager.AudioPlaybackService = new Intent(getApplicationContext(), AudioPlaybackService.class);
				// The intent is kept in StreamManager so the stop branch, here or later, can pass
				// the same intent to stopService.
				StreamManager.AudioPlaybackService.putExtra("audio url", StreamManager.SelectedMainRadioSource.value);
				StreamManager.AudioPlaybackService.putExtra("TITLE", getString(R.string.app_name));
				StreamManager.AudioPlaybackService.putExtra("CONTENT", getString(R.string.motto));
				StreamManager.AudioPlaybackService.putExtra("STREAM_NAME", getString(R.string.live_stream));
				StreamManager.AudioPlaybackService.putExtra("STREAM_TYPE", StreamManager.SelectedMainRadioSource.contentType);
				
				// startService is called from a new thread; the result arrives later through
				// played, bufferStarted or error.
				new Thread(new Runnable() {
					@Override
					public void run() {
						startService(StreamManager.AudioPlaybackService);
					}
				}).start();
				
				// True here means only that the start was requested, not that audio is playing.
				return true;
			}
			else
			{
				// The final argument is false here, unlike the call in onCreate, where it is true.
				DialogHelper.NeedNetworkConnection(getApplicationContext(), this, this, false);
				return false;
			}
		} 
		else 
		{
			// close audio streamer
			if (AudioPlaybackService.IsPlaying)
			{
				// Only a playing service is stopped; when nothing is playing the call returns
				// false and the quality dialog does not restart.
				return stopService(StreamManager.AudioPlaybackService);
			}
			else
				return false;
		}
	}

	/**
	 * The style activity returns here with CLEAR_TOP, so this instance gets the intent in
	 * onNewIntent and not in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		fromMusicKillersActivity(intent);
	}

	/*
	 * Invoked from onNewIntent when going back to this activity from the music killers activity
	 */
	private void fromMusicKillersActivity(Intent intent) 
	{
		// Restores the main screen after the style activity: hides the switcher if asked, removes
		// the loading layer and restarts the main stream if it had been playing.
		if (intent != null)
		{
			// set main page visible from back button pressed on music killers activity page
			if (intent.hasExtra("hideMKChannel"))
			{
				if (intent.getExtras().getBoolean("hideMKChannel"))
				{
					if (isVisibleMKSwitcher)
						hideMusicKillersLogin();
				}
			}
		}


		// hide progress dialog and loading layer if user clicked back button on music killers activity
		hideLoadingLayer();

		boolean playedOnlineStream = false;

		// The flag was set by startMusicKillersActivity from the main player's state; its presence
		// means the mix player may be running and is stopped first.
		if (intent.hasExtra("PlayedOnlineStreamInMainActivitiy")) 
		{
			 playedOnlineStream = intent.getExtras().getBoolean("PlayedOnlineStreamInMainActivitiy");

			// The mix stream is faded out and its service stopped, with a failure there logged and
			// not rethrown.
			if (MixAudioPlaybackService.audioPlaybackInterface != null)
			{
				MixAudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
			}

			try 
			{
				getApplicationContext().stopService(StreamManager.MixAudioPlaybackService);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The main stream is started again only if it was playing before the style activity
			// opened.
			if (playedOnlineStream) 
			{
				startRadioDialog.show();
				playStream(true, true);
			}
		}
	}

	/**
	 * Dismisses any of the three playback dialogs that is showing; exceptions, such as a window
	 * that is gone, are caught and ignored.
	 */
	private void hideDialogs()
	{
		try
		{
			if (startRadioDialog.isShowing())
				startRadioDialog.dismiss();
			
			if (bufferingDialog.isShowing())
				bufferingDialog.dismiss();
			
			if (changeStreamDialog.isShowing())
				changeStreamDialog.dismiss();
		}
		catch(Exception e)
		{}
	}

	/**
	 * Shown before any sync on mobile data: OK starts the sync, and Close ends the activity before
	 * anything is downloaded.
	 */
	private void dialogMobileNetworkActive()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.mobile_network_active));
		builder.setMessage(R.string.maybe_pay_for_using_mobil_network);
		builder.setPositiveButton(R.string.ok,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				// The sync is started first, then the dialog is closed.
				startSyncService();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.close,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				finish();
			}
		});

		builder.show();
	}

	// font Type Faces set
	private void setFontTypeFaces() 
	{
		// Applying Types Faces
		tfBold = Typeface.createFromAsset(getAssets(),"fonts/helvetica-neue-bold.ttf");
		// Both fonts load from assets; artist names are bold and song titles regular.
		tfRegular = Typeface.createFromAsset(getAssets(),"fonts/helvetica-neue1.ttf");
		// ---- assign type faces -----
		tvArtist.setTypeface(tfBold);
		tvSong.setTypeface(tfRegular);
	}

	// make play button
	private void makePlayButton() 
	{
		// Views can be null if the service calls back before startMainOperations has run.
		if(ivPlay != null)
			ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		
		if(ivOnAir != null)
			ivOnAir.setImageDrawable(getResources().getDrawable(R.drawable.onair_off));
	}

	// make stop button
	private void makeStopButton()
	{
		// Null checks as in makePlayButton, since setViews and the service callbacks can both
		// reach here.
		if(ivPlay != null)
			ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.stop));
		
		if(ivOnAir != null)
			ivOnAir.setImageDrawable(getResources().getDrawable(R.drawable.onair_on));
	}

	/**
	 * The options menu offers settings and a stream description page.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			return true;
		}
		else if (id == R.id.action_streamHelper)
		{
			// The stream help needs the stream list, so while MainRadioStreams is null only a
			// toast is shown.
			if(StreamManager.MainRadioStreams == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.syncStreamInProgress), Toast.LENGTH_LONG).show();
			}
			else
			{
				StreamHelper.ShowStreamDescription(getApplicationContext(), this);
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Back first closes the style switcher; otherwise it needs a second press within two seconds
	 * to exit.
	 */
	@Override
	public void onBackPressed() 
	{
		// Closing the switcher uses up this press and does not count towards exiting.
		if (isVisibleMKSwitcher) 
		{
			hideMusicKillersLogin();
			return;
		}

		// A press more than 2000 ms after the last toast shows a new toast: with a toast at 10000
		// ms, a press at 11500 ms exits, while one at 12500 ms shows the toast again.
		if (lastBackPressTime < System.currentTimeMillis() - 2000)
		{
			exitToast = Toast
					.makeText(this,	R.string.press_again_to_exit, Toast.LENGTH_SHORT);
			exitToast.show();

			lastBackPressTime = System.currentTimeMillis();
		}
		else
		{
			super.onBackPressed();
		}
	}

	// hide music killers login stylez
	private void hideMusicKillersLogin() 
	{
		// Flag and button image are reset first, so a fast second tap takes the show path.
		isVisibleMKSwitcher = false;
		ivMusicKillers.setImageDrawable(getResources().getDrawable(R.drawable.musickillers));
		
		// animation for flipper
		ivMKLogo.setAnimation(AnimationHelper.fadeOutAnimation());
		ivMKTitle.setAnimation(AnimationHelper.fadeOutAnimation());
		flipper.setInAnimation(AnimationHelper.fadeInAnimation());
		ivTitle.setAnimation(AnimationHelper.fadeInAnimation());
		flipper.setOutAnimation(AnimationHelper.outToBottomAnimation());
		// The flipper steps back to the main page with a fade in and a slide out to the bottom.
		flipper.showPrevious();

		tvArtist.setAnimation(AnimationHelper.fadeInAnimation());
		tvSong.setAnimation(AnimationHelper.fadeInAnimation());
		
		// show elements
		tvArtist.setVisibility(View.VISIBLE);
		tvSong.setVisibility(View.VISIBLE);
		ivTitle.setVisibility(View.VISIBLE);
		
		// hide mk switcher elements
		ivMKLogo.setAnimation(AnimationHelper.fadeOutAnimation());
		ivMKTitle.setAnimation(AnimationHelper.fadeOutAnimation());
		ivMKLogo.setVisibility(View.GONE);
		ivMKTitle.setVisibility(View.GONE);
		
		// show main gallery button
		rlGallery.setAnimation(AnimationHelper.fadeInAnimation());
		rlGallery.setVisibility(View.VISIBLE);
	}

	// show music killers login stylez
	private void showMusicKillersLogin() 
	{
		// hide tvArtist and tvSong
		tvArtist.setAnimation(AnimationHelper.fadeOutAnimation());
		// Mirror of hideMusicKillersLogin: the song labels, title and gallery button fade out, and
		// the logo and style title fade in.
		tvSong.setAnimation(AnimationHelper.fadeOutAnimation());
		tvArtist.setVisibility(View.GONE);
		tvSong.setVisibility(View.GONE);
		
		// hide main title
		ivTitle.setAnimation(AnimationHelper.fadeOutAnimation());
		ivTitle.setVisibility(View.GONE);

		//show MK switcher elements
		ivMKLogo.setAnimation(AnimationHelper.fadeInAnimation());
		ivMKTitle.setAnimation(AnimationHelper.fadeInAnimation());
		ivMKLogo.setVisibility(View.VISIBLE);
		ivMKTitle.setVisibility(View.VISIBLE);
		
		// hide main gallery button
		rlGallery.setAnimation(AnimationHelper.fadeOutAnimation());
		rlGallery.setVisibility(View.GONE);

		// Set before the flipper moves, so listeners and broadcasts see the switcher as visible at
		// once.
		isVisibleMKSwitcher = true;
		ivMusicKillers.setImageDrawable(getResources().getDrawable(
				R.drawable.musickillers_pressed));
		flipper.setInAnimation(AnimationHelper.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationHelper.fadeOutAnimation());
		// The flipper steps to the style page, sliding in from the bottom while the main page
		// fades out.
		flipper.showNext();
	}

	// start player timer only when playing started
	private void startPlayerTimer() 
	{
		// Started from played(); each tick posts to the UI thread because the Timer runs on its
		// own thread and the work touches views and dialogs.
		playerTimer = new Timer();
		playerTimerTask = new TimerTask() {
			@Override
			public void run()
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// The first tick, at 0 ms, only sets the flag; the second, at 500 ms,
						// calls radioStarted, which cancels this timer.
						if (playerTimerStarted == false)
						{
							playerTimerStarted = true;
						} 
						else
						{
							radioStarted();
						}
					}
				});
			}
		};
		// First run at once, then every 500 ms until stopPlayerTimer cancels it.
		playerTimer.scheduleAtFixedRate(playerTimerTask, 0, 500);
	}

	/**
	 * Marks playback as settled: clears the keep-dialog flag, stops the timer, shows the stop
	 * button, closes dialogs and starts metadata polling.
	 */
	private void radioStarted()
	{
		keepDialogAfterRadioStarted = false;
		stopPlayerTimer();
		makeStopButton();
		hideDialogs();
		startGetMetaData();
	}

	/**
	 * Cancels timer and task and resets the tick flag, so a later played() starts a fresh two-tick
	 * wait.
	 */
	private void stopPlayerTimer() 
	{
		if (playerTimer != null) 
		{
			playerTimer.cancel();
			playerTimer.purge();
		}

		if (playerTimerTask != null) 
		{
			playerTimerTask.cancel();
		}
		
		// Besides stopping the timer it sets the stop button and closes dialogs; onDestroy calls
		// it too, so those steps also run on teardown.
		playerTimerStarted = false;
		
		makeStopButton();
		hideDialogs();
		
		if(changeStreamDialog.isShowing())
		{
			changeStreamDialog.hide();
		}
	}
	
	/**
	 * Shuts down in order: timers first, then both players with a fade, then the chat service,
	 * receivers and handler.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Timers are cancelled first so no tick posts UI work during teardown.
		stopGetMetaData();
		stopPlayerTimer();
		
		// Both players are faded out only when their service reports playing and has a control
		// interface.
		if(MixAudioPlaybackService.IsPlaying && MixAudioPlaybackService.audioPlaybackInterface != null)
		{
			MixAudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
		}
		
		if(AudioPlaybackService.IsPlaying && AudioPlaybackService.audioPlaybackInterface != null)
		{
			AudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
		}

		if (chatServiceIntent != null)
		{
			stopService(chatServiceIntent);
		}

		// Guarded because the receiver is null when the sync never started.
		if (onBroadcast != null)
		{
			unregisterReceiver(onBroadcast);
		}

		// Clears a static count on Musornew so it does not outlive this activity.
		Musornew.count = null;

		if (webAppHandler != null)
		{
			webAppHandler.Stop();
		}

		hideLoadingLayer();
		
		// Matches the unconditional registration at the start of onCreate.
		unregisterReceiver(headphonePlugReceiver);
	}

	// get new Musor and start music killers activity
	private void startMusicKillersActivity(Enums.StreamStyle style) 
	{
		// Opens the style activity for the given style once style data is loaded; otherwise shows
		// a sync message and requests the style XML again.
		if(StylezManager.Stylez == null)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.syncFault), Toast.LENGTH_LONG).show();
			startStylezXMLDownloadAndParse();
		}
		else
		{				
			Intent intent = new Intent(MainActivity.this,MusicKillersActivity.class);
			intent.putExtra("Style", style);
			// Records whether the main stream was playing so fromMusicKillersActivity can restart
			// it on return.
			intent.putExtra("PlayedOnlineStreamInMainActivitiy", AudioPlaybackService.IsPlaying);
			// CLEAR_TOP brings back an existing instance, which is why returning goes through
			// onNewIntent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// show progress and loading layer background if any of radio playing
			if (AudioPlaybackService.IsPlaying || MixAudioPlaybackService.IsPlaying) 
			{
				// The loading layer covers the screen while a playing stream hands over to the new
				// activity.
				showLoadingLayer();
			}
			
			// stop mix stream player
			if (MixAudioPlaybackService.IsPlaying) 
			{
				// Only the mix player is stopped here; the main stream's state is passed along in
				// the intent.
				if (MixAudioPlaybackService.audioPlaybackInterface != null)
				{
					MixAudioPlaybackService.audioPlaybackInterface.stopWithVolumeDown();
				}
				
				try
				{
					getApplicationContext().stopService(StreamManager.MixAudioPlaybackService);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			startActivity(intent);
		}
	}

	// start to get and display stream meta data
	private void startGetMetaData() 
	{
		// Polls every 5000 ms from the start; each tick reads the stream's metadata off the UI
		// thread, then compares on the UI thread.
		metaDataTimer = new Timer();
		metaDataTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// A new reader is built on every tick from the currently selected source, so a
					// changed bitrate is picked up on the next poll.
					streamMeta = new IcyStreamMeta(new URL(StreamManager.SelectedMainRadioSource.value));

					try {
						streamMeta.refreshMeta();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A failed refresh is only logged, and the comparison still runs with whatever
					// string the reader returns.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String metaFullString = streamMeta.getMetaFullString();

								// The notification is refreshed only when the title string differs
								// from the stored one or nothing is stored, as after playStream
								// cleared it.
								if (StreamManager.MainRadioStreamMetaData == null
										|| !StreamManager.MainRadioStreamMetaData.ArtistAndTitle
												.equals(metaFullString)) {
									StreamManager.MainRadioStreamMetaData = new MainRadioStreamMetaData();
									StreamManager.MainRadioStreamMetaData.ArtistAndTitle = metaFullString;
									// Updates the notification through the service's interface
									// when one exists; failures in this block are logged and
									// polling goes on.
									if(AudioPlaybackService.audioPlaybackInterface != null)
										AudioPlaybackService.audioPlaybackInterface
												.updateNotification(getApplicationContext());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 0, 5000);
	}

	// stop get and display stream meta data
	private void stopGetMetaData()
	{
		// Cancels the current timer if there is one; startGetMetaData makes a new one each time.
		if (metaDataTimer != null)
			metaDataTimer.cancel();
	}

	// ----- stream player interface implements -----
	@Override
	public void played() 
	{
		// Called by the service when audio starts; the knob's volume is applied before the settle
		// timer begins.
		if (AudioPlaybackService.audioPlaybackInterface != null) 
		{
			AudioPlaybackService.audioPlaybackInterface.changeVolume(volumeKnob.getVolume());
		}
		
		// radioStarted follows about 500 ms later, on the timer's second tick.
		startPlayerTimer();
	}

	/**
	 * A stopped stream shows the play button, closes dialogs and ends metadata polling.
	 */
	@Override
	public void stopped()
	{
		makePlayButton();
		hideDialogs();
		stopGetMetaData();
	}

	@Override
	public void bufferStarted()
	{
		// Shows the buffering dialog once; show errors are caught and ignored.
		try
		{
			if (!bufferingDialog.isShowing())
			{
				bufferingDialog.show();
			}
		} 
		catch (Exception e)
		{
		}
	}

	@Override
	public void bufferEnded() 
	{
		// Closes the buffering dialog if it is up; errors are logged.
		try {
			if (bufferingDialog.isShowing())
				bufferingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void serviceClosed() 
	{
		makePlayButton();
		
		// After a bitrate switch the stop's callback leaves the change-stream dialog up so it
		// covers the restart.
		if(!keepDialogAfterRadioStarted)
		{
			hideDialogs();
		}
		
		stopGetMetaData();
	}

	/**
	 * On error the play button returns and dialogs close, but metadata polling is not stopped
	 * here.
	 */
	@Override
	public void error() 
	{
		makePlayButton();
		hideDialogs();
	}
	
	//-----------------------------------------------
	
	private class SynchronizationReceiver extends ResultReceiver
	{
	    /**
	     * The Handler decides the thread for onReceiveResult; the one created in initializeObjects
	     * is on the main thread.
	     */
	    public SynchronizationReceiver(Handler handler) 
	    {
	        super(handler);
	    }
	    
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) 
	    {
	        super.onReceiveResult(resultCode, resultData);
	        
	        // Progress codes drive the two dialog bars directly, reading the progress and
	        // secondaryProgress values from the bundle.
	        if(resultCode == SynchronizationService.UPDATE_PROGRESS)
	        {
	            syncWithServerDialog.setProgress(resultData.getInt("progress"));
	        }
	        else if(resultCode == SynchronizationService.UPDATE_SECONDARY_PROGRESS)
	        {
	        	syncWithServerDialog.setSecondaryProgress(resultData.getInt("secondaryProgress"));
	        }
	        else if(resultCode == SynchronizationService.STREAMS_XML_PARSING_COMPLETTED)
	        {
	        	// Result codes become broadcasts, which onBroadcast registered in
	        	// initializeService picks up and acts on.
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_COMPLETTED));
	        }
	        else if(resultCode == SynchronizationService.STREAMS_XML_PARSING_ERROR)
	        {
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_STREAMS_XML_OPERATION_ERROR));
	        }
	        else if(resultCode == SynchronizationService.STYLE_XML_PARSING_COMPLETTED)
	        {
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_STYLE_XML_PARSING_COMPLETTED));
	        }
	        else if(resultCode == SynchronizationService.STYLE_XML_PARSING_ERROR)
	        {
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_STYLE_XML_PARSING_ERROR));
	        }
	        else if(resultCode == SynchronizationService.MAIN_GALLERY_XML_PARSING_COMPLETTED)
	        {
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_MAIN_GALLERY_XML_PARSING_COMPLETTED));
	        }
	        else if(resultCode == SynchronizationService.MAIN_GALLERY_XML_PARSING_ERROR)
	        {
	        	sendBroadcast(new Intent(SynchronizationService.BROADCAST_MAIN_GALLERY_XML_PARSING_ERROR));
	        }
	    }
	}
}
