/*
 * Wraps a URL as a plain string value.
 */
package hu.alrovo.object.newmix;

public class Url {
    public String value;
}
