/*
 * Finds a key's value in flat JSON by splitting the text; the first key part containing the name
 * wins, otherwise empty.
 */
package hu.alrovo.parser;

public class JSONHttpResponseParser {
	public static String GetValue(String key, String json) {
		// Example: {"a":"1","b":"2"} splits into a, 1, b, 2 once quotes are stripped; separators
		// inside nested braces are not split on.
		String[] parts = json.replaceAll("^\\{|\\}$", "").split( "\"?(:|,)(?![^\\{]*\\})\"?" );

		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].replace("\"","");	
			parts[i] = parts[i].replace("{","");
			parts[i] = parts[i].replace("}","");
		}
		
		for (int i = 0; i < parts.length - 1; i=i+2) {
			if (parts[i].contains(key)) {
				return parts[i+1];							
			}
		}

		return "";

	}
}
