/*
 * One gallery group: two labels, a thumbnail and its images, all public fields that start null.
 */
package hu.alrovo.object.gallery;

import hu.alrovo.object.base.Image;
import hu.alrovo.object.base.Thumb;

import java.util.List;

public class Group {
    public ButtonLabel ButtonLabel;
    public ButtonLabel DefaultLabel;
    public Thumb Thumb;
    public List<Image> Images;
}
