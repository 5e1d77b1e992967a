/*
 * Robolectric tests for the Music Killers screen's playlist, new-mix and news tabs. Each test
 * first calls open, which starts MainActivity, waits for the synced feed files, taps into a style
 * and waits until the style's mix service plays, then keeps the resulting activity in mk. The tab
 * helper taps an indicator and returns the row container from the embedded tab activity. The text,
 * image and url helpers read a row's TextView text, the resource id its drawable came from, and a
 * private url field. The host drives the app and its clock and is closed after every test.
 */
package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hu.alrovo.component.ComponentPlaylist;
import hu.alrovo.data.NewmixManager;
import hu.alrovo.host.Host;
import hu.alrovo.service.MixAudioPlaybackService;
import hu.alrovo.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicKillersTabsTest
{
	/**
	 * Indexes passed to the TabWidget's getChildAt; index 0 is not used by these tests.
	 */
	private static final int PLAYLIST = 1, NEW_MIX = 2, NEWS = 3;
	/**
	 * Base of the mix file addresses; the mix-row test appends a percent-encoded file name to it.
	 */
	private static final String MIXES = "http://mobile.station.example/sites/default/files/";
	private final Host host = new Host();
	/**
	 * Set only by open, so every test calls open before tab, tabActivity or any use of mk.
	 */
	private MusicKillersActivity mk;

	@After
	public void tearDown()
	{
		// JUnit runs this after every test, failing ones included, so the host is closed even when
		// an assertion throws.
		host.close();
	}

	/** From the start: the syncs, the Music Killers button and a style, whose channel then plays. */
	private void open(int styleButton)
	{
		MainActivity a = host.launch(MainActivity.class);
		// Waits up to 20000 ms for each file the start-up syncs write into the app's files
		// directory; the file name is the assertion message, so a timeout names the missing file.
		for (String f : new String[] { "streams.xml", "stylez.xml", "news.xml", "newmix.xml", "clubhouse.m3u", "nudisco.m3u" })
			assertTrue(f, host.runUntil(() -> new File(a.getFilesDir(), f).exists(), 20000));
		host.run(1000);
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.tap(a.findViewById(styleButton));
		// Both must hold: the screen has switched to the Music Killers activity and the static
		// IsPlaying flag shows the style's channel has started.
		assertTrue(host.runUntil(() -> host.current() instanceof MusicKillersActivity && MixAudioPlaybackService.IsPlaying, 15000));
		host.run(1000);
		// This cast holds because the wait above only succeeds once the current activity is a
		// MusicKillersActivity.
		mk = (MusicKillersActivity) host.current();
	}

	/** Taps the tab's indicator; the tab's rows. */
	private ViewGroup tab(int index)
	{
		host.tap(mk.getTabWidget().getChildAt(index));
		host.run(300);
		// The tab's content lives in a child activity run by the tab host's LocalActivityManager,
		// so the rows are looked up there and not in mk; the result is null when that activity has
		// no llSvScrollView.
		return (ViewGroup) tabActivity().findViewById(R.id.llSvScrollView);
	}

	private Activity tabActivity()
	{
		return mk.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id)
	{
		// Uses the Robolectric shadow of the drawable to get the resource id it was inflated from,
		// so tests can compare icons by R.drawable id.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String url(View parent, int id)
	{
		// Reads the view's private url field by reflection, so the expected image address can be
		// checked without waiting for the picture to load.
		return ReflectionHelpers.getField(parent.findViewById(id), "url");
	}

	/** A touch that opens something outside the app: the intent it asked for. */
	private Intent press(View v)
	{
		host.tap(v);
		// The host records intents for activities outside the app, so the test reads the one this
		// tap produced.
		return host.lastOutside();
	}

	/** Seconds in "(mm:ss)" or "... hh:mm:ss ...". */
	private static int seconds(String s)
	{
		// Keeps only digits and colons, then folds each part in base 60: "(01:05)" gives 65, and
		// "Available for 47:59:58" gives 47*3600 + 59*60 + 58 = 172798. Text with no digits leaves
		// an empty part, and parseInt then throws.
		String[] p = s.replaceAll("[^0-9:]", "").split(":");
		int n = 0;
		for (String x : p)
			n = n * 60 + Integer.parseInt(x);
		return n;
	}

	@Test
	public void newMixListsAvailableMixesMostTimeLeftFirstAndCountsDown()
	{
		open(R.id.ivClubHouse);
		ViewGroup rows = tab(NEW_MIX);
		// Rows appear only after the mixes load, so the test waits for all four before reading
		// them.
		assertTrue(host.runUntil(() -> rows.getChildCount() == 4, 10000));
		// Expected order is most time left first; the last row's mix is the one that runs out
		// during the test.
		String[] titles = { "Warehouse Mix", "Summer Mix", "Night Mix", "Last Call" };
		for (int k = 0; k < 4; k++)
			assertEquals(titles[k], text(rows.getChildAt(k), R.id.tvPlaylistTitle));
		View summer = rows.getChildAt(1);
		assertEquals("Club House session - clubhouse", text(summer, R.id.tvMixTitleAlt));
		// DJ Seven's own new-mix picture from the stylez feed, not the page's
		assertEquals("http://app.station.example/img/dj07/mix.jpg", url(summer, R.id.ivDJImage));
		// The picture counts as loaded once the ImageView holds a BitmapDrawable instead of its
		// initial drawable.
		assertTrue(host.runUntil(() -> ((ImageView) summer.findViewById(R.id.ivDJImage)).getDrawable() instanceof BitmapDrawable, 5000));
		View first = rows.getChildAt(0);
		// The "47:59:" prefix means less than 48 hours remain, and the seconds part is left open
		// because the clock keeps running.
		assertTrue(host.runUntil(() -> text(first, R.id.tvListenCounter).startsWith("Available for 47:59:"), 5000));
		int before = seconds(text(first, R.id.tvListenCounter));
		host.run(3000);
		int after = seconds(text(first, R.id.tvListenCounter));
		// After 3000 ms the counter must have dropped, by at most 5 seconds, which allows for tick
		// timing.
		assertTrue(before + " -> " + after, after < before && after >= before - 5);
		// Row 3's mix expires during the wait, and its counter text is replaced by the message.
		assertTrue(host.runUntil(() -> text(rows.getChildAt(3), R.id.tvListenCounter).equals("This mix is no longer available."), 10000));
	}

	@Test
	public void aMixRowPlaysItsMixInsteadOfTheChannelFollowsSeeksAndStops()
	{
		open(R.id.ivClubHouse);
		// The style's channel service is taken before the tap, so the next check can confirm the
		// row started a different service instance.
		MixAudioPlaybackService channel = host.service(MixAudioPlaybackService.class);
		ViewGroup rows = tab(NEW_MIX);
		assertTrue(host.runUntil(() -> rows.getChildCount() == 4, 10000));
		View row = rows.getChildAt(1);
		ImageView play = row.findViewById(R.id.ivPlay);
		host.tap(play);
		// The progress dialog is already showing when the tap returns, before the mix plays.
		ProgressDialog starting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(starting.isShowing());
		assertEquals("Starting the mix, please wait…", shadowOf(starting).getMessage().toString());
		MixAudioPlaybackService mix = host.service(MixAudioPlaybackService.class);
		assertNotSame(channel, mix);
		// The row's mix address is the base plus the file name with every space encoded as %20.
		assertEquals(MIXES + "mixes/07%20-%20Summer%20Mix%20-%20(2014_05_01)%20-%2061_30.mp3", ReflectionHelpers.getField(mix, "url"));
		assertTrue(host.runUntil(() -> !starting.isShowing() && MixAudioPlaybackService.IsPlaying, 10000));
		assertEquals(R.drawable.mixer_button_stop_active, image(row, R.id.ivPlay));

		// Playback must have advanced at least one second before the seek, so the later position
		// checks start from a running player.
		assertTrue(host.runUntil(() -> seconds(text(row, R.id.tvCurrentPlayTime)) >= 1, 5000));
		SeekBar bar = row.findViewById(R.id.sbSeeker);
		// Touch x is the middle of the track between the bar's paddings, which maps to 50%
		// progress.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same x form a tap on the bar, which seeks to that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		assertTrue(host.runUntil(() -> seconds(text(row, R.id.tvCurrentPlayTime)) >= 290, 5000));
		int at = seconds(text(row, R.id.tvCurrentPlayTime));
		// Half the mix lands near 300 seconds; the 290–310 window and a progress within 1 of 50
		// allow for rounding and ticks.
		assertTrue(at + "", at <= 310 && Math.abs(bar.getProgress() - 50) <= 1);
		// Time must keep growing after the seek, showing that the player resumed and did not stop.
		assertTrue(host.runUntil(() -> seconds(text(row, R.id.tvCurrentPlayTime)) > at, 5000));

		// A second tap on the same button stops the mix. The service is gone, the time resets to
		// "(00:00)" and the play icon returns.
		host.tap(play);
		host.run(500);
		assertNull(host.service(MixAudioPlaybackService.class));
		assertFalse(MixAudioPlaybackService.IsPlaying);
		assertEquals("(00:00)", text(row, R.id.tvCurrentPlayTime));
		assertEquals(R.drawable.mixer_button_play_active, image(row, R.id.ivPlay));
	}

	@Test
	public void leavingTheChannelWhileAMixRowPlaysEndsTheRowsPolling()
	{
		open(R.id.ivClubHouse);
		ViewGroup rows = tab(NEW_MIX);
		assertTrue(host.runUntil(() -> rows.getChildCount() == 4, 10000));
		host.tap(rows.getChildAt(1).findViewById(R.id.ivPlay));
		assertTrue(host.runUntil(() -> MixAudioPlaybackService.IsPlaying, 10000));
		mk.onBackPressed();
		assertTrue(host.runUntil(() -> mk.isDestroyed(), 10000));
		// The broadcasts recorded so far are cleared once the activity is destroyed, so the loop
		// below sees only those sent afterwards.
		shadowOf(host.app).clearBroadcastIntents();
		host.run(1500);
		// No position-and-duration request may be broadcast in the 1500 ms after the channel was
		// left.
		for (Intent i : shadowOf(host.app).getBroadcastIntents())
			assertFalse(i.getAction().equals(MixAudioPlaybackService.BROADCAST_GET_SONG_POSITION_AND_DURATION));
	}

	@Test
	public void newMixWithoutMixPagesSaysNoMixes()
	{
		// The stub feed is replaced before open, so the start-up sync writes an empty newmix.xml.
		StubServer.serve("app.streamradio.example/newmix.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newmix>\n</newmix>\n");
		open(R.id.ivClubHouse);
		assertTrue(NewmixManager.Newmixpages.isEmpty());
		// The indicator is tapped directly, not through tab, because the tab shows only a toast
		// and has no row container to return.
		host.tap(mk.getTabWidget().getChildAt(NEW_MIX));
		assertEquals("No mixes are available.", ShadowToast.getTextOfLatestToast());
		assertNull(tabActivity().findViewById(R.id.llSvScrollView));
	}

	@Test
	public void newsListsTheNewestFirstWithTypeAndFacebookIcons()
	{
		open(R.id.ivClubHouse);
		ViewGroup rows = tab(NEWS);
		// No wait is needed here: the three news rows are present after tab's 300 ms run.
		assertEquals(3, rows.getChildCount());
		String[] dates = { "2014.05.01", "2014.04.20", "2014.04.10" };
		String[] titles = { "SUMMER TOUR ANNOUNCED", "LIVE SET VIDEO", "NEW RESIDENCY" };
		int[] icons = { R.drawable.mk_news_text, R.drawable.mk_news_video, R.drawable.mk_news_text };
		for (int k = 0; k < 3; k++)
		{
			View row = rows.getChildAt(k);
			assertEquals(dates[k], text(row, R.id.tvNewsDate));
			assertEquals(titles[k], text(row, R.id.tvNewsTitle));
			assertEquals(icons[k], image(row, R.id.ivContentIcon));
			// Only the newest item shows the Facebook icon.
			assertEquals(k == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivContentFacebook).getVisibility());
		}
		View video = rows.getChildAt(1);
		assertEquals("http://app.station.example/img/n/2_list.jpg", url(video, R.id.ivNewsImage));
		assertTrue(host.runUntil(() -> ((ImageView) video.findViewById(R.id.ivNewsImage)).getDrawable() instanceof BitmapDrawable, 5000));

		Intent fb = press(rows.getChildAt(0).findViewById(R.id.ivContentFacebook));
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("http://social.example/djseven", fb.getDataString());
		// The icon and the content area open different addresses: the DJ's social page and the
		// video page.
		Intent clip = press(video.findViewById(R.id.llContent));
		assertEquals(Intent.ACTION_VIEW, clip.getAction());
		assertEquals("http://app.station.example/video/liveset.html", clip.getDataString());
	}

	/**
	 * Checks the viewer's text fields and the small image's address read by reflection.
	 */
	private void assertShown(View v, String dj, String date, String title, String text, String small)
	{
		assertEquals(dj, text(v, R.id.tvDjName));
		assertEquals(date, text(v, R.id.tvNewsDate));
		assertEquals(title, text(v, R.id.tvNewsTitle));
		assertEquals(text, text(v, R.id.tvNewsText));
		assertEquals(small, url(v, R.id.ivNewsImage));
	}

	@Test
	public void aTextNewsOpensTheViewerWhichStepsRoundAndShowsTheFlyer()
	{
		open(R.id.ivClubHouse);
		ViewGroup rows = tab(NEWS);
		host.tap(rows.getChildAt(0).findViewById(R.id.llContent));
		Activity v = host.current();
		assertTrue(v instanceof MusicKillersNewsTextViewerActivity);
		View root = v.getWindow().getDecorView();
		assertShown(root, "DJ SEVEN", "2014.05.01", "SUMMER TOUR ANNOUNCED", "The tour starts in June with six club nights.",
				"http://app.station.example/img/n/1_small.jpg");
		assertEquals("http://app.station.example/img/n/1_large.jpg", url(root, R.id.ivNewsLargeImage));
		assertTrue(host.runUntil(() -> ((ImageView) root.findViewById(R.id.ivNewsLargeImage)).getDrawable() instanceof BitmapDrawable, 5000));

		// Next goes from the first row to the third, passing the video item; a second Next wraps
		// round to the first and Prev goes back.
		host.tap(v.findViewById(R.id.ivNext));
		assertShown(root, "DJ TWENTYTHREE", "2014.04.10", "NEW RESIDENCY", "Every Friday night from May.",
				"http://app.station.example/img/n/3_small.jpg");
		// This item shows the ffffff_1 drawable in place of a large image.
		assertEquals(R.drawable.ffffff_1, image(root, R.id.ivNewsLargeImage));
		host.tap(v.findViewById(R.id.ivNext));
		assertEquals("SUMMER TOUR ANNOUNCED", text(root, R.id.tvNewsTitle));
		host.tap(v.findViewById(R.id.ivPrev));
		assertEquals("NEW RESIDENCY", text(root, R.id.tvNewsTitle));

		// Tapping the small picture opens a dialog showing the same address, and tapping the flyer
		// in the dialog closes it.
		host.tap(v.findViewById(R.id.ivNewsImage));
		Dialog flyer = ShadowDialog.getLatestDialog();
		assertTrue(flyer.isShowing());
		assertEquals("http://app.station.example/img/n/3_small.jpg", url(flyer.getWindow().getDecorView(), R.id.ivFlyer));
		host.tap(flyer.findViewById(R.id.ivFlyer));
		assertFalse(flyer.isShowing());
	}

	@Test
	public void playlistShowsTheChannelsDayFromRestartToRestartWithTheCurrentItemInView()
	{
		open(R.id.ivClubHouse);
		ViewGroup rows = tab(PLAYLIST);
		String[] items = { "DJ SEVEN -  Summer Mix  (01'05'14 Thursday)", "DJ EIGHT -  Night Mix  (02'05'14 Friday)",
				"DJ SEVEN -  Sunrise Session  (12'04'14 Saturday)" };
		Calendar restart = Calendar.getInstance();
		// The day restarts at 06:00, so before 06:00 the day began yesterday. At 03:00 on 2 May
		// the first row carries 1 May's date.
		if (restart.get(Calendar.HOUR_OF_DAY) < 6)
			restart.add(Calendar.DAY_OF_MONTH, -1);
		assertTrue(text(rows.getChildAt(0), R.id.tvPlaylistDate).startsWith(new SimpleDateFormat("MMMM dd EEEE").format(restart.getTime()) + " - "));
		// end carries the previous row's end time. The first row must start at the 06:00 restart,
		// each later row where the one before ended, and the last row must end at 06:00.
		String end = "06:00", now = new SimpleDateFormat("HH:mm").format(new Date());
		View playing = null;
		for (int k = 0; k < rows.getChildCount(); k++)
		{
			View row = rows.getChildAt(k);
			// The three programme items repeat in order down the list.
			assertEquals(items[k % 3], text(row, R.id.tvPlaylistTitle));
			String[] when = text(row, R.id.tvPlaylistDate).split(" - ");
			assertEquals(end, when[1]);
			end = when[2];
			// Zero-padded HH:mm strings compare like times. When start is after end the slot
			// crosses midnight: 23:30–01:00 contains 00:15 because 00:15 <= 01:00.
			boolean inside = when[1].compareTo(when[2]) <= 0 ? now.compareTo(when[1]) >= 0 && now.compareTo(when[2]) <= 0
					: now.compareTo(when[1]) >= 0 || now.compareTo(when[2]) <= 0;
			// At most one row may be flagged as played, and its slot must contain the current
			// time; it is the only row whose title colour differs from 0xFFFFFFFF.
			if (((ComponentPlaylist) row).isPlayed)
			{
				assertTrue(playing == null && inside);
				playing = row;
				assertEquals(0xFFFFD600, ((TextView) row.findViewById(R.id.tvPlaylistTitle)).getCurrentTextColor());
			}
			else
				assertEquals(0xFFFFFFFF, ((TextView) row.findViewById(R.id.tvPlaylistTitle)).getCurrentTextColor());
		}
		assertEquals("06:00", end);
		// scrolled to show it half a row below the top, or as far as the list goes
		ScrollView sv = tabActivity().findViewById(R.id.svScrollView);
		// Target is the played row's top minus half the first row's height, the first row's bottom
		// being its height. A played row at 400 with 80-pixel rows gives 360. The result is
		// clamped between 0 and the largest possible scroll.
		int target = playing.getTop() - rows.getChildAt(0).getBottom() / 2;
		assertEquals(Math.max(0, Math.min(rows.getHeight() - sv.getHeight(), target)), sv.getScrollY());
	}

	@Test
	public void anEveningRestartEndsTheDayAtTheRestartHour()
	{
		open(R.id.ivNuDisco);
		ViewGroup rows = tab(PLAYLIST);
		String first = text(rows.getChildAt(0), R.id.tvPlaylistDate);
		String last = text(rows.getChildAt(rows.getChildCount() - 1), R.id.tvPlaylistDate);
		// This style restarts at 18:00, so its first slot starts and its last slot ends at 18:00.
		assertTrue(first, first.endsWith(" - 18:00 - 19:04"));
		assertTrue(last, last.endsWith(" - 18:00"));
	}

	@Test
	public void backOnEachTabReturnsToThePlayer()
	{
		open(R.id.ivClubHouse);
		ViewFlipper flipper = mk.findViewById(R.id.viewFlipperMK);
		for (int t : new int[] { PLAYLIST, NEW_MIX, NEWS })
		{
			tab(t);
			// Showing a tab flips to child 1; Back must flip to child 0 and hide the bottom bar,
			// without starting an activity or leaving mk.
			assertEquals(1, flipper.getDisplayedChild());
			mk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			mk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertNull(shadowOf(host.app).peekNextStartedActivity());
			host.run(300);
			assertEquals("tab " + t, 0, flipper.getDisplayedChild());
			assertEquals(View.GONE, mk.findViewById(R.id.rlBottomBackBar).getVisibility());
			assertSame(mk, host.current());
		}
	}
}
