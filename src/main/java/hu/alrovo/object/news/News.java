/*
 * One news item. The type field selects text or video content, and the title, date, dj, text,
 * video and three image sizes are each wrapped in a single-value class.
 */
package hu.alrovo.object.news;

import hu.alrovo.object.Enums;
import hu.alrovo.object.base.Date;
import hu.alrovo.object.base.Text;
import hu.alrovo.object.base.Video;

public class News {
    public Enums.NewsContentType type;
    public Title title;
    public Date date;
    public Dj dj;
    public Text text;
    public Video video;
    public NewsSmallImage newssmallimage;
    public ListImage listimage;
    public NewsLargeImage newslargeimage;
}
