/*
 * Image subtype used for a news item's list image; it adds no fields.
 */
package hu.alrovo.object.news;

import hu.alrovo.object.base.Image;

public class ListImage extends Image {
}
