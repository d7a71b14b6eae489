package com.example.sam4s;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * A test's printer on a loopback address and port: takes one connection, keeps what arrives, and
 * answers the name query (1d 49 43) and the status query (10 04 02) while it has an answer set.
 */
public class FakePrinter implements AutoCloseable {
	public volatile byte[] name = null;
	public volatile byte[] status = null;
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile Socket client;
	private volatile boolean ended;

	public FakePrinter(String host, int port) throws IOException {
		server = new ServerSocket();
		// Lets each test bind the same port again straight after the previous test closed it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		// Accepts exactly one connection per instance, and a second connect is never served.
		try (Socket socket = server.accept()) {
			client = socket;
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 once the app closes its side, which ends the loop and sets ended.
			while ((n = in.read(buffer)) > 0) {
				byte[] chunk = Arrays.copyOf(buffer, n);
				synchronized (received) {
					received.write(chunk);
				}
				// A query is recognised only when all three bytes arrive in one chunk, so a query
				// split across reads gets no answer.
				if (name != null && contains(chunk, new byte[] { 0x1d, 0x49, 0x43 }))
					socket.getOutputStream().write(name);
				if (status != null && contains(chunk, new byte[] { 0x10, 0x04, 0x02 }))
					socket.getOutputStream().write(status);
			}
		} catch (IOException e) {
			// closed by the test
		}
		ended = true;
	}

	public int port() {
		return server.getLocalPort();
	}

	static boolean contains(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return true;
		}
		return false;
	}

	/** Waits until the app's connection has been taken. */
	public void awaitConnected() throws InterruptedException {
		for (int i = 0; i < 100 && client == null; i++)
			Thread.sleep(50);
		assertTrue("printer was not connected", client != null);
	}

	/** Waits until at least count bytes have arrived (or 5 s), then hands over and clears them. */
	public byte[] take(int count) throws InterruptedException {
		for (int i = 0; i < 100 && size() < count; i++)
			Thread.sleep(50);
		// The extra 100 ms also collects bytes that arrive just after count is reached.
		Thread.sleep(100);
		synchronized (received) {
			byte[] bytes = received.toByteArray();
			received.reset();
			return bytes;
		}
	}

	private int size() {
		synchronized (received) {
			return received.size();
		}
	}

	public boolean awaitEnd() throws InterruptedException {
		for (int i = 0; i < 100 && !ended; i++)
			Thread.sleep(50);
		return ended;
	}

	@Override
	public void close() throws IOException {
		server.close();
		if (client != null)
			client.close();
	}
}
