/*
 * Wraps a video reference as a single public string value.
 */
package hu.alrovo.object.base;

public class Video {
    public String value;
}
