/*
 * Starts the whole application in an embedded web server, with mail sent to a local SMTP sink,
 * then checks what startup, scheduled tasks and shutdown leave in the log, the database and the
 * mailbox. The class setup captures WebApp's log messages and drops the cluster table so that
 * startup registers the node afresh. It also inserts four tasks: one that runs once, one an hour
 * away, one with rate zero, and one that fails and notifies by mail. The steps depend on each
 * other and run in name order, and the last one stops the server, so any new step must have a name
 * that sorts before step9.
 */
package it.velreria.mvc;

import static org.junit.Assert.*;

import it.velreria.SmtpSink;
import it.velreria.TestDatabase;
import it.velreria.WebServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the stop of the application, with its scheduled tasks and mails.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebAppTest {

	/**
	 * Messages logged by WebApp, gathered by the appender added in start.
	 */
	static final List<String> log = new ArrayList<String>();
	/**
	 * Mails already read from the sink, kept so that a later lookup for another address can still
	 * find them.
	 */
	static final List<String> mails = new ArrayList<String>();
	static SmtpSink smtp;
	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The appender is added before the server starts, so the startup messages are caught.
		Logger.getLogger(WebApp.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		TestDatabase.execute("DROP TABLE IF EXISTS cms_00_cluster_info",
				"INSERT INTO cms_42_task (n42_tsk_oid, v42_tsk_name, v42_tsk_class, v42_tsk_params, n42_tsk_delay, n42_tsk_rate) VALUES "
						+ "(901, 'once', 'it.velreria.task.TestTask', '', 0, -1), (903, 'hourly', 'it.velreria.task.TestTask', '', 3600000, 60), "
						+ "(904, 'rate zero', 'it.velreria.task.TestTask', '', 0, 0)",
				"INSERT INTO cms_42_task (n42_tsk_oid, v42_tsk_name, v42_tsk_class, v42_tsk_params, n42_tsk_delay, n42_tsk_rate, "
						+ "n42_tsk_notify, v42_tsk_notify_email, v42_tsk_notify_subject, v42_tsk_notify_message) VALUES "
						+ "(902, 'failing', 'it.velreria.task.TestTask', 'fail=yes', 0, -1, 1, 'ops@localhost, dev@localhost', 'Task failed', 'See the log')");
		smtp = new SmtpSink();
		// Mail is turned on and sent to the sink's port on the loopback address.
		server = new WebServer("mail.enable=true\nmail.smtp.host=127.0.0.1\nmail.smtp.port=" + smtp.getPort()).start();
	}

	@AfterClass
	public static void cleanup() throws Exception {
		server.stop();
		TestDatabase.execute("DELETE FROM cms_42_task WHERE n42_tsk_oid > 900", "DELETE FROM cms_43_task_log WHERE n43_tsk_oid > 900");
	}

	/** The mail sent to the address, among those that arrive within ten seconds. */
	private static String mailTo(String address) throws Exception {
		// Searches the mails already read first, then new ones as the sink delivers them; the loop
		// ends when next returns null after waiting, and every mail read is kept for later calls.
		for (String mail : mails) if (mail.contains("RCPT TO:<" + address + ">")) return mail;
		for (String mail; (mail = smtp.next(10)) != null;) {
			mails.add(mail);
			if (mail.contains("RCPT TO:<" + address + ">")) return mail;
		}
		return null;
	}

	@Test
	public void step1StartLogsSuccessAndRegistersTheNode() throws Exception {
		assertTrue(log.toString(), log.contains("WebApp inizialization completed with success (super)"));
		String host = InetAddress.getLocalHost().getHostName();
		// The pattern allows exactly one row: this host, web app "/", no stop time yet, and a
		// version in the form digits, " build ", digits.
		assertTrue(TestDatabase.query("SELECT v00_clu_hostname, v00_clu_webapp, d00_clu_life_stop, v00_clu_version FROM cms_00_cluster_info")
				.matches(host + ",/,null,\\d+(\\.\\d+)* build \\d+;"));
	}

	@Test
	public void step2ANewVersionMailsTheAdministrator() throws Exception {
		String mail = mailTo("admin@localhost");
		assertTrue(mail, mail.contains("Subject: Start context"));
		assertTrue(mail, mail.contains("Service is alive"));
	}

	@Test
	public void step3TasksRunAndAFailureIsLoggedAndMailed() throws Exception {
		// Polls every 200 ms, up to 50 times (ten seconds), for the seven expected log rows: two
		// each for 901 and 904 and three for 902 with its ERROR; 903 does not run because its
		// delay is 3600000 ms.
		for (int i = 0; i < 50 && !TestDatabase.query("SELECT COUNT(*) FROM cms_43_task_log WHERE n43_tsk_oid > 900").equals("7;"); i++)
			Thread.sleep(200);
		assertEquals("901,START;901,STOP;902,START;902,ERROR;902,STOP;904,START;904,STOP;",
				TestDatabase.query("SELECT n43_tsk_oid, v43_log_action FROM cms_43_task_log WHERE n43_tsk_oid > 900 ORDER BY n43_tsk_oid, n43_log_oid"));
		// Each run has one hashcode, so the three runs give three distinct values; split drops the
		// trailing empty piece after the last semicolon.
		assertEquals(3, TestDatabase.query("SELECT DISTINCT v43_log_hashcode FROM cms_43_task_log WHERE n43_tsk_oid > 900").split(";").length);

		String first = mailTo("ops@localhost");
		// The notify list holds two comma-separated addresses, and each must get the mail.
		assertNotNull(mailTo("dev@localhost"));
		assertTrue(first, first.contains("Subject: Task failed"));
		assertTrue(first, first.contains("ERROR TASK: failing(it.velreria.task.TestTask)"));
		assertTrue(first, first.contains("<jwebber@localhost>"));

		// a task that runs once (rate 0 too) records no next run after it, just after its STOP;
		// the hourly one has its first run ahead
		for (int i = 0; i < 50 && !TestDatabase.query("SELECT COUNT(*) FROM cms_42_task WHERE n42_tsk_oid IN (901, 902, 904) AND d42_tsk_next_run IS NULL").equals("3;"); i++)
			Thread.sleep(200);
		assertEquals("901,null;902,null;904,null;", TestDatabase.query("SELECT n42_tsk_oid, d42_tsk_next_run FROM cms_42_task WHERE n42_tsk_oid IN (901, 902, 904)"));
		// The delay of 3600000 ms is one hour, so the first run of 903 lies more than 59 minutes
		// ahead.
		assertEquals("1;", TestDatabase.query("SELECT COUNT(*) FROM cms_42_task WHERE n42_tsk_oid = 903 AND d42_tsk_next_run > NOW() + INTERVAL 59 MINUTE"));
	}

	@Test
	public void step9StopWritesTheLifeStopAndStopsTheTimerTasks() throws Exception {
		// Stops the server shared by the class; the class teardown calls stop again afterward.
		server.stop();
		assertEquals("1;", TestDatabase.query("SELECT COUNT(*) FROM cms_00_cluster_info WHERE d00_clu_life_stop IS NOT NULL"));
		// After the stop, the task that was still waiting has no next run recorded.
		assertEquals("903,null;", TestDatabase.query("SELECT n42_tsk_oid, d42_tsk_next_run FROM cms_42_task WHERE n42_tsk_oid = 903"));
		assertTrue(log.toString(), log.contains("Application jwebber CMS destroyed!\n-[STOP ]-------------------------------------------------------------------------------\n\n"));
	}
}
