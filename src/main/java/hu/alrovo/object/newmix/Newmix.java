/*
 * Root holder for a list of Mixpage entries.
 */
package hu.alrovo.object.newmix;

import java.util.List;

public class Newmix {
    public List<Mixpage> mixpages;
}
