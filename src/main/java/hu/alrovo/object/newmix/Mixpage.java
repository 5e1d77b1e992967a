/*
 * Pairs a stream style with the URL of its mix page.
 */
package hu.alrovo.object.newmix;

import hu.alrovo.object.Enums;

public class Mixpage {
    public Enums.StreamStyle name;
    public Url url;
}
