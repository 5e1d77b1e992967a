/*
 * Builds News items from SAX events. A news start tag opens an item, and each known child tag
 * starts a fresh wrapper. The child's end tag puts the collected text in the wrapper's value and
 * attaches it to the open item. The news end tag adds the item to items, which NewsXMLParser reads
 * once parsing ends. A type attribute sets the item's content type.
 */
package hu.alrovo.parser;

import hu.alrovo.object.Enums;
import hu.alrovo.object.base.Date;
import hu.alrovo.object.base.Text;
import hu.alrovo.object.base.Video;
import hu.alrovo.object.news.Dj;
import hu.alrovo.object.news.ListImage;
import hu.alrovo.object.news.News;
import hu.alrovo.object.news.NewsLargeImage;
import hu.alrovo.object.news.NewsSmallImage;
import hu.alrovo.object.news.Title;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsHandler extends DefaultHandler {
/**
 * Filled in document order as each news tag closes.
 */
List<News> items=new ArrayList<News>();
    /**
     * The item every child end tag writes into, so child tags need an enclosing news tag.
     */
    News tempNews;
    Dj tempDj;
    Title tempTitle;
    ListImage listImage;
    Date tempDate;
    Text tempText;
    NewsSmallImage newsSmallImage;
    NewsLargeImage newsLargeImage;
    Video tempVideo;
    
    /**
     * Reset at every start tag, so at an end tag it holds only the text read since the latest
     * start tag.
     */
    String tempVal;

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        tempVal = "";
                
        // Tag names are compared without regard to case, so Dj, dj and DJ all match the same
        // branch.
        if(qName.equalsIgnoreCase("news")) {
        	tempNews = new News();       	        	
        } else if (qName.equalsIgnoreCase("Dj")) {
        	tempDj=new Dj();
        } else if (qName.equalsIgnoreCase("title")) {
        	tempTitle=new Title();
        } else if (qName.equalsIgnoreCase("listimage")) {
        	listImage=new ListImage();
        } else if (qName.equalsIgnoreCase("date")) {
        	tempDate=new Date();
        } else if (qName.equalsIgnoreCase("text")) {
        	tempText=new Text();
        } else if (qName.equalsIgnoreCase("newssmallimage")) {
        	newsSmallImage=new NewsSmallImage();
        } else if (qName.equalsIgnoreCase("newslargeimage")) {
        	newsLargeImage=new NewsLargeImage();
        } else if (qName.equalsIgnoreCase("video")) {
        	tempVideo=new Video();
        }
        
        // Runs after any new News exists, so a type attribute on the news tag itself lands on that
        // item.
        setAttributes(attributes);  
    }
        
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    	// Chunks are joined as they are, so spaces next to an entity stay; <text> is trimmed at
    	// its end tag.
    	tempVal+=new String(ch, start, length);
    }
        
    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
    	  
        if (qName.equalsIgnoreCase("news")) {
            // Guard for a null list; the field is already set when the handler is built.
            if (items==null) items = new ArrayList<News>();
                
           items.add(tempNews); 
                
        } else if (qName.equalsIgnoreCase("Dj")) {   
        	// A second tag of the same kind inside one item replaces the first at its end tag.
        	tempDj.value=tempVal;
        	tempNews.dj=tempDj;
        } else if (qName.equalsIgnoreCase("title")) {   
        	// Unlike text, the title keeps whitespace as read, e.g. a title on its own indented
        	// line keeps the newline and spaces.
        	tempTitle.value=tempVal;
        	tempNews.title=tempTitle;
        } else if (qName.equalsIgnoreCase("listimage")) {   
        	listImage.value=tempVal;
        	tempNews.listimage=listImage;
        } else if (qName.equalsIgnoreCase("date")) {   
        	// Stored as the raw text; no date parsing happens here.
        	tempDate.value=tempVal;
        	tempNews.date=tempDate;
        } else if (qName.equalsIgnoreCase("text")) { 
        	tempText.value=tempVal.trim();
        	tempNews.text=tempText;
        } else if (qName.equalsIgnoreCase("newssmallimage")) { 
        	newsSmallImage.value=tempVal;
        	tempNews.newssmallimage=newsSmallImage;
        } else if (qName.equalsIgnoreCase("newslargeimage")) { 
        	newsLargeImage.value=tempVal;
        	tempNews.newslargeimage=newsLargeImage;
        } else if (qName.equalsIgnoreCase("video")) { 
        	// Video is held as plain text in value, like the other fields.
        	tempVideo.value=tempVal;
        	tempNews.video=tempVideo;
        } 
                
    }
        
    /**
     * Only the type attribute is read; any tag carrying it rewrites the open item's type, so the
     * last one inside an item wins.
     */
    private void setAttributes(Attributes attributes) {    
        if (attributes.getLength()!=0) {  
                for (int i=0; i<attributes.getLength();i=i+1) {
                            String name = attributes.getQName(i);
                            String value = attributes.getValue(i);
                                                                        
                            if (name.equalsIgnoreCase("type")) {                      	
                    			 tempNews.type=Enums.GetNewsContentTypeEnumFromName(value);
                        	}

                    };
            }
    }
        
}
