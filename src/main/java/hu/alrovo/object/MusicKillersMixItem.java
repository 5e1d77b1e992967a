/*
 * Plain data holder for one mix: URLs, titles, style and an integer timestamp.
 */
package hu.alrovo.object;

public class MusicKillersMixItem {
    public String MixURL;
    public String Title;
    public String AlternativeTitle;
    public String ImageURL;
    public String Style;
    public int AvailableTimeStamp;
}
