/*
 * Wraps the dj text of a News item as one string.
 */
package hu.alrovo.object.news;

public class Dj {
    public String value;
}
