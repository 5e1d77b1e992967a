/*
 * Wraps label text; Group uses it for both its button label and its default label.
 */
package hu.alrovo.object.gallery;

public class ButtonLabel {
    public String value;
}
