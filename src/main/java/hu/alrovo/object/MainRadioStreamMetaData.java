/*
 * Single-field holder for a stream's combined artist-and-title text.
 */
package hu.alrovo.object;

public class MainRadioStreamMetaData {
    public String ArtistAndTitle;
}
