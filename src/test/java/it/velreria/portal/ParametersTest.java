/*
 * Checks the settings that Parameters holds once TestApplication.start has loaded them, along with
 * the date parsing and version reporting that rest on them.
 */
package it.velreria.portal;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.jwebber.DateUtil;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped settings, as WebApp loads them into Parameters.
 */
public class ParametersTest {

	@BeforeClass
	public static void start() throws Exception {
		TestApplication.start();
	}

	@Test
	public void readsTheConfigFileAsWrittenWithWhatWebAppAdds() {
		Parameters parameters = Parameters.getInstance();
		// Placeholders are kept as written, not expanded.
		assertEquals("${hostname}", parameters.get("cluster.mask"));
		// The LOG4J entry is not in the file as written but is added by WebApp.
		assertTrue(parameters.get(Parameters.LOG4J).endsWith("/conf/log4j.xml"));
		assertNull(parameters.get("application.context.name"));
		assertEquals("x", parameters.get("application.context.name", "x"));
		// The file's false wins over the default; the default serves only a missing key, as on the
		// next line.
		assertFalse(parameters.getBoolean("mail.enable", true));
		assertTrue(parameters.getBoolean("no.such.key", true));
		assertEquals(TestApplication.root.getPath(), parameters.getWebAppRootDirRealPath());
	}

	@Test
	public void contextBeanTakesItsValuesAndDefaultsFromTheSettings() {
		Parameters.ContextBean bean = Parameters.getInstance().getChannelInfo();
		assertEquals("", bean.getContextName());
		assertEquals(":8080", bean.getPortHTTP());
		assertEquals("", bean.getPortHTTPS());
		assertEquals("jwebber CMS", bean.getApplicationTitle());
		assertEquals(new Locale("it", "IT"), bean.getDefaultLocale());
	}

	@Test
	public void cmsDatesAreParsedWithTheConfiguredFormat() {
		// GregorianCalendar months start at 0, so 2 is March, and the text reads as day/month/year
		// hours:minutes.
		assertEquals(new GregorianCalendar(2021, 2, 5, 14, 30).getTime(), DateUtil.string2Date("05/03/2021 14:30"));
		assertNull(DateUtil.string2Date(""));
		assertEquals("Friday, 5 March 2021", DateUtil.string2stringDay("05/03/2021 14:30", Locale.ENGLISH));
		// Text with seconds also parses, and the month-year form drops the day.
		assertEquals("March 2021", DateUtil.string2stringLessDay("05/03/2021 14:30:00", Locale.ENGLISH));
	}

	@Test
	public void versionComesFromTheBuild() {
		Version version = Version.getInstance();
		assertTrue(version.getVersion().matches("\\d+(\\.\\d+)*"));
		// The build is twelve digits.
		assertTrue(version.getBuild().matches("\\d{12}"));
		assertEquals(version.getVersion() + " build " + version.getBuild(), version.toString());
		// The jwebber Version class reports the same text as the portal one.
		assertEquals(version.toString(), new it.velreria.jwebber.Version().toString());
	}
}
