/*
 * One contact's chat screen shows the stored messages and appends live ones. onCreate sets the
 * static account from the intent so MsgService can tell which contact is open. Between onResume
 * and onPause, ISSEE is true and a receiver for "com.hammer.message" appends each broadcast
 * message. onResume clears the list and reloads it from the database, so returning to the screen
 * shows no duplicates.
 */
package com.galvomex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.bean.ChatMessage;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.MyApplication;

/**
 * The messages of one contact ("account", "name"): those stored, and those MsgService broadcasts
 * while the screen is open.
 */
public class ChatLsitActivity extends BaseActivity {
	/** The contact shown; MsgService broadcasts its messages instead of notifying them. */
	public static String account = "";
	/**
	 * Every line gets this name as a prefix, including broadcast messages.
	 */
	private String name;
	private ArrayAdapter<String> adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			add((ChatMessage) intent.getSerializableExtra("message"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		// This overwrites the static contact for as long as this screen is the last one opened.
		account = getIntent().getStringExtra("account");
		name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.top_layout_title)).setText(name);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.ISSEE = true;
		// The receiver is registered in onResume and unregistered in onPause, so it only runs
		// while the screen is visible.
		registerReceiver(receiver, new IntentFilter("com.hammer.message"));
		// The list is cleared first because every resume reloads the full stored history.
		adapter.clear();
		for (ChatMessage cm : DBOperation.getChatMsgs(this, account))
			add(cm);
	}

	@Override
	protected void onPause() {
		MyApplication.ISSEE = false;
		unregisterReceiver(receiver);
		super.onPause();
	}

	private void add(ChatMessage cm) {
		adapter.add(name + ": " + cm.getContent());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_back)
			finish();
	}
}
