package it.velreria.portal;

import static org.junit.Assert.*;

import it.velreria.jwebber.DateUtil;
import it.velreria.kahuna.util.Properties;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametersTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** A ServletConfig whose context has the given real path. */
	static ServletConfig config(final String realPath) {
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(ParametersTest.class.getClassLoader(),
				new Class[] { ServletContext.class }, (proxy, method, args) -> "getRealPath".equals(method.getName()) ? realPath : null);
		return (ServletConfig) Proxy.newProxyInstance(ParametersTest.class.getClassLoader(),
				new Class[] { ServletConfig.class }, (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null);
	}

	@BeforeClass
	public static void load() throws Exception {
		File file = tmp.newFile("config.properties");
		FileWriter out = new FileWriter(file);
		out.write("application.context.name=jwebber\napplication.http.port=8080\ncluster.mask=${hostname(0,3)}\n"
				+ "language.default=en\nmail.enable=false\nstandard.datetime.format=dd/MM/yyyy HH:mm\n");
		out.close();
		Properties constants = new Properties();
		constants.load(file.getPath());
		constants.put("log4j.xml", "/conf/log4j.xml");
		Parameters.getInstance().initialize(config(tmp.getRoot().getPath() + File.separator), constants);
	}

	@Test
	public void readsTheConfigFileAsWrittenWithWhatWebAppAdds() {
		Parameters parameters = Parameters.getInstance();
		assertEquals("${hostname(0,3)}", parameters.get("cluster.mask"));
		assertEquals("/conf/log4j.xml", parameters.get(Parameters.LOG4J));
		assertNull(parameters.get("application.domain"));
		assertEquals("x", parameters.get("application.domain", "x"));
		assertFalse(parameters.getBoolean("mail.enable", true));
		assertTrue(parameters.getBoolean("timertask.enable", true));
		assertEquals(tmp.getRoot().getPath(), parameters.getWebAppRootDirRealPath());
	}

	@Test
	public void contextBeanTakesItsValuesAndDefaultsFromTheSettings() {
		Parameters.ContextBean bean = Parameters.getInstance().getChannelInfo();
		assertEquals("/jwebber", bean.getContextName());
		assertEquals(":8080", bean.getPortHTTP());
		assertEquals("", bean.getPortHTTPS());
		assertEquals("I have no name?", bean.getApplicationTitle());
		assertEquals(new Locale("en", "EN"), bean.getDefaultLocale());
	}

	@Test
	public void cmsDatesAreParsedWithTheConfiguredFormat() {
		assertEquals(new GregorianCalendar(2021, 2, 5, 14, 30).getTime(), DateUtil.string2Date("05/03/2021 14:30"));
		assertNull(DateUtil.string2Date(""));
		assertEquals("Friday, 5 March 2021", DateUtil.string2stringDay("05/03/2021 14:30", Locale.ENGLISH));
		assertEquals("March 2021", DateUtil.string2stringLessDay("05/03/2021 14:30:00", Locale.ENGLISH));
	}

	@Test
	public void versionComesFromTheBuild() {
		Version version = Version.getInstance();
		assertTrue(version.getVersion().matches("\\d+(\\.\\d+)*"));
		assertTrue(version.getBuild().matches("\\d{12}"));
		assertEquals(version.getVersion() + " build " + version.getBuild(), version.toString());
		assertEquals(version.toString(), new it.velreria.jwebber.Version().toString());
	}
}
