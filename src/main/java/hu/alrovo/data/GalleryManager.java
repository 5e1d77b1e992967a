/*
 * Holds the main-page gallery groups and the image list currently shown, as shared static state.
 */
package hu.alrovo.data;

import hu.alrovo.object.gallery.Group;
import hu.alrovo.object.stylez.Image;

import java.util.List;

public class GalleryManager {

	public static List<Group> MainPageGalleryItems;

	public static List<Image> SelectedImageGallery;
}
