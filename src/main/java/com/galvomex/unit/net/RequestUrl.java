/*
 * Every request is built from host, a path and a flat array of name/value pairs, with the stored
 * sid always added first. login and request send URL-encoded forms through post; upload sends
 * multipart forms that carry files. Both kinds read the whole reply as UTF-8 JSON and take state,
 * message and data from it. sid is shared static state: only a successful login changes it, and
 * every later call sends it.
 */
package com.galvomex.unit.net;

import android.content.Context;

import com.galvomex.bean.DataInfo;
import com.galvomex.db.DBOperation;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The app's calls to its server. Every call posts name/value pairs to host/head/act with the
 * session that the last login got, and returns the reply as a DataInfo. A failed connection is
 * a DataInfo of state 0 with the error as its message.
 */
public class RequestUrl {
	/** The server's address, from the server_url setting. */
	public static String host = "";
	/**
	 * A path is "/" + head + "/" + act, e.g. "/hssorder/MasterSetOrderStatus".
	 */
	public static final String headServer = "server";
	public static final String headHssOrder = "hssorder";
	private static final String headApp = "app";
	private static final String headMaster = "master";
	private static final String headUser = "user";
	/**
	 * Empty until the first successful login. It is sent as the first field of every request.
	 */
	private static String sid = "";

	/**
	 * Logs in and, on success, keeps the session and stores the user with its password.
	 */
	public static DataInfo login(Context context, String account, String pwd, int flag) {
		// flag is sent as its decimal text.
		String[] values = { "account", account, "pwd", pwd, "flag", flag + "" };
		try {
			JSONObject json = new JSONObject(post("/login", values));
			// Only state 1 stores the session and the user. Any other reply leaves sid as it was.
			if (json.optInt("state") == 1) {
				sid = json.optString("sid");
				JSONObject user = json.getJSONObject("data");
				// The password is added to the user JSON before saving, so the stored user carries
				// it.
				user.put("pwd", pwd);
				DBOperation.saveUserInfo(context, user.toString());
			}
			return toDataInfo(json);
		} catch (Exception e) {
			// Any failure, such as no connection or a reply that is not JSON, becomes state 0 with
			// the exception message after a fixed prefix.
			return new DataInfo(0, "网络请求失败：" + e.getMessage(), "");
		}
	}

	/** An act of the general head. */
	public static DataInfo common(Context context, String act, String[] values) {
		return request("/" + headApp + "/" + act, values);
	}

	/** An act of the given head; type 0 is the plain form post, the only kind the server takes. */
	public static DataInfo common(Context context, String head, String act, String[] values, int type) {
		return request("/" + head + "/" + act, values);
	}

	public static DataInfo common_master(Context context, String act, String[] values) {
		return request("/" + headMaster + "/" + act, values);
	}

	public static DataInfo common_user(Context context, String act, String[] values) {
		return request("/" + headUser + "/" + act, values);
	}

	/** Sends the real name, ID number and ID photos for authentication. */
	public static DataInfo identity(Context context, String code, String name, ArrayList<File> files) {
		return upload("/identity", new String[] { "name", name, "code", code }, files);
	}

	/** Uploads one picture; data is the stored picture's URL. */
	public static DataInfo upPhotos(Context context, File file, String[] values) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		return upload("/upload", values, files);
	}

	/** Uploads a picture of an order: its kind, whether it is the order's own, and both ids. */
	public static DataInfo upHssPicture(Context context, File file, String imgType, boolean isOrder, int orderId,
			int id) {
		// Booleans and ids are sent as text, e.g. "true" and "42". The file goes through upPhotos
		// as a single file.
		String[] values = { "act", "orderpicture", "imgType", imgType, "isOrder", isOrder + "", "orderID",
				orderId + "", "id", id + "" };
		return upPhotos(context, file, values);
	}

	private static DataInfo request(String path, String[] values) {
		try {
			return toDataInfo(new JSONObject(post(path, values)));
		} catch (Exception e) {
			return new DataInfo(0, "网络请求失败：" + e.getMessage(), "");
		}
	}

	private static DataInfo toDataInfo(JSONObject json) {
		// optInt gives 0 for a missing or non-numeric state, so such replies count as failure. A
		// missing message or data becomes "".
		return new DataInfo(json.optInt("state"), json.optString("message"), json.optString("data"));
	}

	private static String post(String path, String[] values) throws Exception {
		// Example: sid "s1" with values {"id","7","type","setdate"} gives
		// "sid=s1&id=7&type=setdate". A null value is sent as empty.
		StringBuilder body = new StringBuilder("sid=" + URLEncoder.encode(sid, "UTF-8"));
		// With an odd-length array the last name is dropped. A null array sends only sid.
		for (int i = 0; values != null && i + 1 < values.length; i += 2) {
			body.append("&").append(URLEncoder.encode(values[i], "UTF-8")).append("=")
					.append(URLEncoder.encode(values[i + 1] == null ? "" : values[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = open(path, "application/x-www-form-urlencoded; charset=UTF-8");
		// The whole body goes out in one write; read then waits for the reply.
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return read(conn);
	}

	private static DataInfo upload(String path, String[] values, ArrayList<File> files) {
		// The boundary includes the current time. Each part starts with "--" + boundary, and the
		// body ends with "--" + boundary + "--".
		String boundary = "----galvomex" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(path, "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// sid and then the values make one flat name/value list, written as text parts before
			// any file.
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("sid");
			fields.add(sid);
			for (int i = 0; values != null && i < values.length; i++)
				fields.add(values[i]);
			for (int i = 0; i + 1 < fields.size(); i += 2) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields.get(i)
						+ "\"\r\n\r\n" + (fields.get(i + 1) == null ? "" : fields.get(i + 1)) + "\r\n").getBytes("UTF-8"));
			}
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// Files are named file0, file1 and so on in list order, and each file's bytes are
				// streamed right after its header.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			return toDataInfo(new JSONObject(read(conn)));
		} catch (Exception e) {
			return new DataInfo(0, "网络请求失败：" + e.getMessage(), "");
		}
	}

	private static HttpURLConnection open(String path, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
		// The connection must open within 10 seconds and each read must finish within 20 seconds.
		// Otherwise an exception is thrown, and the callers turn it into state 0.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getInputStream throws for HTTP error statuses, so those replies also end as state 0 in
		// the callers.
		InputStream in = conn.getInputStream();
		copy(in, out);
		in.close();
		conn.disconnect();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}

	static void copy(InputStream in, java.io.OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		// Copies until read signals the end of the stream. BitmapManager also uses this method for
		// downloads.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}
}
