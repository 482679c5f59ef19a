/*
 * Tests VirtualSocket through a subclass that acts as the transport. Each call to exchange
 * attaches one request body as input and a fresh buffer as output. It then waits until
 * sendResponseNow detaches both streams and queues what was written. A server thread reads and
 * answers two requests over the same socket while the test thread feeds them in one after another.
 * A second test checks that a read with no request attached ends with SocketTimeoutException after
 * the socket timeout.
 */
package com.britevio.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class VirtualSocketTest {

	/** Transport side: each exchange hands in one request body and collects one response body. */
	static class TunnelSocket extends VirtualSocket {
		/**
		 * Carries response bodies from the thread that calls sendResponseNow to the test thread
		 * that is waiting in exchange.
		 */
		final BlockingQueue<byte[]> m_responses = new LinkedBlockingQueue<>();
		ByteArrayOutputStream m_response;

		TunnelSocket(String sessionID) {
			super(sessionID);
		}

		/**
		 * A new buffer is created for every exchange, so responses never mix. poll returns null
		 * after 5 s, which the caller reports through assertNotNull.
		 */
		byte[] exchange(byte[] request) throws InterruptedException {
			m_response = new ByteArrayOutputStream();
			getIs().setInputStream(new ByteArrayInputStream(request));
			getOs().setOutputStream(m_response);
			return m_responses.poll(5, TimeUnit.SECONDS);
		}

		@Override
		public boolean isSendResponseOnCloseState() {
			return true;
		}

		@Override
		protected void sendResponseNow() {
			// The body is taken before the streams are detached, and it is queued last, so
			// exchange returns only after both streams are released.
			byte[] body = m_response.toByteArray();
			getIs().detachInputSteam();
			getOs().detachOutputStream();
			m_responses.add(body);
		}
	}

	private static byte[] request(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The writes follow the server's read order: a UTF string, then an int.
		SDataOutputStream out = new SDataOutputStream(bytes, 1);
		out.writeUTF(text);
		out.writeInt(text.length());
		return bytes.toByteArray();
	}

	@Test
	public void twoRequestResponseExchangesCrossTheTunnel() throws Exception {
		TunnelSocket socket = new TunnelSocket("session-1");
		Thread server = new Thread(() -> {
			try {
				SDataInputStream in = socket.getIs();
				SDataOutputStream out = socket.getOs();
				// The second readUTF can only be satisfied once the test thread has attached the
				// second request.
				for (int i = 0; i < 2; i++) {
					String text = in.readUTF();
					int length = in.readInt();
					out.writeUTF("echo " + text);
					// The reply carries the request length times ten, which shows that the int
					// field crossed the tunnel intact.
					out.writeInt(length * 10);
				}
				socket.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();

		for (String text : new String[] { "first", "second" }) {
			byte[] response = socket.exchange(request(text));
			assertNotNull(text, response);
			SDataInputStream in = new SDataInputStream(new ByteArrayInputStream(response));
			assertEquals("echo " + text, in.readUTF());
			assertEquals(text.length() * 10, in.readInt());
			// -1 shows that the response holds only this reply and nothing from the other
			// exchange.
			assertEquals(-1, in.read());
		}
		server.join(2000);
		assertFalse(server.isAlive());
		assertEquals(3, socket.m_state.get());
		assertTrue(socket.isClosed());
		// A fresh socket with the same session ID compares equal to the closed one.
		assertEquals(new TunnelSocket("session-1"), socket);
	}

	@Test
	public void readWithoutRequestTimesOut() throws Exception {
		TunnelSocket socket = new TunnelSocket("session-2");
		// With a 50 ms timeout, the bound of under 1500 ms shows that the timeout, not some longer
		// wait, ended the read.
		socket.setSoTimeout(50);
		long start = System.currentTimeMillis();
		try {
			socket.getIs().readInt();
			fail("no request arrived");
		} catch (SocketTimeoutException expected) {
		}
		assertTrue(System.currentTimeMillis() - start < 1500);
	}
}
