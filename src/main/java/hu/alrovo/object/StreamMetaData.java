package hu.alrovo.object;

public class StreamMetaData {

    public String ArtistHumanReadable;
    public String Artist;
    public String Title;
    public String DateString;
    public String Style;

    public String LengthTimeString;

    /**
     * Compares the concatenation of five fields. ArtistHumanReadable is ignored, and null fields
     * contribute the text "null". Null or another type is not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StreamMetaData))
            return false;
        StreamMetaData othermetadata = (StreamMetaData) other;
        String meta1 = Artist + Title + DateString + Style + LengthTimeString;
        String meta2 = othermetadata.Artist + othermetadata.Title + othermetadata.DateString +
                othermetadata.Style + othermetadata.LengthTimeString;

        if (meta1.equals(meta2)) {
            return true;
        } else {
            return false;
        }
    }
}
