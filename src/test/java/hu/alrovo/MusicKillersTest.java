/*
 * Robolectric tests for the Music Killers player screen: starting and switching styles, bitrate
 * choice, the volume knob, now-playing details, the settings panel, Back, notification actions,
 * buffering sounds and a stream that cannot open. Each test calls open, which starts MainActivity,
 * waits for a freshly loaded style feed, may start the live stream, and taps a style. Checks read
 * the mix service's private mediaPlayer by reflection and compare its data source with STREAM plus
 * a channel code. Dialog text, drawable identity and notification id 2 are read through
 * Robolectric shadows.
 */
package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import hu.alrovo.data.DataManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.data.StylezManager;
import hu.alrovo.host.Host;
import hu.alrovo.object.stylez.Stylez;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.MixAudioPlaybackService;
import hu.alrovo.service.URLs;

@RunWith(RobolectricTestRunner.class)
public class MusicKillersTest
{
	/**
	 * Stream base; a style code and bitrate such as ch64 or th128 are appended to it.
	 */
	private static final String STREAM = "http://app.station.example/stream/";
	private final Host host = new Host();

	@After
	public void tearDown()
	{
		host.close();
	}

	/** Starts the app, waits for this run's stylez.xml, optionally starts the live stream, and taps a style. */
	private MusicKillersActivity open(int styleButton, boolean live)
	{
		// Compared by reference, so the wait ends only once this launch has stored a new object,
		// not on one already there.
		Stylez before = StylezManager.Stylez;
		MainActivity a = host.launch(MainActivity.class);
		assertTrue(host.runUntil(() -> StylezManager.Stylez != null && StylezManager.Stylez != before, 20000));
		if (live)
		{
			host.tap(a.findViewById(R.id.ivPlay));
			assertTrue(host.runUntil(() -> AudioPlaybackService.IsPlaying, 10000));
		}
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.tap(a.findViewById(styleButton));
		// No wait follows the tap; the caller waits, with waitPlaying or runUntil, for the service
		// to start.
		return (MusicKillersActivity) host.current();
	}

	private void waitPlaying()
	{
		// Needs the start dialog to have been created, because getLatestDialog is dereferenced;
		// the mix counts as playing only once the flag is set and that dialog has closed.
		assertTrue(host.runUntil(() -> MixAudioPlaybackService.IsPlaying && !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	private MediaPlayer player()
	{
		return ReflectionHelpers.getField(host.service(MixAudioPlaybackService.class), "mediaPlayer");
	}

	private void assertPlays(String stream)
	{
		// Both sides go through DataSource.toDataSource, so the addresses are compared in the same
		// string form.
		assertEquals(DataSource.toDataSource(STREAM + stream).toString(), shadowOf(player()).getDataSource().toString());
	}

	private static String dialogText()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when the latest dialog is not showing, so tests can assert that
		// no dialog is open.
		return d.isShowing() ? Host.textOf(d.getWindow().getDecorView()) : "";
	}

	private static boolean shows(View v, int drawable)
	{
		// The same ConstantState means both drawables come from the same resource, which compares
		// images without reading pixels.
		return ((ImageView) v).getDrawable().getConstantState() == v.getResources().getDrawable(drawable).getConstantState();
	}

	private Notification notification()
	{
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	@Test
	public void openingAStyleStopsTheLiveStreamAndPlaysTheStyleWithTheStartingDialog()
	{
		MusicKillersActivity mk = open(R.id.ivClubHouse, true);
		// Opening a style ends the live service completely, not just its playback.
		assertFalse(AudioPlaybackService.IsPlaying);
		assertNull(host.service(AudioPlaybackService.class));
		assertTrue(dialogText(), dialogText().contains("Starting the mix"));
		waitPlaying();
		assertPlays("ch64");
		assertTrue(shows(mk.findViewById(R.id.ivSwitchClubHouse), R.drawable.mk_club_house_button_active));
		assertTrue(shows(mk.findViewById(R.id.ivMixPlay), R.drawable.mk_stream_play_club_house_active));
	}

	@Test
	public void theSwitchButtonsRestartOnTheNewStyleAndTheSameStyleDoesNothing()
	{
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		waitPlaying();
		host.tap(mk.findViewById(R.id.ivSettings));
		// The settings panel is opened first, then the switch is tapped.
		host.tap(mk.findViewById(R.id.ivSwitchTechHouse));
		assertTrue(dialogText(), dialogText().contains("Changing the style"));
		waitPlaying();
		assertPlays("th64");
		assertTrue(shows(mk.findViewById(R.id.ivSwitchTechHouse), R.drawable.mk_tech_house_button_active));
		assertTrue(shows(mk.findViewById(R.id.ivSwitchClubHouse), R.drawable.mk_club_house_button));
		MediaPlayer playing = player();
		// Tapping the style that is already active shows no dialog and keeps the same player in
		// STARTED.
		host.tap(mk.findViewById(R.id.ivSwitchTechHouse));
		host.run(500);
		assertEquals("", dialogText());
		assertSame(playing, player());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
	}

	@Test
	public void aBitrateChoiceRestartsOnItAndIsKeptForItsStyle()
	{
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		waitPlaying();
		host.tap(mk.findViewById(R.id.ivSettings));
		ViewGroup row = mk.findViewById(R.id.rlStreamSelectorContainer);
		// The club house style offers two bitrates; tech house, checked later, offers one.
		assertEquals(2, row.getChildCount());
		assertEquals("64", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("128", ((TextView) row.getChildAt(1)).getText().toString());
		host.tap(row.getChildAt(1));
		assertTrue(dialogText(), dialogText().contains("Starting the mix"));
		waitPlaying();
		assertPlays("ch128");
		host.tap(mk.findViewById(R.id.ivSwitchTechHouse));
		waitPlaying();
		assertEquals(1, row.getChildCount());
		// Returning to club house plays 128 again, so the choice is kept for that style.
		host.tap(mk.findViewById(R.id.ivSwitchClubHouse));
		waitPlaying();
		assertPlays("ch128");
	}

	@Test
	public void stopPlayAndTheVolumeKnobKeepTheMixLevel()
	{
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		waitPlaying();
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		ImageView knob = mk.findViewById(R.id.ivMixVolume);
		long t = SystemClock.uptimeMillis();
		// A drag from the knob's bottom centre to its top centre turns it; the drag ends with the
		// music stream at level 8 and the ch_button_50 image.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, knob.getHeight(), 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, knob.getWidth() / 2f, 0, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 0, 0));
		assertTrue(host.runUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 8, 3000));
		assertTrue(shows(knob, R.drawable.ch_button_50));

		host.tap(mk.findViewById(R.id.ivMixStop));
		assertFalse(MixAudioPlaybackService.IsPlaying);
		assertNull(host.service(MixAudioPlaybackService.class));
		assertTrue(shows(mk.findViewById(R.id.ivMixStop), R.drawable.mk_stream_stop_club_house_active));
		// The system volume is changed while stopped, so the restart must bring the mix back to
		// its own level of 8.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

		host.tap(mk.findViewById(R.id.ivMixPlay));
		assertTrue(dialogText(), dialogText().contains("Starting the mix"));
		waitPlaying();
		assertTrue(shows(mk.findViewById(R.id.ivMixPlay), R.drawable.mk_stream_play_club_house_active));
		assertTrue(host.runUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 8, 3000));
		assertTrue(shows(knob, R.drawable.ch_button_50));
	}

	@Test
	public void nowPlayingNamesTheDjFromTheStreamTitleOnScreenAndInTheNotification() throws Exception
	{
		MusicKillersActivity mk = open(R.id.ivTechHouse, false);
		waitPlaying();
		ImageView dj = mk.findViewById(R.id.ivDJImage);
		assertTrue(host.runUntil(() -> dj.getDrawable() != null, 10000));
		String title = ((TextView) mk.findViewById(R.id.tvMixTitle)).getText().toString();
		String date = ((TextView) mk.findViewById(R.id.tvMixDate)).getText().toString();
		// Either of the two mixes may be the one the stream title names, so both title-and-date
		// pairs are accepted.
		assertTrue(title + date, Arrays.asList("Warehouse Mix(2014.04.28)", "Deep Tools(2014.03.30)").contains(title + date));
		assertEquals("Mixed by DJ TWELVE", ((TextView) mk.findViewById(R.id.tvMixArtist)).getText().toString());
		assertEquals("DJ TWELVE - RESIDENT", ((TextView) mk.findViewById(R.id.tvMixDJ)).getText().toString());
		// The DJ picture must match the channel image file from the stub data pixel for pixel, as
		// checked by sameAs.
		Bitmap channel = BitmapFactory.decodeFile("stubs/data/app.station.example/img/dj12/c1.jpg");
		assertTrue(((BitmapDrawable) dj.getDrawable()).getBitmap().sameAs(channel));
		// The notification text is the title, " - Mixed by DJ TWELVE ", then the date.
		assertEquals(title + " - Mixed by DJ TWELVE " + date,
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// after Back no title polling is left: nothing stores a title any more (a poll comes every 10 s)
		mk.onBackPressed();
		host.run(300);
		StreamManager.SelectedMusicKillersStreamMetaData = null;
		host.run(11000);
		assertNull(StreamManager.SelectedMusicKillersStreamMetaData);
	}

	@Test
	public void aStreamTitleNamingNoKnownDjStillShowsTheMix() throws Exception
	{
		// the feed no longer lists the tech house DJ whose mixes the stream names
		String xml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/app.streamradio.example/stylez.xml")), "UTF-8");
		// String.replace changes every <id>12</id> in the feed before the app syncs it.
		hu.alrovo.stubserver.StubServer.serve("app.streamradio.example/stylez.xml", xml.replace("<id>12</id>", "<id>99</id>"));
		MusicKillersActivity mk = open(R.id.ivTechHouse, false);
		waitPlaying();
		assertTrue(host.runUntil(() -> mk.findViewById(R.id.llMainContent).getVisibility() == View.VISIBLE, 10000));
		// The mix still shows, with the artist prefix left empty of a name and the DJ field blank.
		assertEquals("Mixed by ", ((TextView) mk.findViewById(R.id.tvMixArtist)).getText().toString());
		assertEquals("", ((TextView) mk.findViewById(R.id.tvMixDJ)).getText().toString());
	}

	@Test
	public void theSettingsPanelInformationLinksAndBottomButtons()
	{
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		waitPlaying();
		View panel = mk.findViewById(R.id.llSettings);
		host.tap(mk.findViewById(R.id.ivSettings));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, mk.findViewById(R.id.ivMKNonStop).getVisibility());
		// Back first closes the panel and stays on this screen.
		mk.onBackPressed();
		host.run(200);
		assertEquals(View.GONE, panel.getVisibility());
		assertSame(mk, host.current());

		host.tap(mk.findViewById(R.id.ivInformation));
		assertTrue(dialogText(), dialogText().startsWith("Information\nMusic Killers"));
		ShadowDialog.getLatestDialog().dismiss();

		host.tap(mk.findViewById(R.id.ivfacebook));
		Intent fb = host.lastOutside();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		// Both links open the fixed addresses held in URLs.
		assertEquals(URLs.FACEBOOK_PAGE, fb.getDataString());
		host.tap(mk.findViewById(R.id.ivSoundCloud));
		Intent sc = host.lastOutside();
		assertEquals(URLs.SOUNDCLOUD_PAGE, sc.getDataString());

		host.tap(mk.findViewById(R.id.ivBringUs));
		assertTrue(host.current() instanceof BringUsActivity);
		// Back from BringUs returns to the same MusicKillersActivity instance.
		host.current().onBackPressed();
		host.run(200);
		assertSame(mk, host.current());
		host.tap(mk.findViewById(R.id.ivContact));
		assertTrue(host.current() instanceof ContactActivity);
	}

	@Test
	public void backReturnsToTheMainScreenAndRestartsTheLiveStream()
	{
		MusicKillersActivity mk = open(R.id.ivRNB, true);
		waitPlaying();
		// a stream faded out keeps its saved level (3, the knob's first position)
		assertEquals(3, (int) DataManager.Volume_Live);
		// The mix level also settles at 3.
		assertTrue(host.runUntil(() -> DataManager.Volume_Mix == 3, 3000));
		mk.onBackPressed();
		assertTrue(host.runUntil(() -> AudioPlaybackService.IsPlaying, 10000));
		// The mix level is still 3 after Back has restarted the live stream.
		assertEquals(3, (int) DataManager.Volume_Mix);
		assertTrue(host.current() instanceof MainActivity);
		assertTrue(mk.isDestroyed());
		assertFalse(MixAudioPlaybackService.IsPlaying);
		assertNull(host.service(MixAudioPlaybackService.class));
		// The main screen shows the station name again, with the Music Killers logo hidden.
		assertEquals(View.GONE, host.current().findViewById(R.id.ivMKLogo).getVisibility());
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.tvName).getVisibility());
	}

	@Test
	public void theNotificationBringsTheChannelBackAndPausesAndResumesTheMix() throws Exception
	{
		MusicKillersActivity mk = open(R.id.ivNuDisco, false);
		waitPlaying();
		host.tap(mk.findViewById(R.id.ivBringUs));
		assertTrue(host.current() instanceof BringUsActivity);
		Notification n = notification();
		// The notification's content intent brings the channel screen back from BringUsActivity.
		n.contentIntent.send();
		host.run(200);
		assertSame(mk, host.current());

		MediaPlayer mp = player();
		// a wrong-state call throws, as on a device
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Action 1 pauses and action 0 resumes the same player.
		n.actions[1].actionIntent.send();
		host.run(200);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).getState());
		n.actions[0].actionIntent.send();
		host.run(200);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		// the stop action that keeps the service, then play: the mix starts again on a new player
		host.app.sendBroadcast(new Intent(MixAudioPlaybackService.BROADCAST_PLAYBACK_STOP));
		host.run(200);
		n.actions[0].actionIntent.send();
		// A new player instance must appear and start.
		assertTrue(host.runUntil(() -> MixAudioPlaybackService.IsPlaying && player() != mp, 3000));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
	}

	@Test
	public void theBufferingSoundsPlayersAreReleasedAndAStoppedMixLeavesNoCheckRunning()
	{
		// Every source gets a media info: the ch64 stream lasts 600000 ms and any other source
		// 1000 ms, with a buffer underrun scheduled at 3000 ms for 60000 ms, which brings up the
		// buffering dialog.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// the stream, and the one-second buffering sound
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(STREAM + "ch64")) ? 600000 : 1000, 100);
			info.scheduleBufferUnderrunAtOffset(3000, 60000);
			return info;
		});
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Records the shadow of every MediaPlayer created, the buffering sounds' players included.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		waitPlaying();
		assertTrue(host.runUntil(() -> dialogText().contains("Buffering"), 10000));
		// Buffering lasts another 2500 ms, so more buffering-sound players get created before the
		// stop.
		host.run(2500);
		MixAudioPlaybackService service = host.service(MixAudioPlaybackService.class);
		host.tap(mk.findViewById(R.id.ivMixStop));
		host.run(1500);
		assertTrue(players.size() > 2);	// the stream and its buffering sounds
		for (ShadowMediaPlayer p : players)
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
		// The service's sound handler must have no pending callback, so nothing restarts a
		// buffering sound after the stop.
		assertFalse(ReflectionHelpers.<Handler>getField(service, "handlerNotificationSoundPlayer")
				.hasCallbacks(ReflectionHelpers.getField(service, "handlerNotificationSoundPlayerRunable")));
	}

	@Test
	public void aStreamThePlayerCannotOpenEndsTheStart()
	{
		// Wrong-state calls throw on every player, as they would on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Setting the ch64 stream as a data source throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM + "ch64"), new IOException("no such stream"));
		MusicKillersActivity mk = open(R.id.ivClubHouse, false);
		// The failed open ends the start: the service goes away, no dialog stays open and the stop
		// button shows as active.
		assertTrue(host.runUntil(() -> host.service(MixAudioPlaybackService.class) == null, 5000));
		assertEquals("", dialogText());
		assertTrue(shows(mk.findViewById(R.id.ivMixStop), R.drawable.mk_stream_stop_club_house_active));
	}
}
