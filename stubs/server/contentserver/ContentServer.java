// Stand-in for the mall's content server: serves the data files in stubs/data and records the statistics hits.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every host name of the app (the Host header is ignored) on 127.0.0.1:80. The JSON feeds
 * come from stubs/data (relative to the working directory); a token {{today}}, {{today+N}} or
 * {{today-N}} in them becomes that date as yyyy-MM-dd when served. Other paths are files under
 * stubs/data/www. Requests under /stats/ are recorded and answered "OK".
 */
public class ContentServer {
	private static final Path DATA = Paths.get("stubs", "data");
	private static final Pattern TODAY = Pattern.compile("\\{\\{today(?:([+-])(\\d+))?\\}\\}");
	/**
	 * Only the shape of the path picks the feed, so /propertyHours/A.json and
	 * /propertyHours/B.json both get hours.json, whatever the id.
	 */
	private static final String[][] ROUTES = { { "/propertyStores/[^/]+\\.json", "stores.json" },
			{ "/storePromotionList/[^/]+\\.json|/stores/[^/]+\\.json|/Apps/TEC/promos\\.json", "promotions.json" },
			{ "/propertyEvents/[^/]+\\.json", "events.json" }, { "/propertyServices/[^/]+\\.json", "services.json" },
			{ "/propertyAssets/[^/]+\\.json", "assets.json" }, { "/propertyHours/[^/]+\\.json", "hours.json" },
			{ "/notifications/[^/]+\\.json", "notifications.json" } };
	private static final List<String> hits = new ArrayList<String>();
	private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();
	private static HttpServer server;
	private static ExecutorService pool;

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (IOException e) {
			throw new IllegalStateException("content server cannot bind 127.0.0.1:80", e);
		}
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "content-server"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", ContentServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** The request URIs (path plus query) received under /stats/, oldest first. */
	public static List<String> statHits() {
		synchronized (hits) {
			return new ArrayList<String>(hits);
		}
	}

	/** Serves body for a request path ("/propertyAssets/TEC.json") or a feed file ("assets.json"); null removes it. */
	public static void override(String path, String body) {
		if (body == null)
			overrides.remove(path);
		else
			overrides.put(path, body);
	}

	public static void reset() {
		overrides.clear();
		synchronized (hits) {
			hits.clear();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String feed = null;
		for (String[] r : ROUTES)
			if (path.matches(r[0]))
				feed = r[1];
		// A path override wins over a feed override; overriding "promotions.json" changes all
		// three promotion paths at once.
		String body = overrides.containsKey(path) ? overrides.get(path) : feed == null ? null : overrides.get(feed);
		// Checked before the feeds, so every /stats/ request gets "OK" and nothing else.
		if (path.startsWith("/stats/")) {
			synchronized (hits) {
				hits.add(ex.getRequestURI().toString());
			}
			send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (body != null || feed != null) {
			if (body == null)
				body = new String(Files.readAllBytes(DATA.resolve(feed)), StandardCharsets.UTF_8);
			send(ex, 200, "application/json; charset=utf-8", dated(body).getBytes(StandardCharsets.UTF_8));
		} else {
			Path www = DATA.resolve("www").toAbsolutePath().normalize();
			Path file = www.resolve(path.substring(1)).normalize();
			String lowerPath = path.toLowerCase();
			String type = lowerPath.endsWith(".png") ? "image/png" : lowerPath.endsWith(".jpg") ? "image/jpeg"
					: lowerPath.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
			// A path that normalizes to somewhere outside www gets the same 404 as a missing file.
			if (file.startsWith(www) && Files.isRegularFile(file))
				send(ex, 200, type, Files.readAllBytes(file));
			else
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String dated(String body) {
		Matcher m = TODAY.matcher(body);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
			LocalDate d = "-".equals(m.group(1)) ? LocalDate.now().minusDays(n) : LocalDate.now().plusDays(n);
			// The ISO date holds no $ or backslash, so it needs no quoting for appendReplacement.
			m.appendReplacement(sb, d.toString());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
