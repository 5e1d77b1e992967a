package hu.alrovo.parser;

import android.util.Log;

import hu.alrovo.data.NewsManager;
import hu.alrovo.object.news.News;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewsXMLParser
{
    /**
     * Returns false on any failure and leaves NewsManager.NewsItems untouched.
     */
    public static boolean ParseXML(InputStream inputStream)
    {
        List<News> items;

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try
            {
                // Turns off resolving external entities referenced from the downloaded XML.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
                // the reader does not support switching these features
            }
            NewsHandler newsHandler = new NewsHandler();
            xr.setContentHandler(newsHandler);
            xr.parse(new InputSource(inputStream));
            items = newsHandler.items;
        }
        catch (Exception e)
        {
            Log.d("XML", "NewsXMLParser: parse() failed");
            e.printStackTrace();
            return false;
        }

        // Replaced only after the whole document has parsed.
        NewsManager.NewsItems = items;

        return true;
    }
}
