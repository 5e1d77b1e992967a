/*
 * Adds a phone-type enum and an image-type enum to the base image fields.
 */
package hu.alrovo.object.stylez;

import hu.alrovo.object.Enums;

public class Image extends hu.alrovo.object.base.Image
{

    public Enums.StylezXMLPhoneType phonetype;
    public Enums.StylezXMLImageType type;

}
