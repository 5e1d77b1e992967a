/*
 * Downloads one XML feed per request into the cache directory, moves it into the app's files
 * directory and parses it. Progress and the outcome go back through a ResultReceiver passed in the
 * intent. The operation-type extra chooses the cache file name, the parser and the result codes,
 * and the url extra gives the download source. When the download fails, parsing falls back to a
 * copy that an earlier run left in the files directory, so a failed download can still end in a
 * success code. For the streams feed, a successful parse is followed by fetching each stream's
 * playlist file the same way, with its paths checked to resolve inside the cache and files
 * directories.
 */
package hu.alrovo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import hu.alrovo.data.StreamManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.streams.MusicKillersStreamSource;
import hu.alrovo.parser.MainGalleryXMLParser;
import hu.alrovo.parser.NewmixMLParser;
import hu.alrovo.parser.NewsXMLParser;
import hu.alrovo.parser.StreamsXMLParser;
import hu.alrovo.parser.StylezXMLParser;
import hu.alrovo.util.FilesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SynchronizationService extends IntentService 
{
	/**
	 * Result codes sent to the receiver. 100 and 101 carry progress bundles, and each feed has a
	 * pair in which the x00 code means success and x01 means failure. The string constants are
	 * broadcast action names kept next to the codes.
	 */
	public static final int UPDATE_PROGRESS = 100;
	public static final int UPDATE_SECONDARY_PROGRESS = 101;
	
    public static final int STREAMS_XML_PARSING_COMPLETTED = 200;
    public static final int STREAMS_XML_PARSING_ERROR = 201;
    public static final String BROADCAST_STREAMS_XML_OPERATION_COMPLETTED = "hu.alrovo streams xml operation completted";
    public static final String BROADCAST_STREAMS_XML_OPERATION_ERROR = "hu.alrovo streams xml operation error";

    public static final int STYLE_XML_PARSING_COMPLETTED = 300;
    public static final int STYLE_XML_PARSING_ERROR = 301;
    public static final String BROADCAST_STYLE_XML_PARSING_COMPLETTED = "hu.alrovo style xml parsing completted";
    public static final String BROADCAST_STYLE_XML_PARSING_ERROR = "hu.alrovo style xml parsing error";
    
    public static final int MAIN_GALLERY_XML_PARSING_COMPLETTED = 400;
    public static final int MAIN_GALLERY_XML_PARSING_ERROR = 401;
    public static final String BROADCAST_MAIN_GALLERY_XML_PARSING_COMPLETTED = "hu.alrovo main gallery xml parsing completted";
    public static final String BROADCAST_MAIN_GALLERY_XML_PARSING_ERROR = "hu.alrovo main gallery xml parsing error";

    public static final int NEWS_XML_PARSING_COMPLETTED = 500;
    public static final int NEWS_XML_PARSING_ERROR = 501;
    public static final String BROADCAST_NEWS_XML_PARSING_COMPLETTED = "hu.alrovo news xml parsing completted";
    public static final String BROADCAST_NEWS_XML_PARSING_ERROR = "hu.alrovo news xml parsing error";

    public static final int NEWMIX_XML_PARSING_COMPLETTED = 600;
    public static final int NEWMIX_XML_PARSING_ERROR = 601;
    public static final String BROADCAST_NEWMIX_XML_PARSING_COMPLETTED = "hu.alrovo newmix xml parsing completted";
    public static final String BROADCAST_NEWMIX_XML_PARSING_ERROR = "hu.alrovo newmix xml parsing error";
    
	/**
	 * IntentService uses the name passed to super for its worker thread.
	 */
	public SynchronizationService() 
	{
		super("SynchronizationService");
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time. It reads three extras,
	 * downloads the feed, sets one parse flag, then branches on the type a second time to parse
	 * and send a final result code for a known type.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Each flag records whether a complete fresh download of that feed reached the cache; it
		// is passed to the matching parse method as downloadSuccess.
		boolean isParseStreamsXML = false;
		boolean isParseStylezXML = false;
		boolean isParseMainGalleryXML = false;
		boolean isParseNewsXML = false;
		boolean isParseNewmixXML = false;
		String synchronizationServiceOperationType = intent.getStringExtra("synchronizationServiceOperationType");
		String urlToDownload = intent.getStringExtra("url");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		
		try 
		{
			InputStream input = null;
			OutputStream output = null;
			URL url = new URL(urlToDownload);
			URLConnection connection = url.openConnection();
			// Five-second connect and read timeouts limit how long the worker blocks. A timeout
			// surfaces as an IOException and takes the fallback path.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			// The content length is -1 when the server sends none; progress is then not reported
			// while the body is copied.
			int fileLength = connection.getContentLength();
			input = new BufferedInputStream(connection.getInputStream());
			File cacheDirectory = getCacheDir();
			File cacheFile = null;
			
			// Each feed has a fixed cache name, so a new download overwrites the previous cached
			// file.
			if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STREAM.toString()))
				cacheFile = new File(cacheDirectory, URLs.STREAMS_XML_FILE_NAME);
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STYLE.toString()))
				cacheFile = new File(cacheDirectory, URLs.STYLEZ_XML_FILE_NAME);
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.MAIN_GALLERY.toString()))
				cacheFile = new File(cacheDirectory, URLs.GALLERY_XML_FILE_NAME);
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWS.toString()))
				cacheFile = new File(cacheDirectory, URLs.NEWS_XML_FILE_NAME);
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWMIX.toString()))
				cacheFile = new File(cacheDirectory, URLs.NEWMIX_XML_FILE_NAME);

			output = new FileOutputStream(cacheFile.getAbsolutePath());
			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;
			
			// Progress is total*100/fileLength computed in long arithmetic. For example, 512 bytes
			// of a 2048-byte body sends 25. With a 1 KB buffer, at most one update is sent per
			// read.
			while ((count = input.read(data)) != -1) 
			{
				total += count;
				if (fileLength > 0)
					sendProgressData(receiver, (int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			
			// Reached only after the whole body was written and closed, so the flag for the
			// requested feed means a complete fresh file sits in the cache.
			if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STREAM.toString()))
			{
				isParseStreamsXML = true;
				isParseStylezXML = false;
				isParseMainGalleryXML = false;
				isParseNewsXML = false;
				isParseNewmixXML = false;
			}
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STYLE.toString()))
			{
				isParseStreamsXML = false;
				isParseStylezXML = true;
				isParseMainGalleryXML = false;
				isParseNewsXML = false;
				isParseNewmixXML = false;
			}
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.MAIN_GALLERY.toString()))
			{
				isParseStreamsXML = false;
				isParseStylezXML = false;
				isParseMainGalleryXML = true;
				isParseNewsXML = false;
				isParseNewmixXML = false;
			}
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWS.toString()))
			{
				isParseStreamsXML = false;
				isParseStylezXML = false;
				isParseMainGalleryXML = false;
				isParseNewsXML = true;
				isParseNewmixXML = false;
			}
			else if(synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWMIX.toString()))
			{
				isParseStreamsXML = false;
				isParseStylezXML = false;
				isParseMainGalleryXML = false;
				isParseNewsXML = false;
				isParseNewmixXML = true;
			}
		}
		catch (IOException e) 
		{
			// Any I/O failure clears every flag, so the parse step uses the stored copy and never
			// reads a partial download.
			isParseStreamsXML = false;
			isParseStylezXML = false;
			isParseMainGalleryXML = false;
			isParseNewsXML = false;
			isParseNewmixXML = false;
			e.printStackTrace();
		}
		
		// Progress is forced to 100 whether or not the download worked, so the bar finishes before
		// any result code is sent.
		sendProgressData(receiver, 100);
		
		if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STREAM.toString()))
		{
			boolean parseResult = parseStreamsXML(isParseStreamsXML);
			
			if (parseResult == true)
			{
				// Walks the streams held by StreamManager after the parse; streams with an empty
				// playlist name are skipped.
				if (StreamManager.MusicKillersRadioStreams.size() > 0)
				{
					for (MusicKillersStreamSource stream : StreamManager.MusicKillersRadioStreams)
					{
						if (stream.playlist.length() > 0)
						{
							boolean playlistDownloadSuccess = false;
							String xmlFilename = StreamsXMLParser.GetPlaylistFilename(stream.playlist);
											
							try 
							{
								File cacheDirectory = getCacheDir();
								File cacheFile = new File(cacheDirectory, xmlFilename);
								
								// Both the cache target and the later copy target must resolve
								// inside their directories. A name such as ../x would escape, so
								// it is rejected before any network call.
								if (!isInsideDirectory(cacheDirectory, cacheFile) || !isInsideDirectory(getFilesDir(), new File(getFilesDir(), xmlFilename)))
									throw new IOException("Invalid playlist file name: " + xmlFilename);
								
								InputStream input = null;
								OutputStream output = null;
								String strUrl = URLs.GetPlaylistUrl(stream.playlist);
								URL url = new URL(strUrl);
								URLConnection connection = url.openConnection();
								// Playlist fetches use two-second timeouts, shorter than the feed
								// download's.
								connection.setConnectTimeout(2000);
								connection.setReadTimeout(2000);
								connection.connect();
								input = new BufferedInputStream(connection.getInputStream());
				
								output = new FileOutputStream(cacheFile.getAbsolutePath());
								byte data[] = new byte[1024];
								int count = 0;
								
								while ((count = input.read(data)) != -1) 
								{
									output.write(data, 0, count);
								}
				
								output.flush();
								output.close();
								input.close();
								playlistDownloadSuccess = true;
							}
							catch (Exception e) 
							{
								// Catching every Exception keeps one failed playlist from stopping
								// the rest. That playlist's files-directory copy is left as it
								// was.
								playlistDownloadSuccess = false;
							}
							
							if (playlistDownloadSuccess == true)
								copyDownloadedXMLFileToFilesDir(xmlFilename);
						}
					}
				}
				
				// Secondary progress jumps straight to 100 after all playlists have been tried; no
				// per-playlist steps are sent.
				sendSecoundaryProgressData(receiver, 100);
				receiver.send(STREAMS_XML_PARSING_COMPLETTED, null);
			}
			else
			{
				receiver.send(STREAMS_XML_PARSING_ERROR, null);
			}
		}
	
		else if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.STYLE.toString()))
		{
			boolean parseResult = parseStylezXML(isParseStylezXML);
			
			if (parseResult == true)
				receiver.send(STYLE_XML_PARSING_COMPLETTED, null);
			else
				receiver.send(STYLE_XML_PARSING_ERROR, null);
		}
		
		else if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.MAIN_GALLERY.toString()))
		{
			boolean parseResult = parseMainGalleryXML(isParseMainGalleryXML);
			
			if (parseResult == true)
				receiver.send(MAIN_GALLERY_XML_PARSING_COMPLETTED, null);
			else
				receiver.send(MAIN_GALLERY_XML_PARSING_ERROR, null);
		}

		else if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWS.toString()))
		{
			boolean parseResult = parseNewsGalleryXML(isParseNewsXML);
			
			if (parseResult == true)
				receiver.send(NEWS_XML_PARSING_COMPLETTED, null);
			else
				receiver.send(NEWS_XML_PARSING_ERROR, null);
		}
		
		else if (synchronizationServiceOperationType.equals(Enums.SynchronizationServiceOperationType.NEWMIX.toString()))
		{
			boolean parseResult = parseNewmixXML(isParseNewmixXML);
			
			if (parseResult == true)
				receiver.send(NEWMIX_XML_PARSING_COMPLETTED, null);
			else
				receiver.send(NEWMIX_XML_PARSING_ERROR, null);
		}
	}

	/**
	 * After a successful download, the cached file is moved into the files directory first.
	 * Otherwise parsing goes ahead only when FilesUtil reports a stored copy. Either way the
	 * parser reads the files-directory copy, and an IOException while opening it gives false.
	 */
	private boolean parseStreamsXML(boolean downloadSuccess)
	{
		// Checked before any copy, so it reflects what was stored before this run.
		boolean streamsXMLExistsInStorage = FilesUtil.IsStreamsXMLExistsInStorage(getApplicationContext());
		
		if (downloadSuccess == true)
			copyDownloadedXMLFileToFilesDir(URLs.STREAMS_XML_FILE_NAME);
		else
		{
			// Without a fresh download, only a stored copy can be parsed
			if (streamsXMLExistsInStorage == false)
				return false;
		}

		FileInputStream fis = null;
		
		try 
		{
			fis = new FileInputStream(new File(getFilesDir().getPath() + "/" + URLs.STREAMS_XML_FILE_NAME));
			return StreamsXMLParser.ParseXML(fis);
		}
		catch (IOException e) 
		{
			return false;
		}
	}	
	
	/**
	 * Same download-or-stored-copy flow as parseStreamsXML, for the stylez feed and its parser.
	 */
	private boolean parseStylezXML(boolean downloadSuccess)
	{
		boolean stylezXMLExistsInStorage = FilesUtil.IsStylezXMLExistsInStorage(getApplicationContext());
		
		if (downloadSuccess == true)
			copyDownloadedXMLFileToFilesDir(URLs.STYLEZ_XML_FILE_NAME);
		else
		{
			// Without a fresh download, only a stored copy can be parsed
			if (stylezXMLExistsInStorage == false)
				return false;
		}

		FileInputStream fis = null;
		
		try 
		{
			fis = new FileInputStream(new File(getFilesDir().getPath() + "/" + URLs.STYLEZ_XML_FILE_NAME));
			return StylezXMLParser.ParseXML(fis);
		}
		catch (IOException e) 
		{
			return false;
		}
	}
	
	/**
	 * Same flow as parseStreamsXML, for the gallery feed.
	 */
	private boolean parseMainGalleryXML(boolean downloadSuccess)
	{
		boolean mainGalleryXMLExistsInStorage = FilesUtil.IsMainGalleryXMLExistsInStorage(getApplicationContext());
		
		if (downloadSuccess == true)
			copyDownloadedXMLFileToFilesDir(URLs.GALLERY_XML_FILE_NAME);
		else
		{
			// Without a fresh download, only a stored copy can be parsed
			if (mainGalleryXMLExistsInStorage == false)
				return false;
		}

		FileInputStream fis = null;
		
		try 
		{
			fis = new FileInputStream(new File(getFilesDir().getPath() + "/" + URLs.GALLERY_XML_FILE_NAME));
			return MainGalleryXMLParser.ParseXML(fis);
		}
		catch (IOException e) 
		{
			return false;
		}
	}
	
	/**
	 * Same flow as parseStreamsXML, for the news feed.
	 */
	private boolean parseNewsGalleryXML(boolean downloadSuccess)
	{
		boolean newsXMLExistsInStorage = FilesUtil.IsNewsXMLExistsInStorage(getApplicationContext());
		
		if (downloadSuccess == true)
			copyDownloadedXMLFileToFilesDir(URLs.NEWS_XML_FILE_NAME);
		else
		{
			// Without a fresh download, only a stored copy can be parsed
			if (newsXMLExistsInStorage == false)
				return false;
		}

			FileInputStream fis = null;
			
			try 
			{
				fis = new FileInputStream(new File(getFilesDir().getPath() + "/" + URLs.NEWS_XML_FILE_NAME));
				return NewsXMLParser.ParseXML(fis);
			}
			catch (IOException e) 
			{
				return false;
			}
	}

	/**
	 * Same flow as parseStreamsXML, for the newmix feed.
	 */
	private boolean parseNewmixXML(boolean downloadSuccess)
	{
		boolean newmixXMLExistsInStorage = FilesUtil.IsNewmixXMLExistsInStorage(getApplicationContext());
		
		if (downloadSuccess == true)
			copyDownloadedXMLFileToFilesDir(URLs.NEWMIX_XML_FILE_NAME);
		else
		{
			// Without a fresh download, only a stored copy can be parsed
			if (newmixXMLExistsInStorage == false)
				return false;
		}

			FileInputStream fis = null;
			
			try 
			{
				fis = new FileInputStream(new File(getFilesDir().getPath() + "/" + URLs.NEWMIX_XML_FILE_NAME));
				return NewmixMLParser.ParseXML(fis);
			}
			catch (IOException e) 
			{
				return false;
			}
	}
	
	/**
	 * Copies the cached file over the files-directory file and then deletes the cached one, so the
	 * cache holds a download only until it is promoted. Returns false without deleting anything if
	 * either path leaves its directory or the copy throws.
	 */
	private boolean copyDownloadedXMLFileToFilesDir(String xmlFileName)
	{
		File cacheDirectory = getCacheDir();
		File cacheFile = new File(cacheDirectory, xmlFileName);
		File actDir = getFilesDir();
		File fileInFilesDir = new File(actDir, xmlFileName);
		FilesUtil filesUtil = new FilesUtil();
		
		if (!isInsideDirectory(cacheDirectory, cacheFile) || !isInsideDirectory(actDir, fileInFilesDir))
			return false;
		
		try 
		{
			filesUtil.Copy(cacheFile, fileInFilesDir);
			cacheFile.delete();
			return true;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
	 * appended so that a sibling such as cache2/x does not pass as inside cache. A path equal to
	 * the directory itself also fails, because it lacks the trailing separator. An error while
	 * resolving counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file)
	{
		try
		{
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Sends UPDATE_PROGRESS with the percentage under the key progress. The receiver from the
	 * intent must be non-null.
	 */
	private void sendProgressData(ResultReceiver receiver, int progressPercentage)
	{
        Bundle resultData = new Bundle();
		resultData.putInt("progress", progressPercentage);
        receiver.send(UPDATE_PROGRESS, resultData);
	}
	
	/**
	 * Same as sendProgressData, but with code UPDATE_SECONDARY_PROGRESS and the key
	 * secondaryProgress.
	 */
	private void sendSecoundaryProgressData(ResultReceiver receiver, int progressPercentage)
	{
        Bundle resultData = new Bundle();
		resultData.putInt("secondaryProgress", progressPercentage);
        receiver.send(UPDATE_SECONDARY_PROGRESS, resultData);
	}
}
