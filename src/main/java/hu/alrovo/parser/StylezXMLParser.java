/*
 * Parses a stylez XML stream with a new StylezXMLHandler and publishes the built tree to
 * StylezManager.Stylez only if the whole parse succeeds.
 */
package hu.alrovo.parser;

import android.util.Log;

import hu.alrovo.data.StylezManager;
import hu.alrovo.object.stylez.Stylez;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StylezXMLParser {
	public static boolean ParseXML(InputStream xmlFile)
	{
		Stylez Stylez = null;
		
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			StylezXMLHandler handler = new StylezXMLHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlFile));
			Stylez = handler.stylez;
		}catch(Exception e){
			// On any failure the shared Stylez value keeps what it held before, and false is
			// returned.
			Log.d("XML", "StylezXMLHandler: parse() failed");
			e.printStackTrace();
			return false;
		}
		StylezManager.Stylez = Stylez;
		return true;
	}
}
