/*
 * Parses mix-page XML from a stream with NewmixHandler and returns whether that worked. Only a
 * parse that finishes stores its pages in NewmixManager.Newmixpages. External entity loading is
 * switched off when the reader supports it.
 */
package hu.alrovo.parser;

import android.util.Log;

import hu.alrovo.data.NewmixManager;
import hu.alrovo.object.newmix.Mixpage;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewmixMLParser
{
    public static boolean ParseXML(InputStream inputStream)
    {
        List<Mixpage> items;

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try
            {
                // Stops the reader from fetching outside resources named in the document; a reader
                // lacking these features throws and is used as it is.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
                // the reader does not support switching these features
            }
            NewmixHandler newmixHandler = new NewmixHandler();
            xr.setContentHandler(newmixHandler);
            xr.parse(new InputSource(inputStream));
            // Reads the handler's package-private list directly.
            items = newmixHandler.items;
        }
        catch (Exception e)
        {
            // Any failure is logged and returns false, leaving the manager's previous list in
            // place.
            Log.d("XML", "NewsXMLParser: parse() failed");
            e.printStackTrace();
            return false;
        }

        // Reached only after a complete parse.
        NewmixManager.Newmixpages = items;

        return true;
    }
}
