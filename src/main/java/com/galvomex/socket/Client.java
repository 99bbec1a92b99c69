/*
 * Owns one TCP socket and the two daemon threads that write to it and read from it. start, close
 * and lost are synchronized on the client, so a reader that ends late never tears down a socket
 * opened after its own.
 */
package com.galvomex.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the chat server: one socket with its writing and its reading thread.
 */
public class Client {
	private String host;
	private int port;
	private Socket socket;
	private ClientSendThread out;
	private ClientAcceptThread in;

	public Client(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Keeps a socket that is still open; else opens one (closing the old) and starts both threads.
	 * False if it cannot connect.
	 */
	public synchronized boolean start() {
		if (isConnected())
			return true;
		// Clears any half-closed socket and its threads before a new attempt.
		close();
		try {
			Socket s = new Socket();
			// Gives up after 5000 ms; the fields are set only after connecting, so a failed try
			// leaves them null.
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			out = new ClientSendThread(s);
			in = new ClientAcceptThread(s);
			in.setClient(this);
			out.start();
			in.start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			// Interrupting ends the writer's blocking take; the reader ends by itself once its
			// read fails on the closed socket.
			out.interrupt();
		}
		socket = null;
		out = null;
		in = null;
	}

	/** Called by the reading thread when its socket ends. */
	synchronized void lost(Socket s) {
		// A reader of an older socket can report its end after start has replaced that socket;
		// this check keeps it from closing the new one.
		if (s == socket)
			close();
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** The writing thread; null while closed. */
	public synchronized ClientSendThread getClientOutputThread() {
		return out;
	}

	/** The reading thread; null while closed. */
	public synchronized ClientAcceptThread getClientInputThread() {
		return in;
	}
}
