package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.alrovo.data.StreamManager;
import hu.alrovo.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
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
		assertTrue(host.runUntil(() -> gallery.getVisibility() == View.VISIBLE, 20000));
		assertEquals("Gallery", ((TextView) a.findViewById(R.id.tvGalleryButtonLabel)).getText().toString());
		assertEquals("64 kb/s", ((TextView) a.findViewById(R.id.tvSetQuality)).getText().toString());
		assertEquals(2, StreamManager.MainRadioStreams.size());
		for (String feed : new String[] { "streams.xml", "stylez.xml", "gallery.xml", "news.xml", "newmix.xml" })
			assertTrue(feed, host.runUntil(() -> new File(a.getFilesDir(), feed).exists(), 10000));
		assertTrue(host.runUntil(() -> ((TextView) a.findViewById(R.id.tvName)).getText().length() > 0, 10000));
	}
}
