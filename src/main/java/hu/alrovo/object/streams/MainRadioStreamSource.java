/*
 * Plain holder for one stream's text fields: all public strings, no logic.
 */
package hu.alrovo.object.streams;

public class MainRadioStreamSource {
	public String value;
	public String description;
	public String bitrate;
	public String contentType;
	public String alt;

}
