/*
 * Wraps one public string value; a new instance holds null.
 */
package hu.alrovo.object.stylez;

public class Title
{

    public String value;

}
