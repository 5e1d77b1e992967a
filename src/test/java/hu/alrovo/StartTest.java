/*
 * Runs MainActivity end to end under Robolectric through Host, which starts the services and
 * activities the app asks for and runs the main looper in real time against StubServer. Each test
 * launches the app and waits with runUntil for a dialog or view from the start-up flow. It answers
 * by clicking buttons and checks what follows: feed files written, AudioPlaybackService.IsPlaying,
 * saved preferences, or whether the screen was destroyed. Several tests close the host and launch
 * again to show that a stored answer holds at the next start. tearDown closes the host after each
 * test so no screen or service outlives it.
 */
package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

import hu.alrovo.data.DataManager;
import hu.alrovo.data.StreamManager;
import hu.alrovo.host.Host;
import hu.alrovo.service.AudioPlaybackService;
import hu.alrovo.service.URLs;
import hu.alrovo.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * One host per test; its constructor starts and resets StubServer and puts the phone on Wi-Fi.
	 */
	private final Host host = new Host();

	@After
	public void tearDown()
	{
		host.close();
	}

	@Test
	public void startUpOnWifiSyncsTheFeedsAndBuildsTheMainScreen()
	{
		MainActivity a = host.launch(MainActivity.class);
		View gallery = a.findViewById(R.id.rlGallery);
		// A visible gallery and a quality label of "64 kb/s" mark a finished start on Wi-Fi with
		// the server up.
		assertTrue(host.runUntil(() -> gallery.getVisibility() == View.VISIBLE, 20000));
		assertEquals("Gallery", ((TextView) a.findViewById(R.id.tvGalleryButtonLabel)).getText().toString());
		assertEquals("64 kb/s", ((TextView) a.findViewById(R.id.tvSetQuality)).getText().toString());
		assertEquals(2, StreamManager.MainRadioStreams.size());
		// Every one of the five feeds must also have been saved into the files directory.
		for (String feed : new String[] { "streams.xml", "stylez.xml", "gallery.xml", "news.xml", "newmix.xml" })
			assertTrue(feed, host.runUntil(() -> new File(a.getFilesDir(), feed).exists(), 10000));
		assertTrue(host.runUntil(() -> ((TextView) a.findViewById(R.id.tvName)).getText().length() > 0, 10000));
	}

	private SharedPreferences prefs()
	{
		return host.app.getSharedPreferences(DataManager.PREFERENCES_FILE_NAME, 0);
	}

	// the current screen's showing dialog with this title, or null
	private AlertDialog shown(int title)
	{
		// Scans every dialog shown so far and keeps the last match, so a dialog reopened with the
		// same title is found in its newest instance. Dialogs of screens other than the current
		// one are ignored.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && screenOf(d.getContext()) == host.current()
					&& host.app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				found = (AlertDialog) d;
		return found;
	}

	private static Context screenOf(Context c)
	{
		// Unwraps wrapper contexts until it reaches an Activity or a context that is not a
		// wrapper, so a dialog is matched to the screen that owns it.
		return c instanceof ContextWrapper && !(c instanceof Activity) ? screenOf(((ContextWrapper) c).getBaseContext()) : c;
	}

	private AlertDialog waitFor(int title)
	{
		// Fails the test if no such dialog shows within 20 s; otherwise the second lookup returns
		// the same newest match.
		assertTrue(host.runUntil(() -> shown(title) != null, 20000));
		return shown(title);
	}

	// answers the start-up questions: no radio, no Facebook
	private MainActivity startAndAnswer()
	{
		MainActivity a = host.launch(MainActivity.class);
		// The player question comes before the Facebook prompt, and both must be answered in that
		// order.
		waitFor(R.string.program_start_player_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(R.string.facebookLogin).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A short run lets the dismissals and whatever they trigger settle.
		host.run(100);
		return a;
	}

	@Test
	public void startQuestionAlwaysPlaysNeverDoesNotAndDontAskAgainHoldsAtNextStart()
	{
		host.launch(MainActivity.class);
		// Declining without ticking skip must leave playback off even after two seconds.
		waitFor(R.string.program_start_player_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(2000);
		assertFalse(AudioPlaybackService.IsPlaying);
		host.close();

		host.launch(MainActivity.class);
		AlertDialog ask = waitFor(R.string.program_start_player_title);
		// Ticking skip and then Play starts playback and stores the choice. Closing the host
		// destroys the service, so IsPlaying drops back to false.
		ask.findViewById(R.id.skip).performClick();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> AudioPlaybackService.IsPlaying, 10000));
		host.close();
		assertFalse(AudioPlaybackService.IsPlaying);

		host.launch(MainActivity.class);
		// Third start: no question is asked and playback begins on its own.
		assertTrue(host.runUntil(() -> AudioPlaybackService.IsPlaying, 20000));
		assertNull(shown(R.string.program_start_player_title));
	}

	@Test
	public void mobileDataWarningOkGoesOnCloseClosesSwitchedOffGoesStraightOn()
	{
		// On mobile data a warning comes first. Its negative button closes the app before any feed
		// is saved, and its positive button goes on to the player question.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE);
		MainActivity a = host.launch(MainActivity.class);
		waitFor(R.string.mobile_network_active).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertTrue(a.isDestroyed());
		assertFalse(new File(a.getFilesDir(), "streams.xml").exists());

		host.launch(MainActivity.class);
		waitFor(R.string.mobile_network_active).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(R.string.program_start_player_title);
		host.close();

		// With the warning switched off in preferences, start-up goes straight to the player
		// question.
		prefs().edit().putBoolean("mobil_data_start_message", false).commit();
		host.launch(MainActivity.class);
		waitFor(R.string.program_start_player_title);
		assertNull(shown(R.string.mobile_network_active));
	}

	@Test
	public void noNetworkAlertsAndSyncsNothing()
	{
		// -1 leaves no active network, so an alert shows, no service is started and no feed is
		// saved; its button closes the screen.
		host.setNetwork(-1);
		MainActivity a = host.launch(MainActivity.class);
		AlertDialog alert = waitFor(R.string.no_network_connection);
		host.run(2000);
		assertFalse(new File(a.getFilesDir(), "streams.xml").exists());
		assertTrue(host.services.isEmpty());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertTrue(a.isDestroyed());
	}

	@Test
	public void serverDownShowsServerErrorUnlessAStoredCopyExists() throws Exception
	{
		// With the server down and nothing stored, the server error dialog shows and its negative
		// button closes the app.
		StubServer.down();
		MainActivity a = host.launch(MainActivity.class);
		waitFor(R.string.serverError).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertTrue(a.isDestroyed());
		host.close();

		// The stored copy is StubServer's own streams.xml, under the directory that the stubs.data
		// property names. With it in place the start goes on and its two main streams are read.
		File stored = new File(System.getProperty("stubs.data", "stubs/data"), "app.streamradio.example/streams.xml");
		Files.copy(stored.toPath(), new File(a.getFilesDir(), "streams.xml").toPath());
		host.launch(MainActivity.class);
		waitFor(R.string.program_start_player_title);
		assertEquals(2, StreamManager.MainRadioStreams.size());
	}

	@Test
	public void aStalledFeedEndsInServerErrorAndAStalledPlaylistIsPassedOver()
	{
		// A stalled streams feed must end in the server error instead of hanging. A stalled
		// playlist only leaves its own file out, while clubhouse.m3u is still saved.
		StubServer.stall("app.streamradio.example/streams.xml");
		host.launch(MainActivity.class);
		waitFor(R.string.serverError);
		host.close();

		StubServer.stall("app.station.example/playlist/rnb.m3u");
		MainActivity a = host.launch(MainActivity.class);
		waitFor(R.string.program_start_player_title);
		assertTrue(new File(a.getFilesDir(), "clubhouse.m3u").exists() && !new File(a.getFilesDir(), "rnb.m3u").exists());
	}

	@Test
	public void facebookPromptSignsNobodyInAndDontShowAgainHolds()
	{
		MainActivity a = host.launch(MainActivity.class);
		AlertDialog fb = waitFor(R.string.facebookLogin);
		// Ticking skip and then the positive button keeps the screen open and stores true under
		// show_facebook_login_on_start; the next start shows no Facebook prompt.
		fb.findViewById(R.id.skip).performClick();
		fb.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(1000);
		assertFalse(a.isFinishing());
		assertTrue(prefs().getBoolean("show_facebook_login_on_start", false));
		host.close();

		host.launch(MainActivity.class);
		waitFor(R.string.program_start_player_title);
		assertNull(shown(R.string.facebookLogin));
	}

	@Test
	public void settingsFromMenuAndButtonSaveAndMirrorTheCheckboxes()
	{
		// Without a permanent menu key the settings icon is expected on screen. Round 0 opens
		// settings from the options menu and round 1 from that icon.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		MainActivity a = startAndAnswer();
		String[] keys = { "radio_play_on_start_question", "radio_play_on_start_play", "mobil_data_start_message", "enable_buffer_sound" };
		for (int round = 0; round < 2; round++)
		{
			if (round == 0)
				shadowOf(a).clickMenuItem(R.id.action_settings);
			else
			{
				assertEquals(View.VISIBLE, a.findViewById(R.id.ivSettings).getVisibility());
				host.tap(a.findViewById(R.id.ivSettings));
			}
			host.run(200);
			SettingsActivity s = (SettingsActivity) host.current();
			ListView list = s.getListView();
			for (int k = 0; k < keys.length; k++)
			{
				// The first two keys default to false and the last two to true (k >= 2). Each
				// click must flip the stored value.
				boolean was = prefs().getBoolean(keys[k], k >= 2);
				list.performItemClick(list.getChildAt(k), k, k);
				assertEquals(keys[k], !was, prefs().getBoolean(keys[k], was));
			}
			// After the clicks, DataManager's in-memory flags must equal the stored values, in the
			// same key order.
			boolean[] mirror = { DataManager.SkipFirstStartMessage, DataManager.StartPlayerOnStart,
					DataManager.WarningWhenMobilDataIsActive, DataManager.EnableBufferingSound };
			for (int k = 0; k < keys.length; k++)
				assertEquals(keys[k], prefs().getBoolean(keys[k], false), mirror[k]);
			// Back from settings must return to the same MainActivity instance.
			s.onBackPressed();
			host.run(200);
			assertEquals(a, host.current());
		}
	}

	@Test
	public void contactScreenShowsVersionOpensMailHomePageFacebookAndAbout()
	{
		MainActivity a = startAndAnswer();
		host.tap(a.findViewById(R.id.ivContact));
		ContactActivity c = (ContactActivity) host.current();
		assertEquals("v1.0", ((TextView) c.findViewById(R.id.tvVersionNumber)).getText().toString());
		host.tap(c.findViewById(R.id.rlMail));
		host.tap(c.findViewById(R.id.rlHomePage));
		host.tap(c.findViewById(R.id.rlFacebook));
		// Intents for mail and browser land in host.outside, since nothing in the host opens them,
		// in tap order: mail, home page, Facebook.
		assertEquals(3, host.outside.size());
		assertEquals(Intent.ACTION_SENDTO, host.outside.get(0).getAction());
		assertEquals("mailto:" + URLs.EMAIL_ADRESS, host.outside.get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.outside.get(1).getAction());
		assertEquals(URLs.BASE, host.outside.get(1).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.outside.get(2).getAction());
		assertEquals(URLs.FACEBOOK_PAGE, host.outside.get(2).getDataString());

		// The logo opens the about dialog, and tapping its image closes it.
		host.tap(c.findViewById(R.id.ivContactLogo));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.ivAbout).performClick();
		host.run(100);
		assertFalse(about.isShowing());
	}

	@Test
	public void streamHelpListsTheStreamsAndBackTwiceLeaves()
	{
		MainActivity a = startAndAnswer();
		shadowOf(a).clickMenuItem(R.id.action_streamHelper);
		AlertDialog help = waitFor(R.string.streamHelper);
		// The help text lists each main source as "bitrate kb/s: label", one per line.
		assertEquals("64 kb/s: mobile\n128 kb/s: high quality", shadowOf(help).getMessage().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The first back only shows the press-again toast and keeps the screen; the second
		// destroys it.
		a.onBackPressed();
		host.run(100);
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		host.run(100);
		assertTrue(a.isDestroyed());
	}
}
