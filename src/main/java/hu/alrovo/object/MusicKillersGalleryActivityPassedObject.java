/*
 * Serializable bundle of URLs and flags. The strings default to null and the three Boolean flags
 * to false.
 */
package hu.alrovo.object;

import java.io.Serializable;

public class MusicKillersGalleryActivityPassedObject implements Serializable {

    /**
     * A fixed version id lets serialized copies be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String facebookurl = null;
    public String facebookurlforandroid = null;
    public String selectedThumbURL = null;
    public String newsImageUrl = null;
    public String likeurl = null;
    public Boolean isDj = false;
    public Boolean isMainGallery = false;
    public Boolean isNewsImage = false;
}
