package com.galvomex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvomex.bean.OrderModel;
import com.galvomex.ui.CULoginActivity;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/** Test helper: runs stubs/server.py with fresh seed state, logs the seed master in, waits. */
public final class Stubs {
	private static Process process;

	public static void start() throws Exception {
		stop();
		process = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line;
		while ((line = out.readLine()) != null && !line.contains("stubs ready")) {
		}
		if (line == null)
			throw new IllegalStateException("stubs/server.py did not start (ports in use?)");
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	public static void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** Logs in as the seed master the way the login screen does. */
	public static void loginMaster(Context context) {
		if (RequestUrl.login(context, "master01", "123456", 0).getState() != 1)
			throw new AssertionError("login failed");
		CULoginActivity.saveLogin(context, "master01", "123456");
	}

	/** The server's order by its orderID (orderdetail). */
	public static JSONObject detail(Context context, String orderID) throws Exception {
		String[] values = { "id", orderID };
		return new JSONObject(RequestUrl.common(context, RequestUrl.headServer, "orderdetail", values, 0).getData());
	}

	/** The same order as the app's model. */
	public static OrderModel order(Context context, String orderID) throws Exception {
		OrderModel model = new OrderModel();
		JsonData.convertJsonToModel(model, detail(context, orderID));
		return model;
	}

	/** Runs the main looper until the condition holds (background work posts to it). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}
}
