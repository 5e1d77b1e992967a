/*
 * Collects the app's fixed server addresses, page links, feed locations and local file names, plus
 * helpers that build request URLs from ids and indexes. Each XML file-name constant matches the
 * last path segment of the matching feed URL. SynchronizationService uses those names for the
 * cache and files-directory copies of each feed and joins playlist names onto the app server root
 * through GetPlaylistUrl.
 */
package hu.alrovo.service;

import java.util.Calendar;

public class URLs 
{
	public static final String EMAIL_ADRESS = "info@station.example";
	public static final String PHONE_NUMBER = "+36700000000";
	public static final String BASE = "http://mobilwww.station.example";
	public static final String MUSORNEW_HTML = BASE + "/musornew.html";
	public static final String PAGE_MUSIC_KILLERS_VIDEO_URL = BASE + "/musor/music-killers/videok";
	public static final String PAGE_VIDEO_BASE_URL = BASE + "/video";
	public static final String PAGE_MIX_HELPER_IMAGE = BASE + "/sites/default/files/styles/zenei-stilus-tartalom/public/";
	public static final String COVER_SMALL = BASE + "/sites/all/themes/fm/images/korong-kicsi.jpg";
	public static final String COVER_BIG = BASE + "/sites/all/themes/fm/images/korong-nagy.jpg";
	public static final String FACEBOOK_PAGE = "https://www.facebook.com/examplestation?fref=ExampleStationAndroidApp";
	public static final String SOUNDCLOUD_PAGE = "http://www.soundcloud.com/examplestationshow";
	public static final String APP_BASE = "http://app.station.example";
	public static final String APP_USERS = APP_BASE + "/users.php";
	public static final String APP_MESSAGES = APP_BASE + "/messages.php";
	public static final String APP_REGISTER = APP_BASE + "/register.php";
	public static final String APP_STREAMS_XML = APP_BASE + "/streams.xml";
	public static final String APP_STYLEZ_XML = APP_BASE + "/stylez.xml";
	public static final String APP_MAIN_GALLERY_XML = APP_BASE + "/gallery.xml";
	public static final String APP_NEWS_XML = APP_BASE + "/news.xml";
	public static final String APP_NEWMIX_XML = APP_BASE + "/newmix.xml";
	/**
	 * Plain local file names, shared by the cache copy and the files-directory copy of each feed.
	 */
	public static final String STREAMS_XML_FILE_NAME = "streams.xml";
	public static final String STYLEZ_XML_FILE_NAME = "stylez.xml";
	public static final String GALLERY_XML_FILE_NAME = "gallery.xml";
	public static final String NEWS_XML_FILE_NAME = "news.xml";
	public static final String NEWMIX_XML_FILE_NAME = "newmix.xml";
	public static final String PROFILE_PIC_FILE_NAME = "profilepic.jpg";
	
	/**
	 * Appends the current time in milliseconds as a time parameter, so each call yields a new URL
	 * and any cache keyed on the URL misses. Because userId is an Integer, a null value is printed
	 * as the text null.
	 */
	public static String GetUrlForProfilImage(Integer userId, int size)
	{
		Calendar calendar = Calendar.getInstance();
		return APP_BASE + "/image.php?userid=" + userId + "&size=" + size + "&time=" + calendar.getTimeInMillis();
	}
	
	/**
	 * Same URL without the time parameter, so repeated calls for one user and size give the same
	 * string and can be served from a cache.
	 */
	public static String GetUrlForProfilImageWithCache(int userId, int size)
	{
		return APP_BASE + "/image.php?userid=" + userId + "&size=" + size;
	}
	
	/**
	 * Appends both indexes as path segments. For example, 3 and 1 end the path with songs/3/1.
	 */
	public static String GetUrlForSongAPI(Integer songIndex, int apiPageIndex)
	{
		return BASE + "/musor/api/songs/" + songIndex + "/" + apiPageIndex;
	}
	
	/**
	 * Joins the playlist file name onto the app server root with a single slash.
	 */
	public static String GetPlaylistUrl(String playlistFileName)
	{
		return URLs.APP_BASE + "/" + playlistFileName;
	}
}
