/*
 * Holds an image reference string; ListImage, NewsSmallImage and NewsLargeImage extend it.
 */
package hu.alrovo.object.base;

public class Image {
    public String value;
}
