/*
 * Groups the app's enum types with static helpers that convert between each enum and its string
 * name, plus a lookup that sorts the screen density into a bucket. The FromName helpers match with
 * exact, case-sensitive equals and return null for any unmatched string; a null argument throws
 * NullPointerException. The FromEnum helpers switch on the constant, so a null argument also
 * throws, and a constant with no case returns null.
 */
package hu.alrovo.object;

import android.content.Context;

public class Enums {

    public enum PendingAction {
        NONE,
        POST_PHOTO
    }

    public enum TabHostTag {
        GALLERY,
        PLAYLIST,
        NEWMIX,
        NEWS
    }

    public enum SynchronizationServiceOperationType {
        STREAM,
        STYLE,
        MAIN_GALLERY,
        NEWS,
        NEWMIX
    }

    public enum StreamContentType {
        MP3,
        AAC,
        AACP
    }

    /**
     * Maps a MIME type string to a stream format; for example, "audio/aacp" gives AACP.
     * "audio/AAC" gives null because matching is case-sensitive.
     */
    public static StreamContentType GetStreamContentTypeEnumFromName(String name) {

        if (name.equals("audio/mpeg")) {

            return StreamContentType.MP3;
        }

        if (name.equals("audio/aac")) {

            return StreamContentType.AAC;
        }

        if (name.equals("audio/aacp")) {

            return StreamContentType.AACP;
        }

        return null;
    }

    public enum NewsContentType {
        TEXT,
        VIDEO
    }

    /**
     * Accepts only "text" and "video" exactly; anything else, including "Text", returns null.
     */
    public static NewsContentType GetNewsContentTypeEnumFromName(String name) {

        if (name.equals("text")) {

            return NewsContentType.TEXT;
        }

        if (name.equals("video")) {

            return NewsContentType.VIDEO;
        }

        return null;
    }

    public enum StylezXMLImageType {
        GALLERY,
        CHANNEL
    }

    /**
     * Inverse of GetStylezXMLImageTypeFromEnum; both methods map the same two strings.
     */
    public static StylezXMLImageType GetStylezXMLImageTypeEnumFromName(String name) {

        if (name.equals("gallery")) {

            return StylezXMLImageType.GALLERY;
        }

        if (name.equals("channel")) {

            return StylezXMLImageType.CHANNEL;
        }

        return null;
    }

    public enum StylezXMLThumbType {
        GALLERY,
        NEW_MIX
    }

    /**
     * The space in "new mix" matters: "newmix" returns null.
     */
    public static StylezXMLThumbType GetStylezXMLThumbTypeEnumFromName(String name) {

        if (name.equals("gallery")) {

            return StylezXMLThumbType.GALLERY;
        }

        if (name.equals("new mix")) {

            return StylezXMLThumbType.NEW_MIX;
        }

        return null;
    }

    public enum StylezXMLPhoneType {
        I4,
        I5
    }

    /**
     * Accepts lowercase "i4" and "i5" only; "I4" returns null.
     */
    public static StylezXMLPhoneType GetStylezXMLPhoneTypeEnumFromName(String name) {

        if (name.equals("i4")) {

            return StylezXMLPhoneType.I4;
        }

        if (name.equals("i5")) {

            return StylezXMLPhoneType.I5;
        }

        return null;
    }

    public enum StreamStyle {
        CLUB_HOUSE,
        TECH_HOUSE,
        RNB,
        NU_DISCO,
        MFM_LIVE
    }

    /**
     * Covers four of the five styles. No input string yields MFM_LIVE.
     */
    public static StreamStyle GetStylezNameEnumFromName(String name) {

        if (name.equals("clubhouse")) {

            return StreamStyle.CLUB_HOUSE;
        }

        if (name.equals("techhouse")) {

            return StreamStyle.TECH_HOUSE;
        }

        if (name.equals("rnb")) {

            return StreamStyle.RNB;
        }

        if (name.equals("nudisco")) {

            return StreamStyle.NU_DISCO;
        }

        return null;
    }

    /**
     * Reverse of GetStylezNameEnumFromName. MFM_LIVE falls to default and returns null, so a round
     * trip through both methods works only for the other four styles.
     */
    public static String GetStylezNameFromEnum(StreamStyle name) {

        switch (name) {
            case CLUB_HOUSE: {
                return "clubhouse";
            }
            case TECH_HOUSE: {
                return "techhouse";
            }
            case RNB: {
                return "rnb";
            }
            case NU_DISCO: {
                return "nudisco";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Both constants map back to exactly the strings that GetStylezXMLImageTypeEnumFromName
     * accepts.
     */
    public static String GetStylezXMLImageTypeFromEnum(StylezXMLImageType name) {

        switch (name) {
            case GALLERY: {
                return "gallery";
            }
            case CHANNEL: {
                return "channel";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * NEW_MIX yields "new mix" with a space, which is the form GetStylezXMLThumbTypeEnumFromName
     * expects.
     */
    public static String GetStylezXMLThumbTypeFromEnum(StylezXMLThumbType name) {

        switch (name) {
            case GALLERY: {
                return "gallery";
            }
            case NEW_MIX: {
                return "new mix";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns the lowercase strings that GetStylezXMLPhoneTypeEnumFromName accepts.
     */
    public static String GetStylezXMLPhoneTypeFromEnum(StylezXMLPhoneType name) {

        switch (name) {
            case I4: {
                return "i4";
            }
            case I5: {
                return "i5";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns "text" or "video", the strings that GetNewsContentTypeEnumFromName accepts.
     */
    public static String GetNewsContentTypeFromEnum(NewsContentType name) {

        switch (name) {
            case TEXT: {
                return "text";
            }
            case VIDEO: {
                return "video";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * GetScreenDensity returns unknown for any density factor outside the six listed values.
     */
    public enum ScreenDensity {
        unknown,
        ldpi,
        mdpi,
        hdpi,
        xhdpi,
        xxhdpi,
        xxxhdpi
    }

    /**
     * Reads the display density factor and compares it exactly with six values; for example, 2.0
     * gives xhdpi. A factor in between, such as 2.625, matches no branch and returns unknown.
     */
    public static ScreenDensity GetScreenDensity(Context context) {

        final double density = context.getResources().getDisplayMetrics().density;

        if (density == 0.75) {

            return ScreenDensity.ldpi;
        } else if (density == 1.0) {

            return ScreenDensity.mdpi;
        } else if (density == 1.5) {

            return ScreenDensity.hdpi;
        } else if (density == 2.0) {

            return ScreenDensity.xhdpi;
        } else if (density == 3.0) {

            return ScreenDensity.xxhdpi;
        } else if (density == 4.0) {

            return ScreenDensity.xxxhdpi;
        }

        return ScreenDensity.unknown;
    }
}
