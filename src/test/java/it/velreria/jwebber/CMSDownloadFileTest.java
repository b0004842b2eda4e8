/*
 * Checks the /download endpoint of one server shared by the whole class. It serves a file under
 * the web root as an attachment. It returns an empty body for paths into WEB-INF, outside the root
 * or to a missing file. It closes the file when the client drops the connection. start must run
 * first because it writes the fixture file under server.root that the first test downloads.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.WebServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSDownloadFileTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer("timertask.enable=false").start();
		// Files.write below does not create parent folders, so the folder is made first.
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
		// A lower-case segment followed by ".." still leads into WEB-INF, and this request must
		// return nothing as well.
		assertEquals("", client.get("/download?path=/web-inf/../WEB-INF/web.xml"));
		assertEquals("", client.get("/download?path=/files/../../conf/jwebber.properties"));
		assertEquals("", client.get("/download?path=/files/attach/missing.txt"));
		// Only the headers of the last response are checked here, the one for the missing file.
		assertNull(client.header("Content-Disposition"));
	}

	@Test
	public void releasesTheFileWhenTheClientStopsReading() throws Exception {
		// The path is made canonical because the links in /proc/self/fd point at real paths, and
		// the comparison below needs the same form.
		Path file = new File(server.root, "files/attach/grande.bin").getCanonicalFile().toPath();
		// 16 << 20 is 16 MiB of zeros. The server is still sending it when the client reads one
		// byte and closes.
		Files.write(file, new byte[16 << 20]);
		// A raw socket is used instead of Client so the test can stop after a single byte and
		// close the connection.
		try (Socket socket = new Socket("127.0.0.1", new URL(server.url("/")).getPort())) {
			socket.getOutputStream().write("GET /download?path=/files/attach/grande.bin HTTP/1.0\r\n\r\n".getBytes("UTF-8"));
			socket.getInputStream().read();
		}
		// Polls up to 100 times, 100 ms apart (about 10 seconds), until no descriptor of this
		// process links to the file. This relies on /proc/self/fd, which exists on Linux.
		boolean open = true;
		for (int i = 0; i < 100 && open; i++) {
			Thread.sleep(100);
			open = false;
			for (File fd : new File("/proc/self/fd").listFiles())
				try { open |= Files.readSymbolicLink(fd.toPath()).equals(file); } catch (IOException gone) {}
		}
		// The file is deleted before the assertion, so a failure does not leave the 16 MiB file
		// under the root.
		Files.delete(file);
		assertFalse("the file is released", open);
	}
}
