// Stand-in for the l10n server that client.Request and client.Trans call; not the real server.
// Keeps uploaded language files in memory, listens on localhost only.
// Start: java stubs/L10nServer.java <port> <token>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import static java.nio.charset.StandardCharsets.UTF_8;

public class L10nServer {

	// (app, lang) -> key -> translated string
	static final Map<String, Map<String, String>> strings = new HashMap<>();

	public static void main(String[] args) throws IOException {
		String token = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/api/", ex -> {
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String p : (query == null ? "" : query).split("&")) {
				String[] kv = p.split("=", 2);
				if (kv.length == 2) q.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
			}
			String app = q.get("app"), lang = q.get("lang"), path = ex.getRequestURI().getPath();
			String[] lines = new String(ex.getRequestBody().readAllBytes(), UTF_8).split("\r?\n", -1);
			Map<String, String> stored = strings.get(app + "\n" + lang);
			if (!token.equals(q.get("token"))) {
				error(ex, "invalid token");
			} else if (app == null || lang == null) {
				error(ex, "missing app or lang");
			} else if (path.equals("/api/uploadbin")) {
				if (stored == null) strings.put(app + "\n" + lang, stored = new HashMap<>());
				int n = 0;
				for (String line : lines) {
					int i = line.indexOf('=');
					if (i < 0) continue;
					stored.put(line.substring(0, i), line.substring(i + 1));
					n++;
				}
				send(ex, "application/json", String.format("{\"result\":\"ok\",\"app\":\"%s\",\"lang\":\"%s\",\"strings\":%d}", json(app), json(lang), n));
			} else if (!path.equals("/api/translatebin")) {
				error(ex, "unknown api");
			} else if (stored == null) {
				error(ex, "nothing uploaded for this app and lang");
			} else {
				for (int l = 0; l < lines.length; l++) {
					int i = lines[l].indexOf('=');
					String key = i < 0 ? null : lines[l].substring(0, i);
					if (stored.containsKey(key)) lines[l] = key + "=" + stored.get(key);
				}
				send(ex, "application/octet-stream", String.join("\n", lines));
			}
		});
		server.start();
		System.out.println("listening on " + args[0]);
	}

	static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void error(HttpExchange ex, String message) throws IOException {
		send(ex, "application/json", "{\"error\":\"" + json(message) + "\"}");
	}

	static void send(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
