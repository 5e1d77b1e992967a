/*
 * Adds two more strings and a StreamStyle id to the base stream-source fields.
 */
package hu.alrovo.object.streams;

import hu.alrovo.object.Enums;

public class MusicKillersStreamSource extends MainRadioStreamSource  {
	public String restartat;
	public String playlist;
	public Enums.StreamStyle id;
}
