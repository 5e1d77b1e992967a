/*
 * Adds a thumb-type enum field to the base thumb fields.
 */
package hu.alrovo.object.stylez;

import hu.alrovo.object.Enums;

public class Thumb extends hu.alrovo.object.base.Thumb
{

    public Enums.StylezXMLThumbType type;

}
