/*
 * Wraps a single public HTML string.
 */
package hu.alrovo.object;

public class SongsReturn {
    public String HTML;
}
