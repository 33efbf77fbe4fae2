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

		try (FileOutputStream propStream = new FileOutputStream("c:/mqa.properties")) {
			props.store(propStream,
					"MQA Agent Properties");
		} catch (Exception noprop) {
			// A write failure is reported.
			noprop.printStackTrace();
		}

	}

}
