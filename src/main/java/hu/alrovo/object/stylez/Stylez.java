/*
 * Holds a public list of styles, which stays null until assigned.
 */
package hu.alrovo.object.stylez;

import java.util.List;

public class Stylez
{

    public List<Style> styles;

}
