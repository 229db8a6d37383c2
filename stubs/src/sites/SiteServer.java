/*
 * Replacement for the news sites and the marker server, which can't be had here. A small HTTP
 * server on a loopback port that the app reaches as its HTTP proxy, through the JVM settings
 * http.proxyHost and http.proxyPort, so no address in the app changes. A request for
 * http://HOST/PATH?QUERY answers the file stubs/www/HOST/PATH (the query is ignored), else 404.
 * The marker server's http://markers.example/uscities/xmlCoordinates.php answers the places of
 * table tbl (the file stubs/www/markers.example/TBL.csv: name,province,latitude,longitude) that lie
 * inside the box swlat, swlon, nelat, nelon, at most limit of them.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SiteServer {

	private static final String MARKER_HOST = "markers.example";
	private static final String MARKER_PATH = "/uscities/xmlCoordinates.php";

	private final File root;
	private final HttpServer server;

	/**
	 * Serves the folder root (stubs/www) on a free loopback port.
	 */
	public SiteServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// Through a proxy the request line holds the whole address, host included.
		URI uri = exchange.getRequestURI();
		File file = new File(new File(root, uri.getHost()), uri.getPath());
		byte[] body = null;
		if (MARKER_HOST.equals(uri.getHost()) && MARKER_PATH.equals(uri.getPath())) {
			body = markers(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	private String markers(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		double swLat = Double.parseDouble(params.get("swlat"));
		double swLon = Double.parseDouble(params.get("swlon"));
		double neLat = Double.parseDouble(params.get("nelat"));
		double neLon = Double.parseDouble(params.get("nelon"));
		int limit = Integer.parseInt(params.get("limit"));

		StringBuilder xml = new StringBuilder("<markers>");
		File table = new File(new File(root, MARKER_HOST), params.get("tbl") + ".csv");
		if (table.isFile()) {
			int count = 0;
			for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
				String[] place = line.split(",");
				double lat = Double.parseDouble(place[2]);
				double lon = Double.parseDouble(place[3]);
				if (count < limit && lat >= swLat && lat <= neLat && lon >= swLon && lon <= neLon) {
					xml.append("<marker name=\"").append(place[0]).append("\" province=\"").append(place[1])
							.append("\" latitude=\"").append(place[2]).append("\" longitude=\"").append(place[3])
							.append("\"/>");
					count++;
				}
			}
		}
		return xml.append("</markers>").toString();
	}
}
