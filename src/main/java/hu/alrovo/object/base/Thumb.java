/*
 * Wraps a thumbnail reference as a plain string value.
 */
package hu.alrovo.object.base;

public class Thumb {
    public String value;
}
