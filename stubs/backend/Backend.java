/*
 * Stand-in for the app's backend, which can't be had here, and for the bit.ly shortener.
 * Run: java stubs/backend/Backend.java [root]   (root defaults to stubs/backend/www)
 * Listens on 127.0.0.1:80 (stubs/hosts points the code's host names here) and answers
 * http://HOST/PATH?QUERY with the file ROOT/HOST/PATH, or ROOT/HOST/PATH/G when the query holds
 * guid=G; 404 when there is none. api.bit.ly/v3/shorten?...&longUrl=U answers a short
 * http://bit.ly/CODE that it remembers, and bit.ly/CODE redirects to U.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Backend {
	private final Path root;
	private final List<String> shortened = new ArrayList<>();

	Backend(Path root) {
		this.root = root.toAbsolutePath().normalize();
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(Paths.get(args.length > 0 ? args[0] : "stubs/backend/www"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", backend::handle);
		server.start();
		System.out.println("Backend serving " + backend.root + " on 127.0.0.1:80");
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if (host.equals("api.bit.ly") && path.equals("/v3/shorten") && param(query, "longUrl") != null) {
				int code;
				synchronized (shortened) {
					shortened.add(param(query, "longUrl"));
					code = shortened.size();
				}
				// Codes are the base-36 count of URLs shortened since this server started, held
				// only in memory. They therefore repeat after a restart, unlike bit.ly, whose
				// short links persist.
				send(ex, 200, "text/plain", ("http://bit.ly/" + Integer.toString(code, 36)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (host.equals("bit.ly")) {
				String target = null;
				try {
					int code = Integer.parseInt(path.substring(1), 36);
					synchronized (shortened) {
						target = shortened.get(code - 1);
					}
				} catch (RuntimeException e) {
					// not a code handed out here
				}
				if (target != null) {
					ex.getResponseHeaders().set("Location", target);
					send(ex, 301, "text/plain", new byte[0]);
					return;
				}
			}
			Path file = root.resolve(host + path).normalize();
			String guid = param(query, "guid");
			if (guid != null) {
				file = file.resolve(guid).normalize();
			}
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = file.getFileName().toString();
			String type = name.endsWith(".png") || name.endsWith(".jpg") ? "image/png"
					: name.endsWith(".wav") ? "audio/wav"
					: "text/xml; charset=utf-8";
			send(ex, 200, type, Files.readAllBytes(file));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
