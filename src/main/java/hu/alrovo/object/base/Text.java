/*
 * Wraps a single text value in a public mutable field.
 */
package hu.alrovo.object.base;

public class Text {
    public String value;
}
