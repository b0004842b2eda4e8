/*
 * Runs the web application in an embedded Jetty on a free port, using a temporary copy of
 * src/main/webapp and a conf directory that holds the shipped log4j.xml and the shipped settings
 * followed by the caller's lines. A constructor prepares everything, start launches it, and url
 * builds addresses from the port Jetty actually bound. Client drives it like a browser, keeping
 * the session cookie and exposing the status and headers of the last response.
 */
package it.velreria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The application in Jetty, as the project's web.xml and jetty-env.xml declare it, on the test
 * database, from a copy of src/main/webapp. The settings are the shipped ones with the given
 * lines added after them.
 */
public class WebServer {

	private final Server server = new Server(0);
	public final File root;
	public final WebAppContext webapp;

	public WebServer(String dbUrl, String settings) throws Exception {
		File base = Files.createTempDirectory("jwebber").toFile();
		root = new File(base, "webapp");
		final Path source = new File("src/main/webapp").toPath();
		// Files.walk yields the source directory before its contents, so the first copy creates
		// root and each later copy finds its parent directory already there.
		Files.walk(source).forEach(path -> {
			try {
				Files.copy(path, root.toPath().resolve(source.relativize(path).toString()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		webapp = new WebAppContext(root.getPath(), "/");
		new File(base, "conf").mkdir();
		Files.copy(new File("target/classes/conf/log4j.xml").toPath(), new File(base, "conf/log4j.xml").toPath());
		FileWriter out = new FileWriter(new File(base, "conf/jwebber.properties"));
		// The shipped settings are read as ISO-8859-1 and the extra lines are appended after them.
		out.write(new String(Files.readAllBytes(new File("target/classes/conf/jwebber.properties").toPath()), "ISO-8859-1"));
		out.write("\n" + settings + "\n");
		out.close();
		// This is a JVM-wide property, so it holds whatever URL the most recently built WebServer
		// set.
		System.setProperty("jwebber.db.url", dbUrl);

		// The temporary base directory comes first, so the conf/ resources are read from the
		// copies made above.
		webapp.setExtraClasspath(base.getPath() + "/," + new File("target/test-classes").getAbsolutePath() + "/,"
				+ new File("target/classes").getAbsolutePath() + "/");
		// Only the apache-jsp jar among the container jars is scanned.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
		// Env and Plus configuration process jetty-env.xml and the JNDI entries; annotation
		// scanning is added before jetty-web.xml is applied.
		classes.addAfter(FragmentConfiguration.class.getName(), EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
		classes.addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		server.setHandler(webapp);
	}

	public WebServer(String settings) throws Exception {
		this(TestDatabase.URL, settings);
	}

	public WebServer start() throws Exception {
		server.start();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
	}

	public String url(String path) {
		// The port is known only after start; it is read from the first connector.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/** A browser: it keeps the session cookie between its requests. */
	public class Client {

		private String cookie;
		public int status;
		public Map<String, List<String>> headers;

		public String get(String path) throws Exception {
			return send(path, null, null);
		}

		/** Posts the form of name and value pairs. */
		public String post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2)
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			return send(path, "application/x-www-form-urlencoded", body.toString());
		}

		/** Posts the admin upload form: the kind of file, its new name (none: its own) and the files, each a name and its content. */
		public String upload(String type, String fname, String... files) throws Exception {
			// Every part uses the boundary "B", and each file becomes its own part named "file".
			String part = "--B\r\nContent-Disposition: form-data; name=\"";
			String form = part + "type\"\r\n\r\n" + type + "\r\n" + part + "fname\"\r\n\r\n" + fname + "\r\n";
			for (int i = 0; i < files.length; i += 2) form += part + "file\"; filename=\"" + files[i] + "\"\r\n\r\n" + files[i + 1] + "\r\n";
			return send("/admin/upload", "multipart/form-data; boundary=B", form + "--B--\r\n");
		}

		/** Logs in to the admin area as a user that TestDatabase.user added; returns the page. */
		public String login(String username) throws Exception {
			// Matches the password that TestDatabase.user stores: the username followed by "1234".
			return post("/admin", "Login_USERNAME", username, "Login_PASSWORD", username + "1234");
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : values.get(0);
		}

		private String send(String path, String contentType, String form) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
			// Redirects are not followed, so tests can check the 3xx status and the Location
			// header themselves.
			conn.setInstanceFollowRedirects(false);
			if (cookie != null) conn.setRequestProperty("Cookie", cookie);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = conn.getResponseCode();
			headers = conn.getHeaderFields();
			String setCookie = conn.getHeaderField("Set-Cookie");
			// Only the name=value pair is kept; attributes such as Path are dropped.
			if (setCookie != null) cookie = setCookie.split(";")[0];
			// For status 400 and above the body comes from the error stream, because
			// getInputStream throws there.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				in.close();
			}
			return body.toString("UTF-8");
		}
	}
}
