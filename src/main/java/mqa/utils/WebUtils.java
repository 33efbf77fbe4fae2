package mqa.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * This class contains helper methods for HTTP requests
 *
 */
public class WebUtils {
	/**
	 * Gets the URL and returns the response body. A failed request throws.
	 * @param url The URL; characters a URL does not allow, such as a space, are quoted
	 * @return The response body as a string
	 */
	public static String HttpGet(String url) throws Exception {
		URL parsed = new URL(url);
		URI quoted = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(),
				parsed.getPort(), parsed.getPath(), parsed.getQuery(), parsed.getRef());
		HttpURLConnection conn = (HttpURLConnection) quoted.toURL().openConnection();
		try (InputStream inStream = conn.getInputStream()) {
			return new String(inStream.readAllBytes(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	} // HttpGet
}
