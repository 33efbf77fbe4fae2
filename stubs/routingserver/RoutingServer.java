// Stand-in for the routing server that http: route URLs name. It answers
// GET /MQAttach/HTTPHandler.ashx?routinglookup=APP&agentName=..&scriptName=.. with the rules file
// APP_AGENT_SCRIPT.xml (agent and script upper-cased) from the folder it is given, or 404.
// Usage: RoutingServer <rules folder> [port, default 2506]; it listens on localhost.
package routingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RoutingServer {

	public static HttpServer Start(File rulesFolder, int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/MQAttach/HTTPHandler.ashx", exchange -> Answer(exchange, rulesFolder));
		server.start();
		return server;
	}

	private static void Answer(HttpExchange exchange, File rulesFolder) throws java.io.IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		File rules = new File(rulesFolder, query.get("routinglookup") + "_"
				+ String.valueOf(query.get("agentName")).toUpperCase() + "_"
				+ String.valueOf(query.get("scriptName")).toUpperCase() + ".xml");
		System.out.println("routing lookup " + query + " -> " + rules);
		boolean found = rules.isFile();
		byte[] body = found ? Files.readAllBytes(rules.toPath())
				: ("Routing Rule File Not found - " + rules.getName()).getBytes("UTF-8");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 2506;
		Start(new File(args[0]), port);
		System.out.println("Routing server on http://localhost:" + port + " serving " + args[0]);
	}
}
