/*
 * Exercises RuleLookup.LookupRules and RuleLookupMTMonitorExit against the sample Payroll rules
 * file, read either from a copied folder through a file: URL or from a local RoutingServer over
 * HTTP. Class setup copies the rules file into a temporary folder and teardown removes it, and
 * every test shares that folder's URL in fileUrl. Lookup fills the file-name metadata and calls
 * LookupRules directly, while Monitor runs the exit on a task document and returns what it
 * printed.
 */
package mqa.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.wmqfte.exitroutine.api.MonitorExitResult;
import com.ibm.wmqfte.exitroutine.api.Reference;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import routingserver.RoutingServer;

/**
 * Runs with samples/ as the working folder and its rules file.
 */
public class RoutingTest {
	/**
	 * Set once by CopyRules and read by all tests; fileUrl is the folder's file: URI.
	 */
	private static Path rulesFolder;
	private static String fileUrl;

	@BeforeClass
	public static void CopyRules() throws Exception {
		// GetXMLDocument upper-cases file: locations, so the folder's path has no lower case
		rulesFolder = Files.createTempDirectory(Paths.get("/"), "MQA");
		Files.copy(Paths.get("rules/Payroll_MQATTACH_WD.xml"), rulesFolder.resolve("Payroll_MQATTACH_WD.xml"));
		fileUrl = rulesFolder.toUri().toString();
	}

	@AfterClass
	public static void DeleteRules() throws Exception {
		// Files.delete fails on a folder that still holds files, so the rules file goes first.
		Files.delete(rulesFolder.resolve("Payroll_MQATTACH_WD.xml"));
		Files.delete(rulesFolder);
	}

	/**
	 * Adds to the caller's map and passes that same map on, with the app, agent, queue manager and
	 * template fixed.
	 */
	private static Map<String, String> Lookup(String location, String fileName, Map<String, String> sendMap) throws Exception {
		sendMap.put("FILENAME", fileName);
		sendMap.put("FILEPATH", "/monitor/WD/POSF2Q/" + fileName);
		sendMap.put("mqaSrcApp", "Payroll");
		return RuleLookup.LookupRules(sendMap, location, "Payroll", "", "mqattach", "QM1", "wd", fileName);
	}

	/**
	 * The exit reads agent.properties from the configuration folder that envMap names, which is
	 * where the expected QM1 comes from.
	 */
	private static String Monitor(String metaData, Map<String, String> monitorMap) throws Exception {
		Path config = Files.createTempDirectory("config");
		Files.write(config.resolve("agent.properties"), "agentQMgr=QM1\n".getBytes());
		Map<String, String> envMap = new HashMap<String, String>();
		envMap.put("com.ibm.wmqfte.ConfigurationDirectory", config.toString());
		monitorMap.put("AGENTNAME", "MQATTACH");
		monitorMap.put("FILENAME", "EAMDEPTP.text");
		monitorMap.put("FILEPATH", "/monitor/WD/POSF2Q/EAMDEPTP.text");
		String task = "<request><managedTransfer><transferSet>" + metaData + "</transferSet></managedTransfer></request>";
		// System.out is swapped for a buffer to capture the exit's log; finally restores it even
		// when the assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			assertEquals(MonitorExitResult.PROCEED_RESULT,
					new RuleLookupMTMonitorExit().onMonitor(envMap, monitorMap, new Reference<String>(task)));
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	/**
	 * A null template leaves out the mqaTemplate entry, which is how the test without a template
	 * is built.
	 */
	private static String MetaData(String app, String template) {
		return "<metaDataSet><metaData key=\"mqaSrcApp\">" + app + "</metaData>"
				+ (template == null ? "" : "<metaData key=\"mqaTemplate\">" + template + "</metaData>")
				+ "<metaData key=\"mqaRouteMatch\">${FILENAME}</metaData>"
				+ "<metaData key=\"mqaRouteURL\">" + fileUrl + "</metaData>"
				+ "<metaData key=\"mqaCompName\">Demo</metaData></metaDataSet>";
	}

	@Test
	public void lookupFromRulesFolder() throws Exception {
		// EAMDEPTP.text matches a rule that renames the file to .txt; the job id is only checked
		// to be 36 characters long.
		Map<String, String> map = Lookup(fileUrl, "EAMDEPTP.text", new HashMap<String, String>());
		assertEquals("/in/Payroll/POSF2Q", map.get("mqaDestDir"));
		assertEquals("EAMDEPTP.txt", map.get("mqaDestFile"));
		assertEquals("MQATTACH", map.get("mqaDestAgent"));
		assertEquals(36, map.get("mqaJobId").length());

		// Values already present in the map are kept, and OTHER.text reaches a different rule.
		Map<String, String> preset = new HashMap<String, String>();
		preset.put("mqaDestAgent", "AGENT2");
		preset.put("mqaJobId", "JOB1");
		map = Lookup(fileUrl, "OTHER.text", preset);
		assertEquals("/in/text", map.get("mqaDestDir"));
		assertEquals("AGENT2", map.get("mqaDestAgent"));
		assertEquals("JOB1", map.get("mqaJobId"));

		// Values left as ${...} placeholders are replaced: the agent falls back to MQATTACH and a
		// new job id is set.
		Map<String, String> unresolved = new HashMap<String, String>();
		unresolved.put("mqaDestAgent", "${mqaDestAgent}");
		unresolved.put("mqaJobId", "${mqaJobId}");
		map = Lookup(fileUrl, "OTHER.csv", unresolved);
		assertEquals("/in/unmatched", map.get("mqaDestDir"));
		assertEquals("MQATTACH", map.get("mqaDestAgent"));
		assertNotEquals("${mqaJobId}", map.get("mqaJobId"));
	}

	@Test
	public void lookupFromRoutingServer() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress then reports.
		HttpServer server = RoutingServer.Start(rulesFolder.toFile(), 0);
		try {
			String httpUrl = "http://localhost:" + server.getAddress().getPort();
			Map<String, String> fromServer = Lookup(httpUrl, "EAMDEPTP.text", new HashMap<String, String>());
			Map<String, String> fromFolder = Lookup(fileUrl, "EAMDEPTP.text", new HashMap<String, String>());
			// Each lookup gets its own job id, so it is dropped before the two maps are compared.
			fromServer.remove("mqaJobId");
			fromFolder.remove("mqaJobId");
			assertEquals(fromFolder, fromServer);
			// There is no rules file for app Other, so the server answers 404 and the lookup must
			// throw.
			assertThrows(Exception.class, () -> RuleLookup.LookupRules(new HashMap<String, String>(), httpUrl,
					"Other", "", "mqattach", "QM1", "wd", "EAMDEPTP.text"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void onMonitorRoutesTask() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String log = Monitor(MetaData("Payroll", "wd"), map);
		assertTrue(log, log.contains("Updated Monitor Map\n"));
		assertEquals("/in/Payroll/POSF2Q", map.get("mqaDestDir"));
		assertEquals("MQATTACH", map.get("mqaAgentName"));
		assertEquals("QM1", map.get("mqaQMName"));
		assertTrue(map.containsKey("mqaJobId"));
	}

	@Test
	public void onMonitorProceedsWithoutRouting() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Monitor("", map);
		// With no metadata the map holds only the three keys Monitor puts in itself, so the exit
		// added nothing.
		assertEquals(3, map.size());

		// The same map is reused; Monitor rewrites its three keys, and the exit must not add a job
		// id in either case.
		String log = Monitor(MetaData("Payroll", null), map);
		assertTrue(log, log.contains("mqaTemplate not found"));
		assertFalse(map.containsKey("mqaJobId"));

		log = Monitor(MetaData("Other", "wd"), map);
		assertTrue(log, log.contains("Routing Rule File Not found"));
		assertFalse(map.containsKey("mqaJobId"));
	}
}
