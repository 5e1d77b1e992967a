/*
 * Wraps a news item's title as one string value.
 */
package hu.alrovo.object.news;

public class Title {
    public String value;
}
