/*
 * Groups one DJ's single-value wrappers with thumbnail and image lists; all fields are public and
 * start null.
 */
package hu.alrovo.object.stylez;

import java.util.List;

public class Dj
{

    public Id Id;
    public Title title;
    public Name name;

    public FacebookUrl facebookurl;

    public FacebookUrlForAndroid facebookurlforandroid;
    public LikeUrl likeurl;
    public List<Thumb> thumbs;
    public List<Image> images;

}
