/*
 * Builds a list of gallery groups from SAX events. Each start tag resets the collected text and,
 * for group, thumb, images or image, makes a fresh object; setAttributes then fills label values
 * from that tag's attributes. Each end tag stores the collected text and links the object into the
 * open group. A closed group goes into items, which MainGalleryXMLParser reads directly once
 * parsing ends.
 */
package hu.alrovo.parser;

import hu.alrovo.object.base.Image;
import hu.alrovo.object.base.Thumb;
import hu.alrovo.object.gallery.ButtonLabel;
import hu.alrovo.object.gallery.Group;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MainGalleryHandler extends DefaultHandler {
/**
 * Filled in document order as each group tag closes.
 */
List<Group> items=new ArrayList<Group>();
    Group tempGroup;
    ButtonLabel tempButtonLabel;
    /**
     * Made once per gallery tag and shared: every group closed afterwards gets this same instance.
     */
    ButtonLabel tempDefaultLabel;
    Thumb tempThumb;
    /**
     * Made at an images start tag; each image end tag appends to it, and the images end tag hands
     * it to the group.
     */
    List<Image> tempImages;
    Image tempImage;
    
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
                
        // Checked apart from the chain below, so a gallery tag gets its label before setAttributes
        // runs and a defaultlabel attribute on it lands there.
        if (qName.equalsIgnoreCase("gallery")) {       	
        	tempDefaultLabel=new ButtonLabel();
       }
                
        if(qName.equalsIgnoreCase("group")) {
        	tempGroup = new Group();
        	// Each group gets a fresh button label, unlike the default label, which is shared.
        	tempButtonLabel=new ButtonLabel();      	        	
        } else if (qName.equalsIgnoreCase("thumb")) {
        	tempThumb=new Thumb();
        } else if (qName.equalsIgnoreCase("images")) {
        	tempImages=new ArrayList<Image>();    	
        } else if (qName.equalsIgnoreCase("image")) {
        	tempImage=new Image();
        }
        
        // Runs after the new objects exist, so attributes on this very tag fill the labels just
        // made; attributes on any tag are checked.
        setAttributes(attributes);  
    }
        
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Appends: if the parser delivers an element's text in several chunks, they are joined.
        tempVal += new String(ch, start, length);
    }
        
    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
    	  
        
        if (qName.equalsIgnoreCase("group")) {
            // Guard for a null list; the field is already set when the handler is built.
            if (items==null) items = new ArrayList<Group>();
            
            tempGroup.ButtonLabel=tempButtonLabel;
            // All groups under one gallery tag point at the same default label object.
            tempGroup.DefaultLabel=tempDefaultLabel;
           items.add(tempGroup); 
                
        } else if (qName.equalsIgnoreCase("thumb")) {   
        	tempThumb.value=tempVal;
        	// Needs an open group: tempGroup must have been set by an earlier group start tag.
        	tempGroup.Thumb=tempThumb;
        	
        } else if (qName.equalsIgnoreCase("image")) {
        	tempImage.value=tempVal;
        	// Needs an enclosing images tag to have made the list first.
        	tempImages.add(tempImage); 
        } else if (qName.equalsIgnoreCase("images")) {
        	// A second images tag inside the same group replaces the earlier list.
        	tempGroup.Images=tempImages; 
        }
                
    }
        
    /**
     * Matches attribute names without regard to case; names other than the two below are ignored.
     */
    private void setAttributes(Attributes attributes) {    
        if (attributes.getLength()!=0) {  
                for (int i=0; i<attributes.getLength();i=i+1) {
                            String name = attributes.getQName(i);
                            String value = attributes.getValue(i);
                                                                        
                            if (name.equalsIgnoreCase("defaultlabel")) {                         	
                    			 // Changes the shared instance, so groups already closed with it
                    			 // see the new value as well.
                    			 tempDefaultLabel.value=value;
                        	};
                        	if (name.equalsIgnoreCase("buttonlabel")) {                        		
                    			 // Goes to the label of the group opened most recently.
                    			 tempButtonLabel.value=value;
                        	}
                    };
            }
    }
        
}
