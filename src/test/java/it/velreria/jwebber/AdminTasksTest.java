/*
 * Runs the scheduled-task admin, /admin/tasks, against a web server whose mail goes to a local
 * SMTP sink. One test creates two tasks set to run on startup and restarts the server so that they
 * run. It then reads their log, the failure notice the second one mails and the task list, and
 * finally edits one task and deletes the other along with its log. The other test posts wrong
 * forms and a request from an ANON user, and checks that no task is stored.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.SmtpSink;
import it.velreria.TestDatabase;
import it.velreria.WebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin of the scheduled tasks, /admin/tasks.
 */
public class AdminTasksTest {

	/**
	 * Receives the notice mails; started once and shared by both servers the first test uses.
	 */
	static SmtpSink smtp;
	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.user(950, "tasks13", "ADMIN");
		TestDatabase.user(951, "visitor13", "ANON");
		smtp = new SmtpSink();
		server = server();
	}

	/**
	 * Builds and starts a server mailing to the sink; called again for the restart, so the sink's
	 * port stays the same.
	 */
	static WebServer server() throws Exception {
		return new WebServer("mail.enable=true\nmail.smtp.host=127.0.0.1\nmail.smtp.port=" + smtp.getPort()).start();
	}

	@AfterClass
	public static void cleanup() throws Exception {
		server.stop();
		// Log rows are deleted first, found through a join on tasks named t13-, since the join
		// needs the task rows still present.
		TestDatabase.execute("DELETE l FROM cms_43_task_log l JOIN cms_42_task t ON t.n42_tsk_oid = l.n43_tsk_oid WHERE t.v42_tsk_name LIKE 't13-%'",
				"DELETE FROM cms_42_task WHERE v42_tsk_name LIKE 't13-%'", "DELETE FROM cms_33_utente WHERE userid IN (950, 951)");
	}

	static String id(String name) throws Exception {
		return TestDatabase.query("SELECT n42_tsk_oid FROM cms_42_task WHERE v42_tsk_name = '" + name + "'").replace(";", "");
	}

	/**
	 * Posts a new task with run_on_startup 1 and delay 0; the pairs in more are appended after the
	 * base form.
	 */
	static String create(WebServer.Client client, String name, String className, String params, String rate, String... more) throws Exception {
		String[] form = { "action", "new", "chkForm", "1", "name", name, "class_name", className, "params", params, "delay", "0", "rate", rate,
				"run_on_startup", "1" };
		String[] all = new String[form.length + more.length];
		System.arraycopy(form, 0, all, 0, form.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		return client.post("/admin/tasks", all);
	}

	@Test
	public void aTaskIsCreatedRunsAfterARestartAndIsEditedAndDeleted() throws Exception {
		WebServer.Client client = server.new Client();
		client.login("tasks13");
		assertTrue(client.get("/admin").contains("/admin/tasks\">"));
		assertTrue(client.get("/admin/tasks?action=new").contains("name=\"class_name\""));
		create(client, "t13-ok", "it.velreria.task.TestTask", "fail=no", "60");
		// Differs from t13-ok in its fail parameter and rate, and also asks for a mail to
		// ops13@localhost.
		String list = create(client, "t13-ko", "it.velreria.task.TestTask", "fail=yes;x=1", "-1", "notify", "1", "notify_email", "ops13@localhost",
				"notify_subject", "Task t13 failed", "notify_message", "See the log");
		String ok = id("t13-ok"), ko = id("t13-ko");
		assertTrue(list, list.contains("<td>t13-ok</td>") && list.contains("<td>t13-ko</td>"));
		assertEquals("t13-ko,it.velreria.task.TestTask,fail=yes;x=1,1,0,-1,1,ops13@localhost;", TestDatabase.query("SELECT v42_tsk_name, v42_tsk_class, "
				+ "v42_tsk_params, n42_tsk_run_on_startup, n42_tsk_delay, n42_tsk_rate, n42_tsk_notify, v42_tsk_notify_email FROM cms_42_task WHERE n42_tsk_oid = " + ko));

		// The restart makes both tasks run at startup.
		server.stop();
		server = server();
		client = server.new Client();
		client.login("tasks13");
		// Waits up to 50 × 200 ms, 10 seconds in all, for 5 log rows: STOP and START for t13-ok,
		// and STOP, ERROR and START for t13-ko, as the detail pages then show.
		for (int i = 0; i < 50 && !TestDatabase.query("SELECT COUNT(*) FROM cms_43_task_log WHERE n43_tsk_oid IN (" + ok + ", " + ko + ")").equals("5;"); i++)
			Thread.sleep(200);
		assertTrue(client.get("/admin/tasks?action=detail&id=" + ok).matches("(?s).*<td>STOP</td>.*<td>START</td>.*"));
		assertTrue(client.get("/admin/tasks?action=detail&id=" + ko).matches("(?s).*<td>STOP</td>.*<td>ERROR</td>.*<td>START</td>.*"));
		String mail = smtp.next(10);
		while (mail != null && !mail.contains("ops13@localhost")) mail = smtp.next(10);
		assertTrue(mail, mail.contains("Subject: Task t13 failed") && mail.contains("ERROR TASK: t13-ko(it.velreria.task.TestTask)"));
		list = client.get("/admin/tasks");
		assertTrue(list, list.matches("(?s).*<td>t13-ok</td>.*<td class=\"state\">scheduled</td>.*<td>t13-ko</td>.*<td class=\"state\">scheduled, in error</td>.*"));

		assertTrue(client.get("/admin/tasks?action=edit&id=" + ok).contains("value=\"fail=no\""));
		// The edit form leaves out run_on_startup and sends empty params, so these are stored as 0
		// and empty text, along with the new name, delay and rate.
		client.post("/admin/tasks", "action", "edit", "id", ok, "chkForm", "1", "name", "t13-renamed", "class_name", "it.velreria.task.TestTask",
				"params", "", "delay", "5", "rate", "30");
		assertEquals("t13-renamed,,0,5,30;", TestDatabase.query("SELECT v42_tsk_name, v42_tsk_params, n42_tsk_run_on_startup, n42_tsk_delay, n42_tsk_rate "
				+ "FROM cms_42_task WHERE n42_tsk_oid = " + ok));

		assertTrue(client.get("/admin/tasks?action=delete&id=" + ko).contains("Delete the task #" + ko));
		assertFalse(client.post("/admin/tasks", "action", "delete", "id", ko, "chkForm", "1").contains("t13-ko"));
		// UNION ALL gives one count per row, 0 tasks then 0 log rows, so the delete removes the
		// task's log too.
		assertEquals("0;0;", TestDatabase.query("SELECT COUNT(*) FROM cms_42_task WHERE n42_tsk_oid = " + ko
				+ " UNION ALL SELECT COUNT(*) FROM cms_43_task_log WHERE n43_tsk_oid = " + ko));
	}

	@Test
	public void aWrongFormOrAUserWithoutThePolicyIsRefused() throws Exception {
		WebServer.Client client = server.new Client();
		client.login("tasks13");
		// An empty class and a class that is not a task both draw the class warning.
		assertTrue(create(client, "t13-bad", "", "", "5").contains("Indicare la classe del task"));
		assertTrue(create(client, "t13-bad", "java.lang.String", "", "5").contains("Indicare la classe del task"));
		// A rate that is not an integer is refused, and the form comes back holding the values
		// typed.
		String form = create(client, "t13-bad", "it.velreria.task.TestTask", "a=1", "ogni ora");
		assertTrue(form, form.contains("La frequenza deve essere un numero intero") && form.contains("value=\"ogni ora\"") && form.contains("value=\"a=1\""));
		assertTrue(create(client, "", "it.velreria.task.TestTask", "", "5").contains("Inserire il nome del task"));
		assertEquals("", id("t13-bad"));

		WebServer.Client visitor = server.new Client();
		visitor.login("visitor13");
		// An ANON user gets the privileges message and no task table.
		String page = create(visitor, "t13-bad", "it.velreria.task.TestTask", "", "5");
		assertTrue(page, page.contains("richiesti i privilegi") && !page.contains("<table"));
		assertEquals("", id("t13-bad"));
	}
}
