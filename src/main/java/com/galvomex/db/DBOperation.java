/*
 * Wraps one SQLite database behind static methods that each take a Context, so callers never hold
 * a helper. Every method gets the database through db(), which builds the helper on first use and
 * keeps it while the application context stays the same. Writes use replace, so a row whose
 * primary key exists is overwritten instead of duplicated; reads close their Cursor in finally and
 * turn an empty result into null or an empty array.
 */
package com.galvomex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvomex.bean.AccountMsg;
import com.galvomex.bean.ChatMessage;
import com.galvomex.bean.UserInfo;
import com.galvomex.unit.net.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's SQLite store: the logged-in user, the last account, ids kept by kind (such as the
 * viewed tasks, "waitlist"), chat messages and chat contacts.
 */
public class DBOperation extends SQLiteOpenHelper {
	/**
	 * Shared by all callers; guarded by the synchronized db() method.
	 */
	private static DBOperation helper;
	private Context context;

	private DBOperation(Context context) {
		// Version 1 with an empty onUpgrade: raising the number would call onUpgrade and leave the
		// tables unchanged.
		super(context, "galvomex.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Holds at most one row, always id 1, with the login reply as JSON text.
		db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, json TEXT)");
		// time is set on every save and lets getAccount pick the most recent account.
		db.execSQL("CREATE TABLE account (account TEXT PRIMARY KEY, pwd TEXT, time INTEGER)");
		// The key is the pair, so the same id under two kinds makes two rows, but repeating it
		// under one kind keeps one.
		db.execSQL("CREATE TABLE selectmsg (kind TEXT, id TEXT, PRIMARY KEY (kind, id))");
		db.execSQL("CREATE TABLE chatmsg (msgkey TEXT PRIMARY KEY, msgType INTEGER, fromId TEXT, toId TEXT,"
				+ " format INTEGER, deviceType INTEGER, content TEXT, fromWhere INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE contact (id TEXT PRIMARY KEY, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static synchronized SQLiteDatabase db(Context context) {
		// One helper for the running application.
		if (helper == null || helper.context != context.getApplicationContext())
			helper = new DBOperation(context.getApplicationContext());
		// SQLiteOpenHelper keeps the database it opened, so this call creates the tables on first
		// use and afterwards returns the same open database.
		return helper.getWritableDatabase();
	}

	/** The stored user; null before the first login. */
	public static UserInfo getUserInfo(Context context) {
		Cursor c = db(context).rawQuery("SELECT json FROM user WHERE id = 1", null);
		try {
			if (!c.moveToFirst())
				return null;
			UserInfo user = new UserInfo();
			JsonData.convertJsonToModel(user, new JSONObject(c.getString(0)));
			return user;
		} catch (Exception e) {
			return null;
		} finally {
			c.close();
		}
	}

	/** Keeps the user as the login reply gives it, with its password. */
	public static void saveUserInfo(Context context, String json) {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("json", json);
		db(context).replace("user", null, values);
	}

	public static void saveAccount(Context context, AccountMsg account) {
		ContentValues values = new ContentValues();
		values.put("account", account.getAccount());
		values.put("pwd", account.getPwd());
		values.put("time", System.currentTimeMillis());
		db(context).replace("account", null, values);
	}

	/** The account that logged in last; withPwd false leaves its password out. */
	public static AccountMsg getAccount(Context context, boolean withPwd) {
		Cursor c = db(context).rawQuery("SELECT account, pwd FROM account ORDER BY time DESC LIMIT 1", null);
		try {
			// With withPwd false the password is "" rather than null; with no saved account the
			// result is null.
			return c.moveToFirst() ? new AccountMsg(c.getString(0), withPwd ? c.getString(1) : "") : null;
		} finally {
			c.close();
		}
	}

	/** The ids stored under kind. */
	public static String[] SelectMsg(Context context, String kind) {
		Cursor c = db(context).rawQuery("SELECT id FROM selectmsg WHERE kind = ?", new String[] { kind });
		try {
			// Sized from the row count, so an unknown kind gives an empty array, never null.
			String[] ids = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				ids[i] = c.getString(0);
			return ids;
		} finally {
			c.close();
		}
	}

	public static void InsertMsg(Context context, String kind, String id) {
		ContentValues values = new ContentValues();
		values.put("kind", kind);
		values.put("id", id);
		db(context).replace("selectmsg", null, values);
	}

	public static boolean isChatMsg(Context context, String key) {
		Cursor c = db(context).rawQuery("SELECT 1 FROM chatmsg WHERE msgkey = ?", new String[] { key });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public static void saveChatMsg(Context context, int msgType, String from, String to, String key, int format,
			int deviceType, String content, int fromWhere) {
		ContentValues values = new ContentValues();
		values.put("msgkey", key);
		values.put("msgType", msgType);
		values.put("fromId", from);
		values.put("toId", to);
		values.put("format", format);
		values.put("deviceType", deviceType);
		values.put("content", content);
		values.put("fromWhere", fromWhere);
		// Local save time; getChatMsgs orders by it, not by any time carried in the frame.
		values.put("time", System.currentTimeMillis());
		db(context).replace("chatmsg", null, values);
	}

	/** The messages from or to a contact, oldest first. */
	public static ArrayList<ChatMessage> getChatMsgs(Context context, String contactId) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		// A message matches when the contact is on either side, so both received and sent ones are
		// returned.
		Cursor c = db(context).rawQuery("SELECT msgType, fromId, toId, msgkey, format, deviceType, content, fromWhere"
				+ " FROM chatmsg WHERE fromId = ? OR toId = ? ORDER BY time", new String[] { contactId, contactId });
		try {
			while (c.moveToNext())
				list.add(new ChatMessage(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
						c.getInt(5), c.getString(6), c.getInt(7)));
		} finally {
			c.close();
		}
		return list;
	}

	/** The contact's name; null for an unknown contact. */
	public static String getContactName(Context context, String id) {
		Cursor c = db(context).rawQuery("SELECT name FROM contact WHERE id = ?", new String[] { id });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void saveContact(Context context, String id, String name) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		db(context).replace("contact", null, values);
	}

	public static void deleteAllContact(Context context) {
		db(context).delete("contact", null, null);
	}
}
