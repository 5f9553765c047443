// Stand-in for the Wi-Fi SD card's web server (a device): serves a folder of this machine over HTTP on
// loopback, as the card serves its storage. GET /command.cgi?op=100&DIR=/D lists the folder's D in the
// card's list format; GET /P sends the file P. The folder is read on each request, so files added while
// it runs (new shots) are served. The app reaches it through the system property flashair.url = url().
package it.fc.cr2downloaddemo.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class CardServer {

	private final File root;
	private final HttpServer server;

	/** Serves the folder given as the card's storage, on a free port of 127.0.0.1. */
	public CardServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CardServer start(File root) throws IOException {
		return new CardServer(root);
	}

	/** The card's base URL, e.g. http://127.0.0.1:40123, to put in place of http://flashair. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			if (uri.getPath().equals("/command.cgi")) {
				Map<String, String> query = query(uri.getRawQuery());
				String dir = query.getOrDefault("DIR", "/");
				File folder = file(dir);
				if (!"100".equals(query.get("op")) || folder == null || !folder.isDirectory())
					send(exchange, 404, new byte[0], "text/plain");
				else
					send(exchange, 200, list(dir, folder).getBytes(StandardCharsets.UTF_8), "text/plain");
			} else {
				File file = file(uri.getPath());
				if (file == null || !file.isFile())
					send(exchange, 404, new byte[0], "text/plain");
				else
					send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
			}
		} finally {
			exchange.close();
		}
	}

	/** The card's file list: WLANSD_FILELIST, then dir,name,size,attr,date,time per entry, CRLF-separated. */
	static String list(String dir, File folder) {
		StringBuilder list = new StringBuilder("WLANSD_FILELIST\r\n");
		File[] entries = folder.listFiles();
		if (entries == null)
			return list.toString();
		Arrays.sort(entries);
		for (File entry : entries) {
			LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(entry.lastModified()), ZoneId.systemDefault());
			int date = ((t.getYear() - 1980) << 9) | (t.getMonthValue() << 5) | t.getDayOfMonth();
			int time = (t.getHour() << 11) | (t.getMinute() << 5) | (t.getSecond() / 2);
			list.append(dir).append(',').append(entry.getName()).append(',')
					.append(entry.isDirectory() ? 0 : entry.length()).append(',')
					.append(entry.isDirectory() ? 16 : 32).append(',')
					.append(date).append(',').append(time).append("\r\n");
		}
		return list.toString();
	}

	/** The file at a card path, or null for a path outside the folder. */
	private File file(String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		return file.toPath().startsWith(root.toPath()) ? file : null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
