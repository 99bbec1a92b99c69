/*
 * Checks how the client's reading thread cuts a byte stream into messages, using a loopback
 * ServerSocket as the far end. The test connects a Client, writes raw frames from the accepted
 * peer socket, and receives each listener callback as one string through a blocking queue. A frame
 * runs from <^> to <$>, with fields split by '|'. The test covers a frame split across reads,
 * several frames in one read, leading junk, missing fields, and a peer close.
 */
package com.galvomex.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvomex.bean.ChatMessage;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The frame rules of the reading thread, fed by a local server socket. */
public class ClientAcceptThreadTest {
	/**
	 * Filled by the listener on the reading thread and drained by next() on the test thread; one
	 * entry per callback, so one entry can hold several messages.
	 */
	private final LinkedBlockingQueue<String> reads = new LinkedBlockingQueue<String>();

	@Test
	public void cutsAndParsesFrames() throws Exception {
		// Port 0 lets the system choose a free port, and the backlog of one is enough for the
		// single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Client client = new Client("127.0.0.1", server.getLocalPort());
		assertTrue(client.start());
		// accept() blocks until a connection arrives, so start() must already have connected.
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		// A frame cut inside a Chinese character, then its end with a frame of empty body and no key,
		// all read before any listener is set: kept for the listener.
		byte[] first = "<^>0|TO:|2-1-k1|FORMAT:|0|DEVICE|3|BODY:|你好<$>".getBytes("UTF-8");
		// The frame ends with the three bytes of "好" and the three of "<$>", so holding back the
		// last five bytes splits "好" after its first byte.
		int cut = first.length - 5;
		out.write(first, 0, cut);
		out.flush();
		// The pause makes the first part arrive as a read of its own, so the reader must join
		// bytes across reads before decoding UTF-8.
		Thread.sleep(200);
		out.write(first, cut, first.length - cut);
		out.write("<^>1|TO:|0-1-|FORMAT:|1|DEVICE|3|BODY:|<$>".getBytes("UTF-8"));
		out.flush();
		Thread.sleep(300);
		client.getClientInputThread().setMessageListener(new MessageAcceptListener() {
			public void Message(ArrayList<ChatMessage> list) {
				StringBuilder s = new StringBuilder();
				for (ChatMessage m : list)
					s.append(m.getMsgType()).append(',').append(m.getFrom()).append(',').append(m.getTo()).append(',')
							.append(m.getKey()).append(',').append(m.getFormat()).append(',').append(m.getDeviceType())
							.append(',').append(m.getContent()).append(';');
				reads.add(s.toString());
			}
		});
		// Both frames come in one callback. "2-1-k1" splits into sender 2, receiver 1 and key k1.
		// "0-1-" gives an empty key, and the empty body gives empty content.
		assertEquals("0,2,1,k1,0,3,你好;1,0,1,,1,3,;", next());
		// Two frames in one read, one with only the sender and a '|' in its body, one with no fields.
		out.write("junk<^>2|TO:|5|BODY:|a|b<$><^>x<$>".getBytes("UTF-8"));
		out.flush();
		// The bytes before the first <^> are dropped. A TO field with no dashes fills only the
		// sender. Missing format and device fields read as 0, and the '|' inside the body is kept.
		// The field-less frame gives type -1.
		assertEquals("2,5,,,0,0,a|b;-1,,,,0,0,;", next());
		// The server closing the socket marks the client closed.
		peer.close();
		// Waits at most 50 × 20 ms, one second, for the reader to notice the close.
		for (int i = 0; i < 50 && client.isConnected(); i++)
			Thread.sleep(20);
		assertFalse(client.isConnected());
		server.close();
	}

	/**
	 * Returns null after five seconds, so a missing callback fails the assertion instead of
	 * hanging the test.
	 */
	private String next() throws InterruptedException {
		return reads.poll(5, TimeUnit.SECONDS);
	}
}
