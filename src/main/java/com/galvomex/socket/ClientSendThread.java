/*
 * Daemon thread that drains an unbounded queue of frame strings onto the socket, so setMsg never
 * blocks its caller.
 */
package com.galvomex.socket;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the queued frames to the chat socket in UTF-8, one by one, and reports each write.
 */
public class ClientSendThread extends Thread {
	private Socket socket;
	private MessageListener listener;
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	ClientSendThread(Socket socket) {
		this.socket = socket;
		setDaemon(true);
	}

	/** Told after each write from now on. */
	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	/** Queues a frame; extra is not used. */
	public void setMsg(String msg, Object extra) {
		queue.add(msg);
	}

	public void run() {
		try {
			while (true) {
				// Blocks until a frame is queued; an interrupt from Client.close ends the thread.
				String msg = queue.take();
				String error = "";
				try {
					OutputStream os = socket.getOutputStream();
					os.write(msg.getBytes("UTF-8"));
					os.flush();
				} catch (Exception e) {
					// A failed write is reported and the loop goes on with the next frame.
					error = e.toString();
				}
				// Read once into a local so one write reports to a single listener, even if the
				// listener is swapped meanwhile.
				MessageListener l = listener;
				if (l != null)
					l.Message(error);
			}
		} catch (InterruptedException e) {
		}
	}
}
