package hu.alrovo.data;

import hu.alrovo.object.newmix.Mixpage;

import java.util.List;

/**
 * Only for newmix files
 */
public class NewmixManager {

	/**
	 * Shared static list; null until assigned, so readers must check first.
	 */
	public static List<Mixpage> Newmixpages;
}
