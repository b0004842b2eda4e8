/*
 * A minimal SMTP server for tests, listening on a free local port and keeping each mail it
 * receives in a queue that next polls. It serves one client at a time on a daemon thread, answers
 * every command with success, and records only the RCPT lines and the message data of each mail.
 */
package it.velreria;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An SMTP server that accepts every mail and keeps it: envelope recipients and the data.
 */
public class SmtpSink implements Runnable {

	/**
	 * Port 0 lets the system choose any free port; getPort reports the chosen one.
	 */
	private final ServerSocket socket = new ServerSocket(0);
	private final BlockingQueue<String> mails = new LinkedBlockingQueue<String>();

	public SmtpSink() throws Exception {
		Thread thread = new Thread(this, "smtp-sink");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The next mail: its RCPT lines, then its data; null after the timeout. */
	public String next(int seconds) throws InterruptedException {
		return mails.poll(seconds, TimeUnit.SECONDS);
	}

	public void run() {
		while (true) {
			// Clients are handled one after another, so a second connection waits until the first
			// one quits or drops.
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				out.print("220 sink\r\n");
				out.flush();
				StringBuilder mail = new StringBuilder();
				for (String line; (line = in.readLine()) != null;) {
					String command = line.toUpperCase();
					if (command.startsWith("DATA")) {
						out.print("354 go\r\n");
						out.flush();
						// The data ends at a line holding only "." or at the end of the stream,
						// and the mail is queued in either case.
						for (String data; (data = in.readLine()) != null && !data.equals(".");) mail.append(data).append('\n');
						mails.add(mail.toString());
						mail.setLength(0);
					} else if (command.startsWith("RCPT")) {
						mail.append(line).append('\n');
					} else if (command.startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						break;
					}
					out.print("250 ok\r\n");
					out.flush();
				}
			} catch (Exception e) {
				// Only closing the socket ends the thread; any other error drops that client and
				// waits for the next.
				if (socket.isClosed()) return;
			}
		}
	}
}
