/*
 * Shows an order's customer name, address and current promise date, and sends a newly picked time
 * to the server. The picked text stays in timeTxt until submit copies it into time. run builds the
 * request from orderInfo and time, stores the reply in data and passes its state to handler.
 * handler then closes with RESULT_OK on state 1 or shows the reply's message.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogDateTime;

/**
 * Books the visit of an order ("model"): the time is picked with MyDialogDateTime and sent as its
 * promise date; success returns RESULT_OK.
 */
public class SetDateActivity extends BaseActivity {
	/**
	 * Taken from the "model" extra. It must be present, because onCreate reads its fields straight
	 * away.
	 */
	private OrderModel orderInfo;
	private TextView timeTxt;
	/**
	 * Copied from timeTxt on submit, so the request sends exactly the text that was checked as
	 * non-blank.
	 */
	private String time;
	/**
	 * Reply of the last request. run writes it and handler reads its message when the request
	 * fails.
	 */
	private DataInfo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_date_layout);
		orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.set_date_title);
		((TextView) findViewById(R.id.top_layout_sure)).setText(R.string.set_date_submit);
		((TextView) findViewById(R.id.set_date_name)).setText(orderInfo.getcName());
		((TextView) findViewById(R.id.set_date_address)).setText(orderInfo.getcAddress());
		timeTxt = (TextView) findViewById(R.id.set_date_time);
		timeTxt.setText(orderInfo.getPromiseDate());
		timeTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.set_date_time:
			// The dialog starts from the time currently shown and writes its "datatime" result
			// back into timeTxt. Cancel leaves the text unchanged.
			new MyDialogDateTime(this, timeTxt.getText().toString(), new OnMyMultiClickListener() {
				@Override
				public void onMySureClick(Bundle bundle) {
					timeTxt.setText(bundle.getString("datatime"));
				}

				@Override
				public void onMyCancelClick() {
				}
			}).show();
			break;
		case R.id.top_layout_sure:
			time = timeTxt.getText().toString();
			// A blank time stops here with a hint and sends no request.
			if (StringUnit.isEmpty(time)) {
				showText(R.string.set_date_hint);
				return;
			}
			loadData(R.string.progress_submiting);
			break;
		}
	}

	@Override
	public void run() {
		// Name and value pairs: the order id, this record's id, the action "setdate" and the
		// chosen time.
		String[] values = { "id", orderInfo.getOrderID() + "", "aid", orderInfo.getId() + "", "type", "setdate",
				"promiseDate", time };
		data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
		// When a state-0 reply's message holds the checked text, run logs in again with the stored
		// account and retries the same request once. If that login fails, the login's reply
		// becomes the result.
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
			// 登录失败，重新登录
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (data.getState() == 1)
				data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
		}
		// The state becomes the message code, so handler treats 1 as success and any other value
		// as failure.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 1) {
				showText(R.string.set_success);
				setResult(RESULT_OK);
				finish();
			} else {
				showText(data.getMessage());
			}
		}
	};
}
