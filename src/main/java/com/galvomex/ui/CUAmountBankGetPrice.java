/*
 * The withdrawal screen computes the free balance from the amounts cached at login and shows it
 * once in onCreate. The submit click checks that the entry is a number and then starts loadData.
 * run() posts the "withdraw" request, logging in once and retrying if the session timed out. On
 * success it logs in again so the stored amounts are current. The handler shows the server's
 * message and, on success, closes with RESULT_OK.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvomex.bean.DataInfo;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.RequestUrl;

/**
 * 提现: shows the balance that can be withdrawn (less the earnest) and sends the amount entered.
 */
public class CUAmountBankGetPrice extends BaseActivity {
	private EditText amountTxt;
	private String amount;
	private DataInfo dataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bankget_layout);
		((TextView) findViewById(R.id.top_layout_title)).setText("提现");
		findViewById(R.id.top_layout_sure).setVisibility(View.GONE);
		// For example, a balance of 500 with hasEarnest 1 and an earnest of 200 leaves 300. An
		// earnest above the balance would go negative, so Math.max shows 0 instead.
		float free = userAmount.getUserAmount();
		if (userAmount.getHasEarnest() == 1)
			free -= userAmount.getEarnestMoney();
		((TextView) findViewById(R.id.bank_get_free)).setText("可用余额 ￥" + FloatUnit.toString(Math.max(free, 0)));
		amountTxt = (EditText) findViewById(R.id.bank_get_amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.bank_get_submit:
			amount = amountTxt.getText().toString().trim();
			// Only a string StringUnit.isFloatNum accepts reaches the server; anything else just
			// shows a toast and sends nothing.
			if (!StringUnit.isFloatNum(amount))
				showText("金额填写不正确");
			else
				loadData(R.string.progress_submiting);
			break;
		}
	}

	@Override
	public void run() {
		// Request parameters are passed as alternating name, value entries.
		String[] values = { "amount", amount };
		dataInfo = RequestUrl.common(this, "withdraw", values);
		// A retry happens only for a failed state whose message contains "超时". It uses the stored
		// account and password, and the retry is made once.
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1)
				dataInfo = RequestUrl.common(this, "withdraw", values);
		}
		if (dataInfo.getState() == 1)// the login stores the user with the balance now held
			RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
		// The state, 1 or 0, travels as msg.what so the UI thread can branch on it.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			showText(dataInfo.getMessage());
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
