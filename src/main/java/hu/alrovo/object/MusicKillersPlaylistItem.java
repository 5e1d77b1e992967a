/*
 * Holds one playlist entry's full title as a public string.
 */
package hu.alrovo.object;

public class MusicKillersPlaylistItem {
    public String FullTitle;
}
