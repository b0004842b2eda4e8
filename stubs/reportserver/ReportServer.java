/*
 * Stand-in for the report server of the site statistics, which cannot be had: the report views
 * fetch their report from it (report.url of loganalyzer.properties). It reads the access logs it
 * is given and counts their lines. Start it with: java -cp target/classes reportserver.ReportServer 8099
 */
package reportserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * GET /report?log=FILE&log=...&from=yyyy-MM-dd&to=yyyy-MM-dd&by=day|hour&filter=NAME=VALUE...
 * answers an HTML table of the visits (lines) from the first to the last day, counted by day or
 * by hour. A line is "yyyy-MM-dd HH:mm:ss" followed by name=value words (those that LogUtils
 * writes); it counts when every filter is one of its words or one of the parameters of its uri.
 */
public class ReportServer implements HttpHandler {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/report", new ReportServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> query = new TreeMap<String, List<String>>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
			if (!query.containsKey(name)) query.put(name, new ArrayList<String>());
			query.get(name).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String from = first(query, "from", "0000-00-00"), to = first(query, "to", "9999-99-99");
		boolean byHour = "hour".equals(first(query, "by", "day"));
		List<String> filters = query.containsKey("filter") ? query.get("filter") : new ArrayList<String>();

		Map<String, Integer> visits = new TreeMap<String, Integer>();
		int total = 0;
		int status = 200;
		try {
			for (String log : query.containsKey("log") ? query.get("log") : new ArrayList<String>()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(log), "UTF-8"));
				try {
					for (String line; (line = in.readLine()) != null;) {
						if (line.length() < 20 || line.charAt(4) != '-' || line.charAt(13) != ':') continue;
						String day = line.substring(0, 10);
						if (day.compareTo(from) < 0 || day.compareTo(to) > 0 || !matches(line.substring(20), filters)) continue;
						String key = byHour ? line.substring(11, 13) : day;
						visits.put(key, visits.containsKey(key) ? visits.get(key) + 1 : 1);
						total++;
					}
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			status = 500;
		}

		StringBuilder html = new StringBuilder("<table class=\"report\">\n<tr><th>").append(byHour ? "hour" : "day").append("</th><th>visits</th></tr>\n");
		for (Map.Entry<String, Integer> row : visits.entrySet())
			html.append("<tr><td>").append(row.getKey()).append("</td><td>").append(row.getValue()).append("</td></tr>\n");
		html.append("<tr><th>total</th><th id=\"total\">").append(total).append("</th></tr>\n</table>\n");
		byte[] body = html.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String first(Map<String, List<String>> query, String name, String dflt) {
		return query.containsKey(name) ? query.get(name).get(0) : dflt;
	}

	private static boolean matches(String message, List<String> filters) {
		Set<String> words = new HashSet<String>(Arrays.asList(message.split(" ")));
		for (String word : message.split(" "))
			if (word.startsWith("uri=") && word.indexOf('?') > 0) words.addAll(Arrays.asList(word.substring(word.indexOf('?') + 1).split("&")));
		return words.containsAll(filters);
	}
}
