package mqa.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * This class contains helper methods for maps and exceptions
 *
 */
public class LangUtils {
	/**
	 * Prints each entry of a map as key=value
	 */
	public static void DisplayMap(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet())
			System.out.println(entry.getKey() + "=" + entry.getValue());
	} // DisplayMap

	/**
	 * Returns the text followed by the exception's stack trace
	 */
	public static String StackTrace2String(String text, Exception exc) {
		StringWriter writer = new StringWriter();
		exc.printStackTrace(new PrintWriter(writer));
		return text + System.getProperty("line.separator") + writer;
	} // StackTrace2String

	/**
	 * Returns a copy of the map with upper-cased keys
	 */
	public static Map<String, String> UppercaseMap(Map<String, String> map) {
		HashMap<String, String> upperMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet())
			upperMap.put(entry.getKey().toUpperCase(), entry.getValue());
		return upperMap;
	} // UppercaseMap
}
