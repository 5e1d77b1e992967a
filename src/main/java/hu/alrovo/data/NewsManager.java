/*
 * Shares two news lists across the app as static fields assigned elsewhere.
 */
package hu.alrovo.data;

import hu.alrovo.object.news.News;

import java.util.List;

public class NewsManager {

	public static List<News> NewsItems;

	public static List<News> TextNewsItems;
}
