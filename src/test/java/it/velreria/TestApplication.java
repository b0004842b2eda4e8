package it.velreria;

import it.velreria.mvc.FwGenericServlet;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The application started once in this JVM as its first servlet starts it, with the shipped
 * settings: the data source jdbc/cms of the test database in java:/comp/env, then
 * FwGenericServlet.init with the context parameters of web.xml that WebApp reads.
 */
public class TestApplication {

	public static File root;

	public static synchronized void start() throws Exception {
		// A set root marks the application as started, so later calls do nothing.
		if (root != null) return;
		MariaDbDataSource dataSource = new MariaDbDataSource(TestDatabase.URL);
		dataSource.setUser("root");
		dataSource.setPassword("");
		// Needs a JNDI provider for java:comp; the data source ends up under
		// java:comp/env/jdbc/cms.
		Context comp = (Context) new InitialContext().lookup("java:comp");
		comp.createSubcontext("env").createSubcontext("jdbc").bind("cms", dataSource);

		root = Files.createTempDirectory("jwebber").toFile();
		// The real path ends with a separator, the form the servlet expects from getRealPath.
		new FwGenericServlet().init(config("test", root.getPath() + File.separator));
	}

	/** The ServletConfig of a servlet whose context has the given real path and web.xml's parameters for WebApp. */
	public static ServletConfig config(final String name, final String realPath) {
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("logPropertyFile", "log4j.xml");
		parameters.put("configPropertyFile", "jwebber.properties");
		parameters.put("keyStore", "conf/keystore.properties");
		// Only getRealPath and getInitParameter answer; every other method returns null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(TestApplication.class.getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> "getRealPath".equals(method.getName()) ? realPath
						: "getInitParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
		// No servlet init parameters: an empty enumeration, not null.
		return (ServletConfig) Proxy.newProxyInstance(TestApplication.class.getClassLoader(), new Class[] { ServletConfig.class },
				(proxy, method, args) -> "getServletContext".equals(method.getName()) ? context
						: "getServletName".equals(method.getName()) ? name
						: "getInitParameterNames".equals(method.getName()) ? java.util.Collections.emptyEnumeration() : null);
	}
}
