/*
 * Parses a streams XML document into the two shared stream lists on StreamManager. An anonymous
 * SAX handler uses boolean flags to track which stream section it is in. It builds a source object
 * from the attributes of a start tag in that section, and adds the object to the matching list
 * when the first text after a source start tag arrives. GetPlaylistFilename returns the tail of a
 * path from its last slash.
 */
package hu.alrovo.parser;

import hu.alrovo.data.StreamManager;
import hu.alrovo.object.Enums;
import hu.alrovo.object.streams.MainRadioStreamSource;
import hu.alrovo.object.streams.MusicKillersStreamSource;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StreamsXMLParser {
	public static boolean ParseXML(InputStream XMLFile)
	{
		// The lists are replaced before parsing. If the parse fails, they hold only the sources
		// added before the error.
		StreamManager.MainRadioStreams = new ArrayList<MainRadioStreamSource>();
		StreamManager.MusicKillersRadioStreams = new ArrayList<MusicKillersStreamSource>();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		try
		{
			SAXParser parser = parserFactory.newSAXParser();
			DefaultHandler handler = new DefaultHandler()
			{
				// The section flags are set by the section's start tag and cleared by its end tag.
				// They are tested independently, so if both were true, one source text would feed
				// both branches.
				boolean mainRadioStream = false;
				boolean musicKillersStream = false;
				boolean sourceTagValue = false;
				// True from a source's first text chunk to the next tag, while its value may go on.
				boolean sourceTagMoreValue = false;
				MainRadioStreamSource mainRadioSource;
				MusicKillersStreamSource musicKillersSource;
				// Only a start tag with more than one attribute sets this flag, and no line clears
				// it, so once true it stays true for the rest of the parse.
				boolean addToMusicKillersStreamList = false;
				// These values live in the handler rather than on the source object. They are
				// overwritten only when a tag carries the matching attribute, so a value carries
				// over to later sources that lack it.
				String musicKillersSourceID = "";
				String musicKillersSourcePlaylist = "";
				String musicKillersSourceRestartAt = "";
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
	                    throws SAXException
				{			
					sourceTagMoreValue = false;
					if(qName.equals("mainRadioStream"))
						mainRadioStream = true;
					if(qName.equals("musicKillersStream"))
						musicKillersStream = true;
					if(qName.equals("source"))
						sourceTagValue = true;
					
					// Tags without attributes only update the flags. Every attributed tag inside a
					// section starts a fresh source object, which replaces any earlier one that
					// has not yet had text.
					if(attributes.getLength() == 0)
					{
						return;
					}
					
					if(mainRadioStream == true)
					{
						mainRadioSource = new MainRadioStreamSource();
						for(int i = 0; i < attributes.getLength(); i++)
						{
							String attributeName = attributes.getQName(i);

							if(attributeName.equals("bitrate"))
								mainRadioSource.bitrate = attributes.getValue(i);
							else if(attributeName.equals("contentType"))
								mainRadioSource.contentType = attributes.getValue(i);
							else if(attributeName.equals("description"))
								mainRadioSource.description = attributes.getValue(i);
							else if(attributeName.equals("alt"))
								mainRadioSource.alt = attributes.getValue(i);
						}
					}
					if(musicKillersStream == true)
					{
						musicKillersSource = new MusicKillersStreamSource();
						for(int i = 0; i < attributes.getLength(); i++)
						{
							String attributeName = attributes.getQName(i);
							
							if(attributeName.equals("id"))
								musicKillersSourceID = attributes.getValue(i);
							else if(attributeName.equals("playlist"))
								musicKillersSourcePlaylist = attributes.getValue(i);
							else if(attributeName.equals("restartAt"))
								musicKillersSourceRestartAt = attributes.getValue(i);
							else if(attributeName.equals("bitrate"))
								musicKillersSource.bitrate = attributes.getValue(i);
							else if(attributeName.equals("contentType"))
								musicKillersSource.contentType = attributes.getValue(i);
							else if(attributeName.equals("description"))
								musicKillersSource.description = attributes.getValue(i);
							else if(attributeName.equals("alt"))
								musicKillersSource.alt = attributes.getValue(i);
						}
						
						// A tag with only an id attribute records the id but does not set the flag
						// on its own. A tag with both id and bitrate sets it.
						if(attributes.getLength() > 1)
						{
							addToMusicKillersStreamList = true;
						}
					}
				}
				
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					sourceTagMoreValue = false;
					if(qName.equals("mainRadioStream"))
						mainRadioStream = false;
					if(qName.equals("musicKillersStream"))
						musicKillersStream = false;
				}
				
				@Override
				public void characters(char ch[], int start, int length) throws SAXException {
					// sourceTagValue is not cleared by end tags, so a source element with no text
					// takes the next text chunk anywhere, such as whitespace between tags, as its
					// value.
					if(sourceTagValue)
					{
						// Cleared on the first text chunk, which adds the source; the chunks that
						// follow before the next tag are appended to its value.
						sourceTagValue = false;
						sourceTagMoreValue = true;
						String xmlValue = new String(ch, start, length);
						if(mainRadioStream)
						{
							mainRadioSource.value = xmlValue;
							StreamManager.MainRadioStreams.add(mainRadioSource);
						}
						if(musicKillersStream)
						{
							if(addToMusicKillersStreamList)
							{
								musicKillersSource.value = xmlValue;
								musicKillersSource.id = Enums.GetStylezNameEnumFromName(musicKillersSourceID);
								musicKillersSource.playlist = musicKillersSourcePlaylist;
								musicKillersSource.restartat = musicKillersSourceRestartAt;
								StreamManager.MusicKillersRadioStreams.add(musicKillersSource);
							}
						}
					}
					else if(sourceTagMoreValue)
					{
						String xmlValue = new String(ch, start, length);
						if(mainRadioStream)
							mainRadioSource.value += xmlValue;
						if(musicKillersStream && addToMusicKillersStreamList)
							musicKillersSource.value += xmlValue;
					}
				}
			};
			
			parser.parse(XMLFile, handler);
			return true;
		}
		catch(Exception e)
		{
			// Any exception from the parser or the handler lands here. This includes a null source
			// object when a source tag comes before any attributed tag in its section.
			return false;
		}
	}
	
	public static String GetPlaylistFilename(String stringResult)
	{
		// For example, "a/b/list.m3u" gives index 3 and returns "/list.m3u", slash included. A
		// string with no slash gives -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int index = stringResult.lastIndexOf("/");
		return stringResult.substring(index, stringResult.length());
	}
}
