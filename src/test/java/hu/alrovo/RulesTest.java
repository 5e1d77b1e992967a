/*
 * Checks the app's parsers and settings store against inline inputs, under Robolectric so that
 * DataManager reaches real SharedPreferences through the application context. Each test feeds an
 * XML, JSON, m3u or ICY input straight into a static parser entry point. It then reads the result
 * back from the static fields that parser fills in StreamManager, StylezManager, NewsManager,
 * NewmixManager, GalleryManager or GlobalLastSongs. Because those fields are shared statics,
 * several tests set them to a known value first, so a value left by an earlier test cannot satisfy
 * an assertion. The ICY tests build IcyStreamMeta over an in-memory URL connection, and the song
 * test waits through Host for a reply from StubServer.
 */
package hu.alrovo;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.alrovo.data.*;
import hu.alrovo.global.GlobalLastSongs;
import hu.alrovo.host.Host;
import hu.alrovo.object.*;
import hu.alrovo.object.news.News;
import hu.alrovo.object.streams.*;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.parser.*;
import hu.alrovo.service.IcyStreamMeta;
import hu.alrovo.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	/**
	 * The Robolectric application, passed as the Context wherever DataManager reads or writes
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Wraps a literal feed as UTF-8 bytes, the form every ParseXML here takes.
	 */
	private static InputStream xml(String s)
	{
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void streamsTakeEachSourcesFirstTextAndCarryTheStyleFieldsOver()
	{
		// The musicKillersStream holds one source directly under it ('lone') and two inside a
		// style, so the expected list shows which of them count.
		assertTrue(StreamsXMLParser.ParseXML(xml("<streams>\n<mainRadioStream>\n"
				+ "<source bitrate=\"64\" contentType=\"audio/aacp\">http://s/m64</source>\n"
				+ "<source bitrate=\"128\" contentType=\"audio/mpeg\">http://s/m128</source>\n</mainRadioStream>\n<musicKillersStream>\n"
				+ "<source bitrate=\"32\">http://s/lone</source>\n<style id=\"rnb\" playlist=\"playlist/rnb.m3u\" restartAt=\"07:30\">\n"
				+ "<source bitrate=\"64\">http://s/rnb64</source>\n<source bitrate=\"128\">http://s/rnb128</source>\n</style>\n</musicKillersStream></streams>")));
		// Index 1 is the second source in document order, the 128 one.
		MainRadioStreamSource high = StreamManager.MainRadioStreams.get(1);
		assertEquals(2, StreamManager.MainRadioStreams.size());
		assertEquals("128|audio/mpeg|http://s/m128", high.bitrate + "|" + high.contentType + "|" + high.value);
		StringBuilder mk = new StringBuilder();
		for (MusicKillersStreamSource s : StreamManager.MusicKillersRadioStreams)
			mk.append(s.id + " " + s.bitrate + " " + s.playlist + " " + s.restartat + " " + s.value + "\n");
		// Only the two sources inside the style appear, in order, each carrying that style's id
		// upper-cased plus its playlist and restartAt; 'lone' is absent. GetPlaylistFilename keeps
		// the path from the last slash on, so "playlist/rnb.m3u" gives "/rnb.m3u".
		assertEquals("RNB 64 playlist/rnb.m3u 07:30 http://s/rnb64\nRNB 128 playlist/rnb.m3u 07:30 http://s/rnb128\n", mk.toString());
		assertEquals("/rnb.m3u", StreamsXMLParser.GetPlaylistFilename("playlist/rnb.m3u"));
	}

	/**
	 * A main source with only its bitrate set, which is all the selection by saved depth looks at.
	 */
	private static MainRadioStreamSource source(String bitrate)
	{
		MainRadioStreamSource s = new MainRadioStreamSource();
		s.bitrate = bitrate;
		return s;
	}

	@Test
	public void theMainStreamIsTheLastWithTheSavedBitrateElseTheLastOne()
	{
		// a and b share bitrate 64, so the expected pick shows which of two equal matches wins:
		// the later one, b.
		MainRadioStreamSource a = source("64"), b = source("64"), c = source("320");
		StreamManager.MainRadioStreams = new ArrayList<>(List.of(a, b, c));
		// Cleared so the assertion sees the choice ReadStreamsSettings makes and not one left by
		// another test.
		StreamManager.SelectedMainRadioSource = null;
		// With nothing saved in this application's preferences, the expected pick is b, the last
		// 64 source, rather than c.
		DataManager.ReadStreamsSettings(app);
		assertSame(b, StreamManager.SelectedMainRadioSource);

		// A saved depth of 96 matches no source, so the fallback applies: the last source in the
		// list, c.
		DataManager.saveSelectedMainStreamDepth(app, 96);
		StreamManager.SelectedMainRadioSource = null;
		DataManager.ReadStreamsSettings(app);
		assertSame(c, StreamManager.SelectedMainRadioSource);
	}

	@Test
	public void theRegistrationReplyGivesTheUserIdWhichIsStoredOnlyOnce()
	{
		// GetValue returns the named field as text whether the JSON holds a number or a string,
		// and an empty string when the key is absent.
		assertEquals("12", JSONHttpResponseParser.GetValue("userid", "{\"name\":\"Geza\",\"city\":\"Pecs\",\"userid\":12}"));
		assertEquals("", JSONHttpResponseParser.GetValue("userid", "{\"error\":\"full\"}"));
		assertEquals("12", JSONHttpResponseParser.GetValue("userid", "{\"name\":\"Geza\",\"userid\":\"12\"}"));

		// Saving twice keeps the first id: the call with 9 changes neither the stored int nor
		// chat_userid.
		DataManager.SaveMyUserIdAfterRegisteredToChatServer(app, "7");
		DataManager.SaveMyUserIdAfterRegisteredToChatServer(app, "9");
		assertEquals(7, app.getSharedPreferences(DataManager.PREFERENCES_FILE_NAME, 0).getInt("userid", 0));
		assertEquals("7", DataManager.chat_userid);
		// Once the registration data is deleted, a new id is accepted again.
		DataManager.DeleteRegistrationDatas(app);
		DataManager.SaveMyUserIdAfterRegisteredToChatServer(app, "9");
		assertEquals("9", DataManager.chat_userid);
	}

	@Test
	public void theStartAnswerSetsTheFlagsItStoresForTheNextStart()
	{
		DataManager.SaveApplicationCreateStatus(app, true, false);
		assertEquals("true false", DataManager.SkipFirstStartMessage + " " + DataManager.StartPlayerOnStart);
		// Reloading from preferences must give the same pair, so the answer holds at the next
		// start.
		DataManager.ReadData(app);
		assertEquals("true false", DataManager.SkipFirstStartMessage + " " + DataManager.StartPlayerOnStart);
	}

	@Test
	public void stylezPutDjsInTheirOwnStyleAndMapTheTypeNamesExactly()
	{
		// Expected: type, phonetype and name attributes map to upper-case constants only for the
		// exact spellings recognised. 'new mix' gives NEW_MIX, while 'newmix', 'Gallery' and the
		// style name 'ClubHouse' give null.
		assertTrue(StylezXMLParser.ParseXML(xml("<stylez><style name=\"rnb\" title=\"RnB\">"
				+ "<dj><id>23</id><name>DJ A</name><title>Resident</title><thumbs><thumb type=\"new mix\">t1</thumb><thumb type=\"newmix\">t2</thumb></thumbs>"
				+ "<images><image type=\"channel\" phonetype=\"i5\">c1</image><image type=\"Gallery\">g1</image></images></dj>"
				+ "<dj><id>24</id></dj></style><style name=\"ClubHouse\"><dj><id>07</id></dj></style></stylez>")));
		List<Style> styles = StylezManager.Stylez.styles;
		assertEquals(2, styles.size());
		Style rnb = styles.get(0), club = styles.get(1);
		Dj dj = rnb.djs.get(0);
		// Dj 24 stays in the rnb style, giving it 2 djs, and dj 07 goes to the second style.
		assertEquals("RNB RnB 2 23 DJ A Resident NEW_MIX null c1 CHANNEL I5 null", rnb.name + " " + rnb.title.value + " " + rnb.djs.size() + " "
				+ dj.Id.value + " " + dj.name.value + " " + dj.title.value + " " + dj.thumbs.get(0).type + " " + dj.thumbs.get(1).type + " "
				+ dj.images.get(0).value + " " + dj.images.get(0).type + " " + dj.images.get(0).phonetype + " " + dj.images.get(1).type);
		// The id stays text, so the leading zero of 07 survives.
		assertEquals("null 07", club.name + " " + club.djs.get(0).Id.value);
	}

	@Test
	public void newsItemsTakeTheirTypeJoinTheTextChunksAndKeepEmptyFields()
	{
		// The text element's surrounding whitespace is trimmed and the &amp; entity decoded. An
		// empty newslargeimage yields a value object holding "", while an absent video stays null.
		// The type is upper-cased from 'text' or 'video', and 'Video' gives null.
		assertTrue(NewsXMLParser.ParseXML(xml("<newsroot><news type=\"text\"><dj>07</dj><text>\n   Drum&amp;Bass night\n  </text>"
				+ "<newslargeimage></newslargeimage></news><news type=\"video\"><video>http://v/1</video></news><news type=\"Video\"/></newsroot>")));
		List<News> news = NewsManager.NewsItems;
		assertEquals(3, news.size());
		News text = news.get(0);
		assertEquals("TEXT|Drum&Bass night||null", text.type + "|" + text.text.value + "|" + text.newslargeimage.value + "|" + text.video);
		assertEquals("VIDEO http://v/1 null", news.get(1).type + " " + news.get(1).video.value + " " + news.get(2).type);
	}

	@Test
	public void feedValuesSplitAtAnEntityStayWholeAndMixpagesTakeTheirName()
	{
		// In each of the five parsers, text containing &amp; must come back whole with the entity
		// decoded. The mixpage name is upper-cased like style names.
		assertTrue(NewmixMLParser.ParseXML(xml("<newmix><mixpage name=\"rnb\"><url>http://m/mix?s=rnb&amp;p=1</url></mixpage></newmix>")));
		assertEquals("RNB http://m/mix?s=rnb&p=1", NewmixManager.Newmixpages.get(0).name + " " + NewmixManager.Newmixpages.get(0).url.value);
		assertTrue(StylezXMLParser.ParseXML(xml("<stylez><style name=\"rnb\"><dj><name>Tom &amp; Jerry</name></dj></style></stylez>")));
		assertEquals("Tom & Jerry", StylezManager.Stylez.styles.get(0).djs.get(0).name.value);
		assertTrue(NewsXMLParser.ParseXML(xml("<newsroot><news type=\"text\"><title>Rock &amp; Roll</title></news></newsroot>")));
		assertEquals("Rock & Roll", NewsManager.NewsItems.get(0).title.value);
		assertTrue(MainGalleryXMLParser.ParseXML(xml("<gallery><group buttonlabel=\"a\"><thumb>http://g/t?a=1&amp;b=2</thumb></group></gallery>")));
		assertEquals("http://g/t?a=1&b=2", GalleryManager.MainPageGalleryItems.get(0).Thumb.value);
		assertTrue(StreamsXMLParser.ParseXML(xml("<streams><mainRadioStream><source bitrate=\"64\">http://s/live?a=1&amp;b=2</source></mainRadioStream></streams>")));
		assertEquals("http://s/live?a=1&b=2", StreamManager.MainRadioStreams.get(0).value);
	}

	@Test
	public void aFailedParseKeepsTheFeedItHadButStreamsStartAfresh()
	{
		// Each manager gets a known value first so the assertions can show that a failed parse
		// leaves it untouched: null stays null and the same list instance stays in place.
		StylezManager.Stylez = null;
		List<News> news = NewsManager.NewsItems = new ArrayList<>();
		NewmixManager.Newmixpages = null;
		GalleryManager.MainPageGalleryItems = null;
		// Each input here is malformed or unexpected in shape, and ParseXML must return false.
		assertFalse(StylezXMLParser.ParseXML(xml("<stylez><dj><id>07</id></dj></stylez>")));
		assertFalse(NewsXMLParser.ParseXML(xml("<newsroot><news type=\"text\"><dj>07</dj></news>")));
		assertFalse(NewmixMLParser.ParseXML(xml("<newmix name=\"rnb\"><mixpage name=\"rnb\"><url>u</url></mixpage></newmix>")));
		assertFalse(MainGalleryXMLParser.ParseXML(xml("<gallery><group buttonlabel=\"a\"><thumb>t</thumb></group>")));
		assertTrue(StylezManager.Stylez == null && NewsManager.NewsItems == news && NewmixManager.Newmixpages == null && GalleryManager.MainPageGalleryItems == null);

		// Streams behave differently: a new list replaces the old one even when parsing fails. The
		// truncated document leaves it holding the one complete source and leaves the
		// music-killers list empty.
		List<MainRadioStreamSource> had = StreamManager.MainRadioStreams = new ArrayList<>();
		assertFalse(StreamsXMLParser.ParseXML(xml("<streams><mainRadioStream><source bitrate=\"64\" contentType=\"audio/mpeg\">http://s/m64</source><source")));
		assertTrue(StreamManager.MainRadioStreams != had && StreamManager.MainRadioStreams.size() == 1);
		assertTrue(StreamManager.MusicKillersRadioStreams.isEmpty());
	}

	@Test
	public void aPlaylistListsEveryTrackButPlaylistLinesAndAnEmptyFileKeepsTheList() throws Exception
	{
		// Each track line becomes an item whose FullTitle is its file name without the directory
		// and ".mp3"; the line ending in .m3u is left out.
		File m3u = new File(app.getCacheDir(), "rnb.m3u");
		Files.writeString(m3u.toPath(), "http://h/mixes/23 - Slow Jams - (2014_04_25) - 55_00.mp3\nhttp://h/more.m3u\nhttp://h/mixes/24 - Late - (2014_04_02) - 71_15.mp3\n");
		assertTrue(m3uParser.ParsePlaylist(m3u));
		List<MusicKillersPlaylistItem> list = StreamManager.SelectedMusicKillersStreamPlaylist;
		assertEquals(2, list.size());
		assertEquals("23 - Slow Jams - (2014_04_25) - 55_00|24 - Late - (2014_04_02) - 71_15", list.get(0).FullTitle + "|" + list.get(1).FullTitle);

		// An empty file counts as success but installs no new list, so the previous playlist
		// stays. A missing file returns false and also keeps it.
		Files.writeString(m3u.toPath(), "");
		assertTrue(m3uParser.ParsePlaylist(m3u));
		assertSame(list, StreamManager.SelectedMusicKillersStreamPlaylist);
		assertFalse(m3uParser.ParsePlaylist(new File(app.getCacheDir(), "none.m3u")));
		assertSame(list, StreamManager.SelectedMusicKillersStreamPlaylist);
	}

	/** A stream whose connection gives these headers and body. */
	private static IcyStreamMeta stream(Map<String, List<String>> headers, String body) throws Exception
	{
		// A URL with its own handler makes opening it yield an in-memory connection: connect does
		// nothing, the headers are the given map and the body is the given text.
		return new IcyStreamMeta(new URL(null, "http://icy.example/mix", new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL u)
			{
				return new URLConnection(u)
				{
					@Override
					public void connect()
					{
					}

					@Override
					public Map<String, List<String>> getHeaderFields()
					{
						return headers;
					}

					@Override
					public InputStream getInputStream()
					{
						// ISO-8859-1 turns each char below 256, such as (char) 4 and NUL, into one
						// byte of the same value.
						return new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1));
					}
				};
			}
		}));
	}

	@Test
	public void icyHeadersInTheBodyGiveTheMetaintAndTheTitleSplitsIntoItsParts() throws Exception
	{
		String meta = "StreamTitle='07 DJ Seven - Club House - (2014_05_01) - 61_30';";
		// With no headers, the ICY status and header lines come first in the body. metaint 4 means
		// four audio bytes ("audi"), then a length byte of 4, which is 4 × 16 = 64 bytes of
		// metadata. The meta string is 62 chars, so two NULs pad it to 64.
		String body = "ICY 200 OK\r\nicy-metaint: 4\r\n\r\naudi" + (char) 4 + meta + "\0\0audio";
		StreamMetaData m = stream(Map.of(), body).getParsedStreamMeta();
		// The title splits at " - " into artist, style, date and length. Underscores become dots
		// in the date and a colon in the length: 61_30 gives 61:30.
		assertEquals("07 DJ Seven|Club House|2014.05.01|61:30", m.Artist + "|" + m.Style + "|" + m.DateString + "|" + m.LengthTimeString);
		// a shorter title, with a date without underscores: the missing parts stay empty
		String shorter = "StreamTitle='07 DJ Seven - Club House - (2014.05.01)';";
		// Here metaint comes from the header map instead, and the NUL padding fills out the
		// 64-byte block.
		m = stream(Map.of("icy-metaint", List.of("4")), "audi" + (char) 4 + shorter + "\0".repeat(64 - shorter.length())).getParsedStreamMeta();
		assertEquals("07 DJ Seven|Club House|2014.05.01|", m.Artist + "|" + m.Style + "|" + m.DateString + "|" + m.LengthTimeString);
	}

	@Test
	public void metadataNeedsAMetaintAndKeepsOnlyKeyQuotedValueParts() throws Exception
	{
		// No icy-metaint in headers or body, so refreshMeta sets the error flag and leaves no
		// metadata and an empty full string.
		IcyStreamMeta plain = stream(Map.of("Content-Type", List.of("audio/mpeg")), "audio without metadata");
		plain.refreshMeta();
		assertTrue(plain.isError());
		assertNull(plain.getMetadata());
		assertEquals("", plain.getMetaFullString());

		// Only key='value' parts are kept: StreamUrl='' gives "", and the part with a leading
		// space is absent from the result.
		Map<String, String> parts = IcyStreamMeta.parseMetadata("StreamTitle='A - B';StreamUrl=''; Spaced='x'");
		assertEquals(Map.of("StreamTitle", "A - B", "StreamUrl", ""), parts);
	}

	@Test
	public void songItemsTakeTheirTextsAndCoversFromTheHtml()
	{
		Host host = new Host();
		try
		{
			// Adds a song to StubServer in time|artist|title|image form. The list arrives later,
			// so the test polls through Host until six songs are there.
			StubServer.addSong("12:20|Artist F|Song F|http://img.example/other.jpg");
			// Cleared so the wait ends only on this request's result.
			GlobalLastSongs.lastSongsList = null;
			SongsJSONParser.ParseJSON_songs(app, "0", "6");
			assertTrue(host.runUntil(() -> GlobalLastSongs.lastSongsList != null && GlobalLastSongs.lastSongsList.size() == 6, 10000));
			List<Song> songs = GlobalLastSongs.lastSongsList;
			assertEquals("12:00 Artist A Song A", songs.get(0).Time + " " + songs.get(0).Artist + " " + songs.get(0).Title);
			String site = "http://mobile.radio.example/", fm = site + "sites/all/themes/fm/images/korong-";
			// Cover paths are expected as absolute URLs on the mobile site. Song 5's covers are
			// expected to be the theme's korong- images.
			assertEquals(site + "now-playing-big/s1.jpg " + site + "now-playing-small/s4.jpg", songs.get(0).Image_big + " " + songs.get(3).Image_small);
			assertEquals(fm + "kicsi.jpg " + fm + "nagy.jpg", songs.get(5).Image_small + " " + songs.get(5).Image_big);
		}
		finally
		{
			host.close();
		}
	}
}
