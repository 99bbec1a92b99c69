/*
 * Runs as a daemon thread on one socket, decoding UTF-8 text and cutting out each frame between
 * "<^>" and "<$>" to parse into a ChatMessage. Frames from one read go to the listener as one
 * list; while no listener is set they collect in kept. When the stream ends or fails, the thread
 * reports to its Client.
 */
package com.galvomex.socket;

import com.galvomex.bean.ChatMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Reads the chat socket, cuts it into "<^>...<$>" frames and hands the frames of each read to the
 * listener; frames read while there is no listener wait for one.
 */
public class ClientAcceptThread extends Thread {
	private Socket socket;
	private Client client;
	private MessageAcceptListener listener;
	private ArrayList<ChatMessage> kept = new ArrayList<ChatMessage>();

	ClientAcceptThread(Socket socket) {
		this.socket = socket;
		setDaemon(true);
	}

	/** The client to mark closed when the socket ends. */
	public void setClient(Client client) {
		this.client = client;
	}

	public synchronized void setMessageListener(MessageAcceptListener listener) {
		this.listener = listener;
		// An empty list just flushes whatever was kept before the listener arrived.
		hand(new ArrayList<ChatMessage>());
	}

	private synchronized void hand(ArrayList<ChatMessage> list) {
		kept.addAll(list);
		if (listener != null && !kept.isEmpty()) {
			ArrayList<ChatMessage> all = kept;
			kept = new ArrayList<ChatMessage>();
			// Runs on the reading thread under the lock, so reading waits until the listener
			// returns.
			listener.Message(all);
		}
	}

	public void run() {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[4096];
		try {
			Reader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
			int n, start, end;
			while ((n = reader.read(chars)) > 0) {
				buf.append(chars, 0, n);
				ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
				// A frame split across reads stays in buf until its end mark arrives: with buf
				// "x<^>A<$><^>B" the loop parses "A", deletes up to the end mark and leaves
				// "<^>B". Text before a start mark is dropped with the frame.
				while ((start = buf.indexOf("<^>")) >= 0 && (end = buf.indexOf("<$>", start + 3)) >= 0) {
					list.add(parse(buf.substring(start + 3, end)));
					buf.delete(0, end + 3);
				}
				if (list.size() > 0)
					hand(list);
			}
		} catch (IOException e) {
		}
		if (client != null)
			client.lost(socket);
	}

	/** "HEAD|TO:|from-to-key|FORMAT:|f|DEVICE|d|BODY:|content" as a received message. */
	static ChatMessage parse(String frame) {
		int body = frame.indexOf("|BODY:|");
		// Only the part before "|BODY:|" is split, so the content may itself hold "|";
		// "0|TO:|a-b-k|FORMAT:|1|DEVICE|2|BODY:|hi" gives type 0, from a, to b, key k, format 1,
		// device 2 and text hi.
		String[] parts = (body < 0 ? frame : frame.substring(0, body)).split("\\|");
		// The limit of 3 keeps any further "-" inside the key.
		String[] to = field(parts, "TO:").split("-", 3);
		return new ChatMessage(toInt(parts[0], -1), at(to, 0), at(to, 1), at(to, 2), toInt(field(parts, "FORMAT:"), 0),
				toInt(field(parts, "DEVICE"), 0), body < 0 ? "" : frame.substring(body + 7), 0);
	}

	private static String field(String[] parts, String name) {
		for (int i = 0; i < parts.length - 1; i++)
			if (parts[i].equals(name))
				return parts[i + 1];
		// A name that is missing, or is the last part with no value after it, gives "".
		return "";
	}

	private static String at(String[] a, int i) {
		return i < a.length ? a[i].trim() : "";
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Blank or non-numeric text, as from a missing field, falls back to def.
			return def;
		}
	}
}
