/*
 * Drives the app's gallery screens in Robolectric through a shared Host, which launches
 * activities, taps views and runs the app for a given number of milliseconds, against feeds served
 * by StubServer that some tests rewrite before launch. The helpers build the route the tests take.
 * start waits until gallery.xml and stylez.xml are saved, musicKillers opens the Club House screen
 * from it, and tab picks an embedded tab activity. back, frame, find, url and text send keys,
 * draw, search and read views. The tests cover the DJ gallery tab, the image viewer, the main
 * gallery button with several, one or no groups, and news images opening the viewer.
 */
package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.digitalaria.gama.carousel.Carousel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hu.alrovo.component.ComponentGalleryItem;
import hu.alrovo.component.ComponentGalleryMain;
import hu.alrovo.component.ComponentNews;
import hu.alrovo.host.Host;
import hu.alrovo.service.URLs;
import hu.alrovo.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	/**
	 * Path the gallery feed is served under. Tests that call StubServer.serve with it must do so
	 * before start, so the app reads the replaced feed.
	 */
	private static final String GALLERY = "app.streamradio.example/gallery.xml";
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own host.
	 */
	private final Host host = new Host();

	@After
	public void tearDown()
	{
		// Runs after every test, including one whose assertion threw, so the host is closed on
		// failure too.
		host.close();
	}

	/**
	 * Launches the main screen and fails the test unless both feeds are saved in the app's files
	 * directory within 20000 ms. It then runs 500 ms more before handing back the activity.
	 */
	private MainActivity start()
	{
		MainActivity a = host.launch(MainActivity.class);
		assertTrue(host.runUntil(() -> new File(a.getFilesDir(), "gallery.xml").exists()
				&& new File(a.getFilesDir(), "stylez.xml").exists(), 20000));
		host.run(500);
		return a;
	}

	/**
	 * The first tap shows the style buttons (the switcher test in LiveRadioTest checks this), so
	 * the Club House button is on screen for the second tap. The cast throws ClassCastException if
	 * any other screen is in front after 300 ms.
	 */
	private MusicKillersActivity musicKillers()
	{
		MainActivity a = start();
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.tap(a.findViewById(R.id.ivClubHouse));
		host.run(300);
		return (MusicKillersActivity) host.current();
	}

	/**
	 * Taps the tab indicator at index and returns the activity the tab host's LocalActivityManager
	 * reports as current, which is that tab's embedded screen: 0 is the DJ gallery, 3 the news.
	 */
	private Activity tab(MusicKillersActivity mk, int index)
	{
		host.tap(mk.getTabWidget().getChildTabViewAt(index));
		host.run(300);
		return mk.getLocalActivityManager().getCurrentActivity();
	}

	/** The Back key, as the phone delivers it to the screen in front. */
	private void back()
	{
		// Press and release both go to the front screen, so a handler acting on either half sees a
		// full Back stroke.
		Activity a = host.current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(200);
	}

	/** One frame of the display: the screen draws, so running scroll animations take their place. */
	private static void frame(Activity a)
	{
		// Bitmap.createBitmap throws if the decor view has zero width or height, so the window
		// must be laid out before this is called.
		View d = a.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Depth-first search in child index order that returns the first view of type cls whose
	 * Host.textOf contains text, checking the root before its children, or null. An empty text
	 * matches the first view of that type, since contains("") is true for any string.
	 */
	private static <T extends View> T find(View root, Class<T> cls, String text)
	{
		if (cls.isInstance(root) && Host.textOf(root).contains(text))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++)
			{
				T v = find(((ViewGroup) root).getChildAt(k), cls, text);
				if (v != null)
					return v;
			}
		return null;
	}

	/**
	 * Reads the private field "url" of an image view by reflection. The news test expects null
	 * when the viewer got no image.
	 */
	private static String url(View smartImage)
	{
		return ReflectionHelpers.getField(smartImage, "url");
	}

	/**
	 * Throws ClassCastException if id names a view that is not a TextView.
	 */
	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void djGalleryTabBuildsStripsAndTableSwitchesSearchesAndOpensDjs() throws Exception
	{
		// the feed's styles six times more (a nine-row table), the second copy's nu disco DJ renamed and without gallery images,
		// DJ Twelve without a gallery thumb, and a last style with no DJs yet
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/app.streamradio.example/stylez.xml")), StandardCharsets.UTF_8)
				.replaceAll("<thumb type=\"gallery\">[^<]*dj12[^<]*</thumb>", "");
		// s is the first "<style " and e the last "</stylez>", so styles holds every style
		// element, and xml.substring(0, e) is the whole feed minus its closing tag.
		int s = xml.indexOf("<style "), e = xml.lastIndexOf("</stylez>");
		String styles = xml.substring(s, e);
		// The served feed is the original styles followed by six copies. The first copy is
		// unchanged, the second renames DJ Thirtyfour to DJ Middle and drops dj34's gallery
		// images, four more are unchanged, and an empty RnB style and the closing tag come last.
		StubServer.serve("app.streamradio.example/stylez.xml", xml.substring(0, e) + styles
				+ styles.replace("DJ Thirtyfour", "DJ Middle").replaceAll("<image type=\"gallery\"[^<]*dj34[^<]*</image>", "")
				+ styles + styles + styles + styles + "<style name=\"rnb\" title=\"RnB\"></style></stylez>");
		MusicKillersActivity mk = musicKillers();
		Activity g = tab(mk, 0);
		ViewFlipper mkFlipper = mk.findViewById(R.id.viewFlipperMK);
		assertEquals(1, mkFlipper.getDisplayedChild());
		// One original and six copies give seven "DJ Seven\nDJ Eight\n" pairs in the Club House
		// strip.
		assertEquals("DJ Seven\nDJ Eight\n".repeat(7), Host.textOf(g.findViewById(R.id.llClubHouse)));
		// Order of the nu disco strip: the original, then the first copy, then the renamed second
		// copy.
		assertTrue(Host.textOf(g.findViewById(R.id.llNuDisco)).startsWith("DJ Thirtyfour\nDJ Thirtyfour\nDJ Middle\n"));
		ViewGroup table = g.findViewById(R.id.djsTable);
		assertEquals(9, table.getChildCount());
		assertEquals(35, Host.textOf(table).split("\n").length);

		ViewFlipper flipper = g.findViewById(R.id.galleryFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		// The changer swaps the flipper between the strips (0) and the table (1). The third tap
		// leaves the table showing for the search below.
		host.tap(mk.findViewById(R.id.ivGalleryViewChanger));
		assertEquals(1, flipper.getDisplayedChild());
		host.tap(mk.findViewById(R.id.ivGalleryViewChanger));
		assertEquals(0, flipper.getDisplayedChild());
		host.tap(mk.findViewById(R.id.ivGalleryViewChanger));

		host.tap(g.findViewById(R.id.searchButton));
		assertEquals(View.VISIBLE, g.findViewById(R.id.searchBox).getVisibility());
		TextView box = g.findViewById(R.id.djNameTextBox);
		box.setText("DJ Middle");
		// After the name is typed and 1000 ms have run, the box is expected empty and the table
		// scrolled to DJ Middle.
		host.run(1000);
		// Without a drawn frame the scroll animation does not take its place, and getScrollY would
		// still read the old offset.
		frame(mk);
		assertEquals("", box.getText().toString());
		View sv = g.findViewById(R.id.svTable);
		ComponentGalleryItem middle = find(table, ComponentGalleryItem.class, "DJ Middle");
		// The row's top inside the visible part of the scroll view. For example, a row top of 900
		// with scrollY 700 gives 200, which passes for a 100-high row in a 400-high view, since
		// 200 + 100 <= 400.
		int top = ((View) middle.getParent()).getTop() - sv.getScrollY();
		assertTrue(sv.getScrollY() > 0);
		assertTrue(top + "", top >= 0 && top + middle.getHeight() <= sv.getHeight());

		// DJ Middle lost its gallery images in the feed, so the photo shows the no-gallery toast
		// and no viewer opens.
		host.tap(middle.findViewById(R.id.ivDJPhoto));
		assertEquals(g.getString(R.string.djNotHaveGallery), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof MusicKillersActivity);

		// The first Back only hides the search box and flips the Music Killers screen back to
		// child 0. The screen stays in front.
		back();
		assertEquals(View.GONE, g.findViewById(R.id.searchBox).getVisibility());
		assertEquals(0, mkFlipper.getDisplayedChild());
		assertTrue(host.current() instanceof MusicKillersActivity);

		// Coming back to the gallery tab keeps the table view chosen earlier.
		tab(mk, 0);
		assertEquals(1, flipper.getDisplayedChild());
		host.tap(mk.findViewById(R.id.ivGalleryViewChanger));
		// DJ Twelve lost only its gallery thumb, not its images, so the viewer still opens on the
		// first of two.
		host.tap(find(g.findViewById(R.id.llTechHouse), ComponentGalleryItem.class, "DJ Twelve").findViewById(R.id.ivDJPhoto));
		Activity v = host.current();
		assertTrue(v instanceof MusicKillersGalleryViewerActivity);
		assertEquals("1 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/dj12/g1.jpg", url(v.findViewById(R.id.galleryImage)));
	}

	@Test
	public void imageViewerCountsWrapsGoesFullScreenSharesLikesAndSurvivesAFailedPhotoPost()
	{
		// Checks the viewer's counter, wrapping, full screen, share layer, like, failed photo
		// post, info dialog and return path in turn on DJ Seven's two images.
		MusicKillersActivity mk = musicKillers();
		Activity g = tab(mk, 0);
		host.tap(find(g.findViewById(R.id.llClubHouse), ComponentGalleryItem.class, "DJ Seven").findViewById(R.id.ivDJPhoto));
		MusicKillersGalleryViewerActivity v = (MusicKillersGalleryViewerActivity) host.current();
		View image = v.findViewById(R.id.galleryImage);
		assertEquals("1 of 2", text(v, R.id.tvCounter));
		host.tap(v.findViewById(R.id.ivNext));
		assertEquals("2 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/dj07/g2.jpg", url(image));
		// Next on the last image wraps to the first, and Prev on the first (line below) wraps to
		// the last.
		host.tap(v.findViewById(R.id.ivNext));
		assertEquals("1 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/dj07/g1.jpg", url(image));
		host.tap(v.findViewById(R.id.ivPrev));
		assertEquals("2 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/dj07/g2.jpg", url(image));

		// Tapping the image toggles full screen, which hides the top bar and the header together.
		host.tap(image);
		assertEquals(View.GONE, v.findViewById(R.id.layoutTop).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.layoutHeader).getVisibility());
		host.tap(image);
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutTop).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutHeader).getVisibility());

		View overlay = v.findViewById(R.id.LayotuMainOverlay);
		host.tap(v.findViewById(R.id.ivShare));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		host.tap(overlay);
		assertEquals(View.GONE, overlay.getVisibility());

		host.tap(v.findViewById(R.id.ivShare));
		host.tap(v.findViewById(R.id.ivFacebookLike));
		// The like leaves the app with a VIEW intent on DJ Seven's page and closes the share
		// layer.
		Intent like = host.lastOutside();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("http://social.example/djseven", like.getDataString());
		assertEquals(View.GONE, overlay.getVisibility());

		host.tap(v.findViewById(R.id.ivShare));
		host.tap(v.findViewById(R.id.ivFacebookShare));
		host.run(300);
		// Sign-in fails here, so the latest dialog is its own progress dialog, already closed.
		Dialog login = ShadowDialog.getLatestDialog();
		// the failed sign-in closes its own progress dialog
		assertTrue(login instanceof ProgressDialog);
		assertFalse(login.isShowing());
		AlertDialog refused = null;
		// Keeps the last still-showing dialog in the shown list. The cast assumes that dialog is
		// an alert, and if none shows, shadowOf gets null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				refused = (AlertDialog) d;
		assertEquals(v.getString(R.string.facebookPermissionNotGrantedForPhotoPost), shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertFalse(refused.isShowing());
		// The share layer is still up after the alert, so it is tapped away first. Next from image
		// 2 then wraps to 1, showing the viewer still works.
		host.tap(overlay);
		host.tap(v.findViewById(R.id.ivNext));
		assertEquals("1 of 2", text(v, R.id.tvCounter));

		host.tap(v.findViewById(R.id.ivInformation));
		assertEquals(v.getString(R.string.information), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Back to mix finishes the viewer and returns to the Music Killers screen.
		host.tap(v.findViewById(R.id.ivBackToMix));
		assertTrue(v.isDestroyed());
		assertEquals(mk, host.current());
	}

	@Test
	public void mainGalleryButtonWithSeveralGroupsShowsThumbnailsThatOpenTheirGroup()
	{
		MainActivity a = start();
		// The default feed has several groups, so the button shows the feed's default label.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlGallery).getVisibility());
		assertEquals("Gallery", text(a, R.id.tvGalleryButtonLabel));
		host.tap(a.findViewById(R.id.rlGallery));
		MainGalleryActivity m = (MainGalleryActivity) host.current();
		// The empty text matches the first thumbnail row in the content list.
		ComponentGalleryMain row = find(m.findViewById(R.id.llContent), ComponentGalleryMain.class, "");
		assertEquals("http://app.station.example/img/g/p1_thumb.jpg", url(row.findViewById(R.id.ivDJPhoto1)));
		assertEquals("http://app.station.example/img/g/p2_thumb.jpg", url(row.findViewById(R.id.ivDJPhoto2)));
		// The row has room for three thumbs. The feed's two groups fill two, and the third is left
		// invisible.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ivDJPhoto3).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ivInformation).getVisibility());

		// A thumbnail opens its own group at its first image, p2_1 for the second group.
		host.tap(row.findViewById(R.id.ivDJPhoto2));
		Activity v = host.current();
		assertTrue(v instanceof MusicKillersGalleryViewerActivity);
		assertEquals("1 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/g/p2_1.jpg", url(v.findViewById(R.id.galleryImage)));
		back();
		assertEquals(m, host.current());

		// BringUs is finished by hand before Contact is tapped, so the main gallery is in front
		// again for the second tap.
		host.tap(m.findViewById(R.id.ivBringUs));
		assertTrue(host.current() instanceof BringUsActivity);
		host.current().finish();
		host.run(200);
		host.tap(m.findViewById(R.id.ivContact));
		assertTrue(host.current() instanceof ContactActivity);
	}

	@Test
	public void mainGalleryButtonWithOneGroupOpensItsImages()
	{
		// With one group, its buttonlabel replaces the default label, and the button opens the
		// viewer directly on that group's images.
		StubServer.serve(GALLERY, "<gallery defaultlabel=\"Gallery\"><group buttonlabel=\"Party one\">"
				+ "<thumb>http://app.station.example/img/g/p1_thumb.jpg</thumb><images>"
				+ "<image>http://app.station.example/img/g/p1_1.jpg</image><image>http://app.station.example/img/g/p1_2.jpg</image>"
				+ "</images></group></gallery>");
		MainActivity a = start();
		assertEquals("Party one", text(a, R.id.tvGalleryButtonLabel));
		host.tap(a.findViewById(R.id.rlGallery));
		Activity v = host.current();
		assertTrue(v instanceof MusicKillersGalleryViewerActivity);
		assertEquals("1 of 2", text(v, R.id.tvCounter));
		assertEquals("http://app.station.example/img/g/p1_1.jpg", url(v.findViewById(R.id.galleryImage)));

		// Back closes full screen, then the share layer, then the viewer
		host.tap(v.findViewById(R.id.galleryImage));
		// Full screen was on, so this Back only brings the top bar back.
		back();
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutTop).getVisibility());
		host.tap(v.findViewById(R.id.ivShare));
		// With the share layer open, Back closes only the layer and the viewer stays in front.
		back();
		assertEquals(View.GONE, v.findViewById(R.id.LayotuMainOverlay).getVisibility());
		assertEquals(v, host.current());
		// a group without links: the like opens the station's page
		host.tap(v.findViewById(R.id.ivShare));
		host.tap(v.findViewById(R.id.ivFacebookLike));
		// The group has no link of its own, so the like falls back to the station page in
		// URLs.FACEBOOK_PAGE.
		assertEquals(URLs.FACEBOOK_PAGE, host.lastOutside().getDataString());
		back();
		assertEquals(a, host.current());
	}

	@Test
	public void mainGalleryButtonWithNoGroupToasts()
	{
		// A gallery with no group: the button starts hidden and, once shown, only toasts.
		StubServer.serve(GALLERY, "<gallery defaultlabel=\"Gallery\"></gallery>");
		MainActivity a = start();
		// Waits for the song name so the screen is built before the button's visibility is read.
		assertTrue(host.runUntil(() -> !text(a, R.id.tvName).isEmpty(), 15000));
		View button = a.findViewById(R.id.rlGallery);
		assertEquals(View.GONE, button.getVisibility());
		// Opening and closing the style switcher brings the button back with the default label.
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.run(300);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("Gallery", text(a, R.id.tvGalleryButtonLabel));
		// the button takes nothing from the song covers: the centre one lies whole within the carousel
		ViewGroup carousel = a.findViewById(R.id.carousel);
		// The cover is the child one before the selected position. Its top and bottom must lie
		// within the carousel's height, and the failure message shows them as top..bottom.
		View cover = carousel.getChildAt(((Carousel) carousel).getSelectedItemPosition() - 1);
		assertTrue(cover.getTop() + ".." + cover.getBottom(), cover.getTop() >= 0 && cover.getBottom() <= carousel.getHeight());
		host.tap(button);
		assertEquals(a.getString(R.string.noGalleryExists), ShadowToast.getTextOfLatestToast());
		assertEquals(a, host.current());
	}

	@Test
	public void newsLargeImageOpensTheViewerOnIt()
	{
		MusicKillersActivity mk = musicKillers();
		Activity news = tab(mk, 3);
		// News loads after the tab opens, so this waits up to 5000 ms for the SUMMER TOUR item
		// before tapping it.
		assertTrue(host.runUntil(() -> find(news.getWindow().getDecorView(), ComponentNews.class, "SUMMER TOUR") != null, 5000));
		host.tap(find(news.getWindow().getDecorView(), ComponentNews.class, "SUMMER TOUR").findViewById(R.id.llContent));
		Activity t = host.current();
		assertTrue(t instanceof MusicKillersNewsTextViewerActivity);
		host.tap(t.findViewById(R.id.ivNewsLargeImage));
		Activity v = host.current();
		assertTrue(v instanceof MusicKillersGalleryViewerActivity);
		// The viewer opened from news has no header and no like button.
		assertEquals("http://app.station.example/img/n/1_large.jpg", url(v.findViewById(R.id.galleryImage)));
		assertEquals(View.GONE, v.findViewById(R.id.layoutHeader).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ivFacebookLike).getVisibility());

		// a news without a large image: its placeholder opens the viewer with no image
		back();
		// Next moves the text viewer to the following news, which has no large image. Its
		// placeholder still opens a new viewer instance, whose url stays null.
		host.tap(t.findViewById(R.id.ivNext));
		assertEquals("NEW RESIDENCY", text(t, R.id.tvNewsTitle));
		host.tap(t.findViewById(R.id.ivNewsLargeImage));
		assertTrue(host.current() instanceof MusicKillersGalleryViewerActivity && host.current() != v);
		assertNull(url(host.current().findViewById(R.id.galleryImage)));
	}
}
