/*
 * Keeps the news list in a package-private field, so only code in this package can reach it.
 */
package hu.alrovo.object.news;

import java.util.List;

public class Newsroot {
    List<News> news;
}
