/*
 * Mutable record of one song: title, time, artist and two image sizes.
 */
package hu.alrovo.object;

public class Song {
    public String Title;
    public String Time;
    public String Artist;
    public String Image_small;
    public String Image_big;
}
