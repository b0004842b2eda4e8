package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.WebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSDownloadFileTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer("timertask.enable=false").start();
		new File(server.root, "files/attach").mkdirs();
		Files.write(new File(server.root, "files/attach/listino.txt").toPath(), "prezzi".getBytes("UTF-8"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void sendsAFileOfTheWebRootAsAnAttachment() throws Exception {
		WebServer.Client client = server.new Client();
		assertEquals("prezzi", client.get("/download?path=/files/attach/listino.txt"));
		assertEquals("application/octet-stream", client.header("Content-Type"));
		assertEquals("attachment;filename=listino.txt", client.header("Content-Disposition"));
	}

	@Test
	public void sendsNothingFromWebInfOrOutsideTheRoot() throws Exception {
		WebServer.Client client = server.new Client();
		assertEquals("", client.get("/download?path=/WEB-INF/web.xml"));
		assertEquals("", client.get("/download?path=/web-inf/../WEB-INF/web.xml"));
		assertEquals("", client.get("/download?path=/files/../../conf/jwebber.properties"));
		assertEquals("", client.get("/download?path=/files/attach/missing.txt"));
		assertNull(client.header("Content-Disposition"));
	}
}
