/*
 * Robolectric tests of the main screen's live radio: play and stop through AudioPlaybackService,
 * quality and volume kept across restarts, notification actions, the stream title, the song
 * history carousel, buffering, a stream that fails to open, calls and headphones, and the style
 * switcher. A create listener set before each test records every MediaPlayer shadow in players,
 * and player(url) looks up the newest one given a url. start answers the two start questions, and
 * later helpers send touches, broadcasts and pending intents, each followed by a short run. res
 * reads which drawable resource an icon shows, so the tests read play or stop state from images.
 */
package hu.alrovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import hu.alrovo.host.Host;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest
{
	/**
	 * LIVE64 is the stream played while no quality was chosen. LIVE128 is played after the second
	 * quality item is picked.
	 */
	private static final String LIVE64 = "http://app.station.example/stream/live64";
	private static final String LIVE128 = "http://app.station.example/stream/live128";

	private final Host host = new Host();
	/**
	 * A synchronized list. player() holds its lock while iterating, as such a list requires.
	 */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set by start. A test that restarts the app calls start again, so this always holds the
	 * current main screen.
	 */
	private MainActivity a;

	@Before
	public void setUp()
	{
		// Registered before start creates any player. aStreamThePlayerCannotOpenEndsTheStart
		// replaces it, so players stays empty there.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	@Test
	public void playStartsTheServiceAndStopEndsIt()
	{
		start();
		ImageView play = view(R.id.ivPlay);
		host.tap(play);
		Dialog starting = ShadowDialog.getLatestDialog();
		assertTrue(starting.isShowing());
		assertTrue(Host.textOf(starting.getWindow().getDecorView()).contains(a.getString(R.string.startingRadioPleaseWait)));
		// The play icon turns to stop once playback has started, and the starting dialog must be
		// closed by then.
		assertTrue(host.runUntil(() -> res(play) == R.drawable.stop, 10000));
		assertFalse(starting.isShowing());
		assertEquals(R.drawable.onair_on, res(view(R.id.ivOnAir)));
		assertEquals(State.STARTED, player(LIVE64).getState());

		// A second tap stops playback and ends the service.
		host.tap(play);
		assertTrue(host.runUntil(() -> res(play) == R.drawable.play, 5000));
		assertNull(host.service(AudioPlaybackService.class));
		assertEquals(R.drawable.onair_off, res(view(R.id.ivOnAir)));

		// With the network set to -1, play shows the no-network alert, and no service exists 1500
		// ms later.
		host.setNetwork(-1);
		host.tap(play);
		assertNotNull(alert(R.string.no_network_connection));
		host.run(1500);
		assertNull(host.service(AudioPlaybackService.class));
	}

	@Test
	public void qualityRestartsTheStreamAndIsKeptForTheNextStart()
	{
		start();
		TextView quality = view(R.id.tvSetQuality);
		assertNotNull(quality.getAnimation());
		playAndWait();
		host.tap(quality);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "64 kb/s (mobile)", "128 kb/s (high quality)" }, shadowOf(list).getItems());
		assertNull(quality.getAnimation());
		// Item 1 is 128 kb/s: the label changes, and the stream restarts on LIVE128.
		shadowOf(list).clickOnItem(1);
		assertEquals("128 kb/s", quality.getText().toString());
		assertTrue(host.runUntil(() -> player(LIVE128) != null && player(LIVE128).getState() == State.STARTED, 10000));
		assertTrue(host.runUntil(() -> res(view(R.id.ivPlay)) == R.drawable.stop, 3000));

		// Closing the host and starting again shows the chosen quality survives a new launch.
		host.close();
		start();
		assertEquals("128 kb/s", ((TextView) view(R.id.tvSetQuality)).getText().toString());
		assertNull(((TextView) view(R.id.tvSetQuality)).getAnimation());
	}

	@Test
	public void volumeKnobSetsTheMusicVolumeAndIsRestored()
	{
		start();
		playAndWait();
		ImageView knob = view(R.id.ivVolume);
		// The knob starts at volume_5 with the music stream at 3.
		assertEquals(R.drawable.volume_5, res(knob));
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(host.runUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3, 3000));
		// a finger turns the knob to its top (130 degrees)
		touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0);
		touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() / 2f, 0);
		touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 0);
		assertEquals(R.drawable.volume_11, res(knob));
		assertTrue(host.runUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 8, 3000));

		host.close();
		start();
		assertEquals(R.drawable.volume_11, res(view(R.id.ivVolume)));
	}

	@Test
	public void notificationActionsPauseResumeAndStop() throws Exception
	{
		start();
		playAndWait();
		// The foreground notification carries the app name, the motto and three actions. The test
		// uses them as 0 play, 1 pause and 2 stop.
		Notification n = shadowOf(host.service(AudioPlaybackService.class)).getLastForegroundNotification();
		assertEquals(a.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(a.getString(R.string.motto), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, n.actions.length);
		ShadowMediaPlayer p = player(LIVE64);
		// With EMULATE, a call in the wrong player state throws, so a pause on an unstarted player
		// would fail the test.
		p.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);	// a wrong-state call throws, as on a device
		send(n.actions[1].actionIntent);
		assertEquals(State.PAUSED, p.getState());
		send(n.actions[0].actionIntent);
		assertEquals(State.STARTED, p.getState());
		// the stop action that keeps the service, then play: the stream starts again on a new player
		host.app.sendBroadcast(new Intent(AudioPlaybackService.BROADCAST_PLAYBACK_STOP));
		send(n.actions[0].actionIntent);
		// The newest LIVE64 player must be a new one, not p, and started.
		assertTrue(host.runUntil(() -> player(LIVE64) != p && player(LIVE64).getState() == State.STARTED, 3000));
		host.run(1000);	// the screen takes the start (its check runs every 500 ms)
		send(n.actions[2].actionIntent);
		assertTrue(host.runUntil(() -> host.service(AudioPlaybackService.class) == null, 3000));
		assertEquals(R.drawable.play, res(view(R.id.ivPlay)));
	}

	@Test
	public void aStopFromTheNotificationWhileTheAppOpensAgainKeepsItUp() throws Exception
	{
		// the stream asked for just before leaving plays on; its stop comes before the reopened screen is built
		start();
		host.tap(view(R.id.ivPlay));
		a.onBackPressed();
		a.onBackPressed();
		host.run(10);
		assertTrue(a.isDestroyed());
		assertTrue(host.runUntil(() -> AudioPlaybackService.IsPlaying, 5000));
		// Sent without the send helper, so no time runs between the stop and the relaunch.
		shadowOf(host.service(AudioPlaybackService.class)).getLastForegroundNotification().actions[2].actionIntent.send();
		a = host.launch(MainActivity.class);
		host.run(300);
		assertNull(host.service(AudioPlaybackService.class));
		assertTrue(host.runUntil(() -> alert(R.string.facebookLogin) != null, 20000));
		assertEquals(R.drawable.play, res(view(R.id.ivPlay)));
	}

	@Test
	public void streamTitleBecomesTheNotificationText()
	{
		// the newest song's ICY title fills its metadata block exactly, with no padding after "';"
		String title = "Artist E - Song E";
		// ICY metadata comes in 16-byte blocks. "StreamTitle='" is 13 characters, the title 17 and
		// "';" 2, so 32 characters fill two blocks with no padding.
		assertEquals(0, ("StreamTitle='" + title + "';").length() % 16);
		start();
		playAndWait();
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(() -> {
			// The playback notification is read by id 1.
			Notification n = shadowOf(nm).getNotification(1);
			return n != null && title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}, 15000));
	}

	@Test
	public void songHistoryCarouselMovesShowsCoversAndReloads()
	{
		start();
		TextView artist = view(R.id.tvName), song = view(R.id.tvSong);
		assertTrue(host.runUntil(() -> "Artist E".equals(artist.getText().toString()), 15000));
		assertEquals("Song E", song.getText().toString());
		ImageView scroller = view(R.id.ivScroller);
		// The scroller's x for the newest song. Going back in history moves it left.
		float newest = scroller.getX();
		host.tap(view(R.id.ivCoverPrev));
		assertEquals("Artist D", artist.getText().toString());
		assertEquals("Song D", song.getText().toString());
		host.tap(view(R.id.ivCoverPrev));
		assertEquals("Artist C", artist.getText().toString());
		assertTrue(scroller.getX() < newest);
		host.tap(view(R.id.ivCoverNext));
		assertEquals("Artist D", artist.getText().toString());
		host.tap(view(R.id.ivCoverNow));
		assertEquals("Artist E", artist.getText().toString());
		// A swipe 300 px to the left steps one song back, and one to the right steps forward
		// again.
		swipe(scroller, -300);
		assertEquals("Artist D", artist.getText().toString());
		swipe(scroller, 300);
		assertEquals("Artist E", artist.getText().toString());

		View carousel = view(R.id.carousel);
		// A tap at the carousel's centre opens the cover popup, whose image must change from the
		// loading drawable within 5000 ms.
		tapAt(carousel, carousel.getWidth() / 2f, carousel.getHeight() / 2f);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		ImageView cover = popup.findViewById(R.id.imagePopupImage);
		assertTrue(host.runUntil(() -> res(cover) != R.drawable.loading, 5000));
		host.tap(cover);
		assertFalse(popup.isShowing());

		// A song added to the served history appears after the app reloads it, within 40000 ms.
		StubServer.addSong("12:20|Artist F|Song F|http://mobile.radio.example/now-playing-small/s1.jpg");
		assertTrue(host.runUntil(() -> "Artist F".equals(artist.getText().toString()), 40000));
		assertEquals("Song F", song.getText().toString());
	}

	@Test
	public void bufferingShowsItsDialogAndCancellingItStopsTheStream()
	{
		// LIVE64 lasts 600000 ms and any other source, the buffering sound, 1000 ms, each with a
		// 100 ms preparation delay. Every source stalls 3000 ms in for 60000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// the stream, and the one-second buffering sound
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(LIVE64)) ? 600000 : 1000, 100);
			info.scheduleBufferUnderrunAtOffset(3000, 60000);
			return info;
		});
		start();
		playAndWait();
		String buffering = a.getString(R.string.buffering);
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& Host.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(buffering), 10000));
		// Lets the one-second buffering sound play more than once before the dialog is cancelled.
		host.run(2500);
		AudioPlaybackService service = host.service(AudioPlaybackService.class);
		// Back on the buffering dialog cancels it, which stops the stream and ends the service.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(host.runUntil(() -> host.service(AudioPlaybackService.class) == null, 3000));
		assertEquals(R.drawable.play, res(view(R.id.ivPlay)));
		// each buffering sound's player is released once it has played, and the stopped service's check ends
		host.run(1500);
		assertTrue(players.size() > 2);	// the stream and its buffering sounds
		for (ShadowMediaPlayer p : players)
			assertEquals(State.END, p.getState());
		// The service's handler must hold no pending check for the notification sound once the
		// service is stopped.
		assertFalse(ReflectionHelpers.<Handler>getField(service, "handlerNotificationSoundPlayer")
				.hasCallbacks(ReflectionHelpers.getField(service, "handlerNotificationSoundPlayerRunable")));
	}

	@Test
	public void aStreamThePlayerCannotOpenEndsTheStart()
	{
		// This listener replaces the recording one, so each player throws on wrong-state calls and
		// players stays empty. The IOException is thrown when LIVE64 is given as data source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE64), new IOException("no such stream"));
		start();
		host.tap(view(R.id.ivPlay));
		assertTrue(host.runUntil(() -> host.service(AudioPlaybackService.class) == null, 5000));
		assertEquals(R.drawable.play, res(view(R.id.ivPlay)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callsAndUnpluggedHeadphonesPauseTheStream()
	{
		start();
		playAndWait();
		ShadowMediaPlayer p = player(LIVE64);
		// Ringing pauses, and idle resumes, the same player.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(State.PAUSED, p.getState());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(State.STARTED, p.getState());
		// An outgoing call pauses too, and a later idle resumes.
		host.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0612345678"));
		host.run(300);
		assertEquals(State.PAUSED, p.getState());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(State.STARTED, p.getState());
		// Headset state 0 pauses playback. It is sent sticky, so a receiver that registers later
		// still gets it.
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		host.run(300);
		assertEquals(State.PAUSED, p.getState());
	}

	@Test
	public void musicKillersSwitcherShowsAndHidesAndBackHidesItFirst()
	{
		start();
		View mk = view(R.id.ivMusikKillers);
		// The four style buttons the switcher shows and hides.
		int[] styles = { R.id.ivTechHouse, R.id.ivClubHouse, R.id.ivRNB, R.id.ivNuDisco };
		host.tap(mk);
		for (int id : styles)
			assertTrue(view(id).isShown());
		assertFalse(view(R.id.tvName).isShown());
		host.tap(mk);
		for (int id : styles)
			assertFalse(view(id).isShown());
		assertTrue(view(R.id.tvName).isShown());

		host.tap(mk);
		// Back with the switcher open only hides it. The screen does not finish and no toast
		// appears.
		a.onBackPressed();
		host.run(100);
		assertFalse(view(R.id.ivTechHouse).isShown());
		assertFalse(a.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- a person's part

	/** Launches the app and answers its two start questions: no Facebook login, and the radio is not started by itself. */
	private void start()
	{
		a = host.launch(MainActivity.class);
		assertTrue(host.runUntil(() -> alert(R.string.facebookLogin) != null, 20000));
		// The negative buttons decline the Facebook login and the automatic radio start.
		host.tap(alert(R.string.facebookLogin).getButton(DialogInterface.BUTTON_NEGATIVE));
		host.tap(alert(R.string.program_start_player_title).getButton(DialogInterface.BUTTON_NEGATIVE));
	}

	private void playAndWait()
	{
		// Fails the test unless the play icon turns to stop within 10000 ms.
		host.tap(view(R.id.ivPlay));
		assertTrue(host.runUntil(() -> res(view(R.id.ivPlay)) == R.drawable.stop, 10000));
	}

	private void phoneState(String state)
	{
		// Sends the phone state change as an app broadcast and runs 300 ms so the player reacts
		// before the caller asserts.
		host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		host.run(300);
	}

	/**
	 * Runs 300 ms after sending so the service has handled the action before the caller reads the
	 * player state.
	 */
	private void send(PendingIntent intent) throws PendingIntent.CanceledException
	{
		intent.send();
		host.run(300);
	}

	/**
	 * One touch event at the current uptime, at (x, y) in the view's coordinates, followed by 50
	 * ms of running.
	 */
	private void touch(View v, int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		host.run(50);
	}

	/**
	 * Press and release at the same point 50 ms apart, short enough to count as a tap.
	 */
	private void tapAt(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.run(50);
	}

	/** A quick horizontal swipe over the view, dx pixels long. */
	private void swipe(View v, float dx)
	{
		// The swipe is centred on the view: with width 400 and dx -300, it starts at x 350, moves
		// in five 10 ms steps of -60 to 50, and lifts at 60 ms.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 5; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x + dx * k / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		host.run(50);
	}

	// ---- what the screen and the device show

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id)
	{
		// The unchecked cast means a wrong view type throws ClassCastException at the caller's
		// assignment, not here.
		return (T) a.findViewById(id);
	}

	private static int res(ImageView v)
	{
		// The resource id the image's drawable was made from, compared against R.drawable ids to
		// read icon state.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private AlertDialog alert(int title)
	{
		// The first shown dialog that is an AlertDialog, is still showing and has a title equal to
		// the string for title. Returns null if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && a.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	/** The device's player last given the url. */
	private ShadowMediaPlayer player(String url)
	{
		DataSource source = DataSource.toDataSource(url);
		synchronized (players)
		{
			// Scans from the end, so the most recently created player for that url wins.
			for (int k = players.size() - 1; k >= 0; k--)
				if (source.equals(players.get(k).getDataSource()))
					return players.get(k);
		}
		return null;
	}
}
