// Stand-in for the app-list server and the points server (both outside the project). It serves the
// catalogue file (catalogue.json beside it) for /app, the placeholder picture for any .png, and the
// points calls add.php, sub.php and jifen.php, keeping points in memory per uid. It listens on
// 127.0.0.1 only; start() points the JVM's http proxy setting at it, so the code's addresses reach it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	private static final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
	private static HttpServer server;

	/** Starts the server once and points http.proxyHost/http.proxyPort at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String uid = query.get("uid");
		byte[] body;
		String type = "text/plain";
		try {
			if (path.equals("/app")) {
				body = read("catalogue.json");
				type = "application/json";
			} else if (path.endsWith(".png")) {
				body = read("placeholder.png");
				type = "image/png";
			} else if (path.equals("/add.php")) {
				Integer jifen = jifenOf(query.get("pkg_name"));
				if (jifen != null) {
					points.merge(uid, jifen, Integer::sum);
					body = text("res=ok");
				} else {
					body = text("res=no&desc=No such app");
				}
			} else if (path.equals("/sub.php")) {
				int spend = Integer.parseInt(query.get("jifen"));
				int balance = points.getOrDefault(uid, 0);
				if (spend <= balance) {
					points.put(uid, balance - spend);
					body = text("res=ok");
				} else {
					body = text("res=no&desc=Gold is not enough");
				}
			} else if (path.equals("/jifen.php")) {
				body = text(String.valueOf(points.getOrDefault(uid, 0)));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The catalogue's points for the app whose url ends in "=" + pkg, or null. */
	private static Integer jifenOf(String pkg) throws Exception {
		JSONArray apps = new JSONArray(new String(read("catalogue.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			if (app.getString("url").endsWith("=" + pkg)) {
				return Integer.valueOf(app.getString("jifen"));
			}
		}
		return null;
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] read(String resource) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("/" + resource)) {
			return in.readAllBytes();
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
