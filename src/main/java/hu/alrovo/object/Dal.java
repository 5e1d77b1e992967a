/*
 * Eight public static String fields. Because they are static, one set of values is shared by the
 * whole process.
 */
package hu.alrovo.object;

public class Dal {
    public static String Id;
    public static String Cim;
    public static String Szerzo;
    public static String Mp3;
    public static String Borito_small;
    public static String Borito_big;
    public static String Played_at;
    public static String Uniqe_id;
}
