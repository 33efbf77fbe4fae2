package testing;

import java.io.FileOutputStream;
import java.util.Properties;

public class AgentPropLoader {

	/***
	 * Writes the Agent properties to a file
	 */
	public static void main(String[] args) {
		Properties props = new Properties();
		props.setProperty("mqaCompName", "Demo Company");
		props.setProperty("mqaRouteURL", "http://localhost:2506");

		try {
			// Any write failure is swallowed, so no file and no message result.
			props.store(new FileOutputStream("c:/mqa.properties"),
					"MQA Agent Properties");
		} catch (Exception noprop) {
		}

	}

}
