/*
 * Holds one shared Stylez instance in a static field that has the same name as its type.
 */
package hu.alrovo.data;

import hu.alrovo.object.stylez.Stylez;

public class StylezManager {

	public static Stylez Stylez;
}
