/*
 * Collects Mixpage objects from SAX events. A mixpage start tag makes a new page, a name attribute
 * sets its style enum, the text of a url element becomes its url, and the mixpage end tag adds it
 * to items, which NewmixMLParser reads once parsing ends.
 */
package hu.alrovo.parser;

import hu.alrovo.object.Enums;
import hu.alrovo.object.newmix.Mixpage;
import hu.alrovo.object.newmix.Url;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewmixHandler extends DefaultHandler {
/**
 * Filled in document order as each mixpage tag closes.
 */
List<Mixpage> items=new ArrayList<Mixpage>();
    Mixpage tempMixpage;
    Url tempUrl;
    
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
                
        if(qName.equalsIgnoreCase("mixpage")) {
        	tempMixpage = new Mixpage();       	        	
        } else if (qName.equalsIgnoreCase("url")) {
        	tempUrl=new Url();
        }
        
        // Runs after any new Mixpage exists, so a name attribute on the mixpage tag itself lands
        // on that page.
        setAttributes(attributes);  
    }
        
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The parser may deliver an element's text in several chunks; they are joined.
        tempVal += new String(ch, start, length);
    }
        
    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
    	  
        
        if (qName.equalsIgnoreCase("mixpage")) {
            // Guard for a null list; the field is already set when the handler is built.
            if (items==null) items = new ArrayList<Mixpage>();
                
           items.add(tempMixpage); 
                
        } else if (qName.equalsIgnoreCase("url")) {   
        	tempUrl.value=tempVal;
        	// Needs an open mixpage; a second url inside the same page replaces the first.
        	tempMixpage.url=tempUrl;      	
        } 

                
    }
        
    private void setAttributes(Attributes attributes) {    
        if (attributes.getLength()!=0) {  
                for (int i=0; i<attributes.getLength();i=i+1) {
                            String name = attributes.getQName(i);
                            String value = attributes.getValue(i);
                                                                        
                            // Checked on every tag without regard to case, so a name attribute on
                            // a url tag also sets the current page's style.
                            if (name.equalsIgnoreCase("name")) {                      	
                    			 tempMixpage.name=Enums.GetStylezNameEnumFromName(value);
                        	}

                    };
            }
    }
        
}
