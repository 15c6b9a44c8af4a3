// Stand-in for the recharge gateway that the app's GPRS mode talks to (requestform.aspx and
// responseform.aspx on rechargeserver.example, requests.example and gateway.example), which can't
// be had here. stubs/hosts points those names at this machine.
//
// requestform answers "REQUEST OK" when userid, password, authno, reqcommand and sourceref are all
// given, and remembers the request by sourceref; responseform answers that request's outcome, or
// "NO MATCHING DATA" for an unknown sourceref. The outcome is "CONFIRMED <command>" unless
// answer(command, outcome) set another beforehand.
//
// By hand: mvn -q compile && java -cp target/classes gateway.GatewayStandIn [port, default 80]
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayStandIn {

	static final String[] REQUIRED = { "userid", "password", "authno", "reqcommand", "sourceref" };

	private final HttpServer server;
	private final Map<String, String> commandsBySourceref = new ConcurrentHashMap<String, String>();
	private final Map<String, String> outcomes = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public GatewayStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/requestform.aspx", this::request);
		server.createContext("/responseform.aspx", this::response);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets what responseform answers for a request with this command. */
	public void answer(String command, String outcome) {
		outcomes.put(command, outcome);
	}

	/** The parameters of every requestform call so far, oldest first. */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	private void request(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		requests.add(params);
		for (String name : REQUIRED) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				reply(exchange, "ERROR: " + name + " is missing.");
				return;
			}
		}
		commandsBySourceref.put(params.get("sourceref"), params.get("reqcommand"));
		reply(exchange, "REQUEST OK");
	}

	private void response(HttpExchange exchange) throws IOException {
		String command = commandsBySourceref.get(String.valueOf(params(exchange).get("sourceref")));
		if (command == null) {
			reply(exchange, "NO MATCHING DATA");
		} else {
			String outcome = outcomes.get(command);
			reply(exchange, outcome != null ? outcome : "CONFIRMED " + command);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new GatewayStandIn(port).start();
		System.out.println("Gateway stand-in on 127.0.0.1:" + port);
	}
}
