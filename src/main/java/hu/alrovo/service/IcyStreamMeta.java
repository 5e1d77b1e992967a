package hu.alrovo.service;

import hu.alrovo.object.StreamMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one ICY metadata block from the stream URL and caches the parsed key/value pairs until
 * refreshMeta runs or the URL is changed.
 */
public class IcyStreamMeta
{
	private Map<String, String> metadata;
	protected URL streamUrl;
	private boolean isError;
		
	public IcyStreamMeta(URL streamUrl)
	{
		setStreamUrl(streamUrl);
		isError = false;
	}
	
	/**
	 * Full ICY meta data string
	 * @return string
	 * @throws IOException
	 */
	public String getMetaFullString() throws IOException
	{
		Map<String, String> metadata = getMetadata();
		
		if(metadata == null || !metadata.containsKey("StreamTitle"))
			return "";
		else
			return metadata.get("StreamTitle");
	}
	
	/**
	 * Parsed ICY meta data string
	 * @return parsed stream meta data
	 * @throws IOException
	 */
	public StreamMetaData getParsedStreamMeta() throws IOException{
		
		// The title has up to four "-" parts, and the third up to three "_" parts; a missing part
		// stays empty. For example, "A - B - (1_2_3) - 4_5" gives date "1.2.3" and length "4:5".
		String temp[] = getMetaFullString().split("-");
		
		StreamMetaData metaData = new StreamMetaData();
		
		metaData.Artist = temp[0].trim();
		metaData.Style = temp.length > 1 ? temp[1].trim() : "";
		String[] date = (temp.length > 2 ? temp[2] : "").trim().split("_");
		
		String dateString = "";
		for(int i = 0; i < 3 && i < date.length; i++)
		{
			if(i == 0)
				date[0] = date[0].replace("(", "");
			else if(i == 2)
				date[2] = date[2].replace(")", "");
			
			
			if(i == 0)
				dateString += date[i];
			else
				dateString += "." + date[i];
		}
		
		metaData.DateString = dateString.replace(")", "");
		metaData.LengthTimeString = temp.length > 3 ? temp[3].trim().replace("_", ":") : "";
		
		return metaData;
	}
	
	/**
	 * Loaded ICY meta data properties
	 * @return Map<String, String> data
	 * @throws IOException
	 */
	public Map<String, String> getMetadata() throws IOException
	{
		// Loads lazily once. Later calls return the cached map until refreshMeta or setStreamUrl
		// is called.
		if(metadata == null)
			this.refreshMeta();
		
		return this.metadata;
	}
	
	/**
	 * Update meta data from server
	 * @throws IOException
	 */
	public void refreshMeta() throws IOException
	{
		retreiveMetadata();
	}
	
	/**
	 * Connect meta data and retreive from server
	 * @throws IOException
	 */
	private void retreiveMetadata() throws IOException 
	{
		URLConnection con = streamUrl.openConnection();
		// Icy-MetaData: 1 asks the server to interleave metadata blocks in the audio and to report
		// their spacing as icy-metaint.
		con.setRequestProperty("Icy-MetaData", "1");
		con.setRequestProperty("Connection", "close");
		con.setRequestProperty("Accept", null);
		con.connect();
		
		Map<String, List<String>> headers = con.getHeaderFields();
		InputStream stream = con.getInputStream();
		
		// Get metaint
		int metaint;
		if(headers.containsKey("icy-metaint")){ // Headers are sent via HTTP
			metaint = Integer.parseInt(headers.get("icy-metaint").get(0));
		} else { // Headers are sent within a stream
			// Here the server sent an ICY status line and headers inside the body, so read byte by
			// byte up to the blank line.
			StringBuilder strHeaders = new StringBuilder(); 
			int headerRead;
			while((headerRead = stream.read()) != -1){
				char c = (char)headerRead;
				strHeaders.append(c); 
				if(strHeaders.length() > 5 && (strHeaders.substring((strHeaders.length() - 4),strHeaders.length()).equals("\r\n\r\n"))){
						// end of headers
						break; 
				}
			}
			 
			// Match headers to get metadata offset within a stream 
			Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n"); 
			Matcher m = p.matcher( strHeaders.toString() ); 
			if (m.find())
				metaint = Integer.parseInt(m.group(2));
			else
				metaint = 0; 
		}

		// A metaint of 0 means the stream has no metadata. The cached map is left as it was, which
		// is null on the first load.
		if(metaint == 0) { // stream does not support metadata
			isError = true;
			stream.close();
			return;
		}

		// Every metaint bytes there is a metadata block
		StringBuilder metaBuilder = new StringBuilder(); 
		// Layout: metaint audio bytes, then one length byte, then length*16 metadata bytes (pieces
		// metaint+2 to metaint+1+length*16). A length byte of 3 means 48 bytes. 4080 only applies
		// until the length byte has been read.
		int piece=0, charRead = 0, metaDataLength = 4080; // Maximum metadata block length is 255 * 16
		char c;
		while((charRead = stream.read()) != -1){
			c = (char)charRead;
			piece++; 
			if(piece == (metaint + 1)){
				metaDataLength = charRead * 16; // metadata length
			} 
			if(piece > (metaint + 1) && piece <= (metaint + 1 + metaDataLength)){
				// Metadata is padded with zero bytes to the 16-byte boundary, so zeros are
				// dropped.
				if(charRead == 0){
				}else{
					metaBuilder.append(c);
				}
			}
			if(piece >= (metaint + 1 + metaDataLength)){
				break;
			}
		}

		this.metadata = parseMetadata(metaBuilder.toString());
		stream.close();		
	}
	
	public boolean isError()
	{
		return isError;
	}
	
	public URL getStreamUrl()
	{
		return streamUrl;	
	}
	
	public void setStreamUrl(URL streamUrl)
	{
		// Clean the cache
		this.metadata = null;
		this.streamUrl = streamUrl;
		isError = false;
	}
	
	/**
	 * Keeps only parts of the form key='value' where the key is letters only.
	 * "StreamTitle='x';StreamUrl='';" gives two entries. A value containing ";" is cut apart and
	 * dropped.
	 */
	public static Map<String, String> parseMetadata(String metaString)
	{
		Map<String, String> metadata = new HashMap<String, String>();
		String[] metaParts = metaString.split(";");
		Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
		Matcher m;
		for (String part : metaParts) {
			m = p.matcher(part);
			if (m.find()) {
				metadata.put(m.group(1), m.group(2));
			}
		}
		return metadata;
	}
}
