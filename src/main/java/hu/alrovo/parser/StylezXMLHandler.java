/*
 * Builds a Stylez tree from SAX events. Start tags create fresh holder objects in the temp fields,
 * and text is gathered into tempVal. End tags store that text and attach each object to its
 * parent: styles to stylez.styles, djs to the current style, and leaf values and lists to the
 * current dj. Attributes are read at the start tag by setAttributes, which writes to the object
 * created just before it. Tag and attribute names match case-insensitively, and elements must nest
 * as style, then dj, then the dj's children, since each end tag writes into whatever the parent
 * temp field holds at that moment.
 */
package hu.alrovo.parser;

import hu.alrovo.object.Enums;
import hu.alrovo.object.stylez.Dj;
import hu.alrovo.object.stylez.FacebookUrl;
import hu.alrovo.object.stylez.FacebookUrlForAndroid;
import hu.alrovo.object.stylez.Id;
import hu.alrovo.object.stylez.Image;
import hu.alrovo.object.stylez.LikeUrl;
import hu.alrovo.object.stylez.Name;
import hu.alrovo.object.stylez.Style;
import hu.alrovo.object.stylez.Stylez;
import hu.alrovo.object.stylez.Thumb;
import hu.alrovo.object.stylez.Title;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StylezXMLHandler extends DefaultHandler {

	/**
	 * This value grows over a parse and is read by the caller afterwards. A second parse with the
	 * same instance appends to the same styles list.
	 */
	Stylez stylez = new Stylez();
	/**
	 * These flags mark that the current start tag is an image or a thumb, so that a type attribute
	 * is read as that element's type.
	 */
	boolean image = false;
	boolean thumbImage = false;
	String tempVal;
    Style tempStyle;
    /**
     * Holds a style's title attribute, apart from tempDjTitle, which holds the text of a title
     * element for a dj.
     */
    Title tempTitleAttr;
    Dj tempDj;
    Name tempName;
    List<Thumb> tempThumbs;
    Thumb tempThumb;
    List<Image> tempImages;
    Image tempImage;
    FacebookUrl tempFacebookUrl;
    LikeUrl tempLikeUrl;
    Id tempId;
    Title tempDjTitle;
    FacebookUrlForAndroid tempFacebookurlforandroid;
    
    
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
        // Reset on every start tag. Characters appends to it, so a leaf keeps all the text chunks
        // seen before its end tag.
        tempVal = "";
        
        image = false;
        thumbImage = false;
        
        if(qName.equalsIgnoreCase("style")) {
        	tempStyle = new Style();
        }
        if(qName.equalsIgnoreCase("dj")) {
        	tempDj = new Dj();
        }
        if(qName.equalsIgnoreCase("name")) {
        	tempName = new Name();
        }
        if(qName.equalsIgnoreCase("thumbs")) {
        	tempThumbs = new ArrayList<Thumb>();
        }
        if(qName.equalsIgnoreCase("thumb")) {
        	tempThumb = new Thumb();
        	thumbImage = true;
        }
        if(qName.equalsIgnoreCase("images")) {
        	tempImages = new ArrayList<Image>();
        }
        if(qName.equalsIgnoreCase("image")) {
        	tempImage = new Image();
        	image = true;
        }
        if(qName.equalsIgnoreCase("facebookurl")) {
        	tempFacebookUrl = new FacebookUrl();
        }
        if(qName.equalsIgnoreCase("likeurl")) {
        	tempLikeUrl = new LikeUrl();
        }
        if(qName.equalsIgnoreCase("id")) {
        	tempId = new Id();
        }
        // A title element always ends up on the current dj, while a title attribute goes to the
        // current style in setAttributes.
        if(qName.equalsIgnoreCase("title")) {
        	tempDjTitle = new Title();
        }
        if(qName.equalsIgnoreCase("facebookurlforandroid")) {
        	tempFacebookurlforandroid = new FacebookUrlForAndroid();
        }
        setAttributes(attributes);
    }
    
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        tempVal += new String(ch,start,length);
    }
     
    public void endElement(String uri, String localName,
            String qName) throws SAXException {
        	
        // The list is created lazily, so stylez.styles stays null for a document with no style
        // elements.
        if(qName.equalsIgnoreCase("style")) {
            //add it to the list
        	if(stylez.styles == null)
        		stylez.styles = new ArrayList<Style>();
            stylez.styles.add(tempStyle);
             
        }
        
        // A dj is added to the most recently started style, so a dj outside any style finds
        // tempStyle null.
        if(qName.equalsIgnoreCase("dj")) {
            //add it to the list
        	if(tempStyle.djs == null)
        		tempStyle.djs = new ArrayList<Dj>();
        	tempStyle.djs.add(tempDj);
        }
        
        // For leaf elements tempVal holds only their own text, because their start tag just reset
        // it. For example, <id>7</id> stores "7".
        if(qName.equalsIgnoreCase("name")) {
            tempName.value = tempVal;
            tempDj.name = tempName;
        }
        
        if(qName.equalsIgnoreCase("thumbs")) {
            tempDj.thumbs = tempThumbs;
        }
        
        // A thumb goes into the list made by the last thumbs start tag, and that list reaches the
        // dj only at the thumbs end tag.
        if(qName.equalsIgnoreCase("thumb")) {
        	tempThumb.value = tempVal;
            tempThumbs.add(tempThumb);
        }
        
        if(qName.equalsIgnoreCase("images")) {
            tempDj.images = tempImages;
        }
        
        if(qName.equalsIgnoreCase("image")) {
            tempImage.value = tempVal;
            tempImages.add(tempImage);
        }        
        
        if(qName.equalsIgnoreCase("facebookurl")) {
            tempFacebookUrl.value = tempVal;
            tempDj.facebookurl = tempFacebookUrl;
        }        
        
        if(qName.equalsIgnoreCase("likeurl")) {
            tempLikeUrl.value = tempVal;
            tempDj.likeurl = tempLikeUrl;
        }    
        
        if(qName.equalsIgnoreCase("id")) {
            tempId.value = tempVal;
            tempDj.Id = tempId;
        }
        
        if(qName.equalsIgnoreCase("title")) {
            tempDjTitle.value = tempVal;
            tempDj.title = tempDjTitle;
        }
        
        if(qName.equalsIgnoreCase("facebookurlforandroid")) {
            tempFacebookurlforandroid.value = tempVal;
            tempDj.facebookurlforandroid = tempFacebookurlforandroid;
        }        
    }
    
    /**
     * Runs after the start tag's object is created, so attributes land on the new object. A name
     * attribute on any element sets the current style's name, and phonetype always goes to the
     * current image.
     */
    private void setAttributes(Attributes attributes)
    {
    	int length = attributes.getLength();
    	
    	if(length == 0)
    		return;
    	
    	for(int i = 0; i < length; i++)
		{
			String name = attributes.getQName(i);
			String value = attributes.getValue(i);
			
			if(name.equalsIgnoreCase("name")) {
        		tempStyle.name = Enums.GetStylezNameEnumFromName(value);
			}
			if(name.equalsIgnoreCase("title")) {
				tempTitleAttr = new Title();
				tempTitleAttr.value = value;
        		tempStyle.title = tempTitleAttr;
			}
			if(name.equalsIgnoreCase("type")) {
				// A type attribute on any other element is ignored, since both flags are false
				// there. Each flag is cleared after use, so only the first type attribute on a tag
				// counts.
				if(thumbImage)
				{
					tempThumb.type = Enums.GetStylezXMLThumbTypeEnumFromName(value);
					thumbImage = false;
				}
				if(image)
				{
					tempImage.type = Enums.GetStylezXMLImageTypeEnumFromName(value);
					image = false;
				}
			}
			if(name.equalsIgnoreCase("phonetype")) {
				tempImage.phonetype = Enums.GetStylezXMLPhoneTypeEnumFromName(value);
			}
		}
    }
    
}
