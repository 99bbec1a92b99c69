/*
 * Holds process-wide state in static fields that screens and the message service read and write
 * directly, and owns the single chat Client. onCreate sets RequestUrl.host from resources; it runs
 * before any screen, so every request goes to the configured server.
 */
package com.galvomex.unit;

import android.app.Application;
import android.os.Build;

import com.galvomex.socket.Client;
import com.galvomex.ui.R;
import com.galvomex.unit.net.RequestUrl;

/**
 * The application: login state and the message service's socket state, shared by all screens.
 */
public class MyApplication extends Application {
	public static boolean outLog = false;
	/** Logged in: account, pwd and userId hold the user. */
	public static boolean LOGINTYPE = false;
	public static String account;
	public static String pwd;
	public static String userId;
	/**
	 * API level 19 or later.
	 */
	public static boolean isMaxKitKat = Build.VERSION.SDK_INT >= 19;

	/** The message service may run, and may open its socket. */
	public static boolean messageServerOpen = true;
	public static boolean OpenServices = true;
	public static boolean serverRun = false;
	public static boolean serverRuning = false;
	public static boolean isSucSocketLogin = false;
	public static boolean isSucSocketSend = false;
	public static boolean ISSOCKETOpen = false;
	/** Last heartbeat sent. */
	public static long time = 0;
	public static int NotificationID = 0;
	/** A chat screen is open and takes the messages of its contact. */
	public static boolean ISSEE = false;

	private Client client;
	private boolean clientStart = false;

	@Override
	public void onCreate() {
		super.onCreate();
		RequestUrl.host = getString(R.string.server_url);
	}

	/**
	 * The client is created lazily from the chat host and port resources. synchronized so that two
	 * callers at once still get the same client.
	 */
	public synchronized Client getClient() {
		if (client == null)
			client = new Client(getString(R.string.chat_host), getResources().getInteger(R.integer.chat_port));
		return client;
	}

	public void setClientStart(boolean start) {
		clientStart = start;
	}

	/** Closes the socket; the same client can start again. */
	public void DestroyServer() {
		// Clears the start flag before closing the socket.
		clientStart = false;
		if (client != null)
			client.close();
	}
}
