/*
 * Login starts by pre-filling the account field with the last stored account. The button starts
 * loadData, and run() calls RequestUrl.login with flag 0. On state 1, the handler records the
 * login through saveLogin, opens CUMain and finishes. Any other state shows the server's message
 * and leaves the screen open for another try. saveLogin is static so other code can record a login
 * the same way.
 */
package com.galvomex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvomex.bean.AccountMsg;
import com.galvomex.bean.DataInfo;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.net.RequestUrl;

/**
 * The launcher: logs the master in with account and password, then opens the main screen. A
 * refused login shows the server's message and stays.
 */
public class CULoginActivity extends BaseActivity {
	private EditText accountTxt;
	private EditText pwdTxt;
	private String account;
	private String pwd;
	private DataInfo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.culogin_layout);
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.login_title);
		findViewById(R.id.top_layout_back).setVisibility(View.GONE);
		accountTxt = (EditText) findViewById(R.id.login_account);
		pwdTxt = (EditText) findViewById(R.id.login_pwd);
		AccountMsg last = DBOperation.getAccount(this, false);
		if (last != null)
			accountTxt.setText(last.getAccount());
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			account = accountTxt.getText().toString().trim();
			// The account is trimmed but the password is kept exactly as typed, since spaces may
			// belong to it.
			pwd = pwdTxt.getText().toString();
			loadData(R.string.login_loading);
		}
	}

	@Override
	public void run() {
		data = RequestUrl.login(this, account, pwd, 0);
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 1) {
				saveLogin(CULoginActivity.this, account, pwd);
				startActivity(new Intent(CULoginActivity.this, CUMain.class));
				// Finishing here means back from the main screen leaves the app instead of
				// returning to this login form.
				finish();
			} else {
				showText(data.getMessage());
			}
		}
	};

	/** After RequestUrl.login stored the user: keeps the account and sets the login statics. */
	public static void saveLogin(Context context, String account, String pwd) {
		// The account is stored first. userId is then read back from the user record that the
		// login stored, so this must only run after a successful login, or getUserInfo may have no
		// user to return.
		DBOperation.saveAccount(context, new AccountMsg(account, pwd));
		MyApplication.LOGINTYPE = true;
		MyApplication.account = account;
		MyApplication.pwd = pwd;
		MyApplication.userId = DBOperation.getUserInfo(context).getUserId();
	}
}
