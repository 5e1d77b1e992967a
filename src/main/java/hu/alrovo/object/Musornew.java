/*
 * Three public static strings whose values are shared across the process, not kept per instance.
 */
package hu.alrovo.object;

public class Musornew {
    public static String new_;
    public static String count;
    public static String updated;
}
