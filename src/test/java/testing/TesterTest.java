/*
 * Runs the sample end to end: AgentPropLoader writes c:/mqa.properties, a RoutingServer on port
 * 2506 serves the rules folder, and Tester's printed monitor map must show the Payroll
 * destination. The fixed port is the one the written mqaRouteURL is checked to name.
 */
package testing;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import routingserver.RoutingServer;

/**
 * Runs the sample as the README does, with samples/ as the working folder.
 */
public class TesterTest {

	@Test
	public void testerRoutesSampleThroughRoutingServer() throws Exception {
		File mqaProps = new File("c:/mqa.properties");
		// Deleting first makes sure the check reads a file written by this run.
		mqaProps.delete();
		AgentPropLoader.main(new String[0]);
		// The colons are escaped with a backslash, as the properties file format writes them.
		assertTrue(new String(Files.readAllBytes(mqaProps.toPath())).contains("mqaRouteURL=http\\://localhost\\:2506"));

		HttpServer server = RoutingServer.Start(new File("rules"), 2506);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Tester.main(new String[0]);
		} finally {
			// Restoring System.out and stopping the server happen even when Tester throws.
			System.setOut(out);
			server.stop(0);
		}
		// Only the text from the marker on is checked; if the marker is missing, indexOf gives -1
		// and substring throws.
		String updated = log.toString().substring(log.toString().indexOf("Updated Monitor Map\n"));
		assertTrue(updated, updated.contains("mqaDestDir=/in/Payroll/POSF2Q"));
		assertTrue(updated, updated.contains("mqaDestFile=EAMDEPTP.txt"));
	}
}
