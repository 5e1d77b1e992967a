/*
 * Wraps a date as raw text in a public field; no parsing happens here.
 */
package hu.alrovo.object.base;

public class Date {
    public String value;
}
