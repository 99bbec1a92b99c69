/*
 * The note screen reads the order from the intent and uses titleId for both the title and the
 * hint. The submit click refuses empty text, then starts loadData. run() posts
 * "MasterSetOrderStatus" on headHssOrder with the order ids, type and text, using the same
 * one-time re-login on timeout. The handler shows the error on failure. On success it toasts and
 * closes with RESULT_OK.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.RequestUrl;

/**
 * 补充说明: a note the master adds to the order ("OrderSingleInfo"), sent to the server. The
 * objection screen is the same with another title and type.
 */
public class CUOrderSubmitActivity extends BaseActivity {
	/**
	 * These are protected and set in field initializers, so a subclass constructor can replace
	 * them before onCreate reads them.
	 */
	protected int titleId = R.string.od_supplement;
	protected String type = "supplement";
	private OrderModel orderInfo;
	private EditText content;
	private String text;
	private DataInfo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_submit_layout);
		// run() uses this object for both ids, so a missing extra fails only at submit.
		orderInfo = (OrderModel) getIntent().getSerializableExtra("OrderSingleInfo");
		((TextView) findViewById(R.id.top_layout_title)).setText(titleId);
		findViewById(R.id.top_layout_sure).setVisibility(View.GONE);
		content = (EditText) findViewById(R.id.submit_content);
		content.setHint(titleId);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.submit_btn:
			text = content.getText().toString().trim();
			// Trimming first means text of only spaces counts as empty and is refused.
			if (StringUnit.isEmpty(text))
				showText(R.string.od_content_empty);
			else
				loadData(R.string.progress_submiting);
			break;
		}
	}

	@Override
	public void run() {
		// The order's getOrderID goes in as "id" and its getId as "aid".
		String[] values = { "id", orderInfo.getOrderID() + "", "aid", orderInfo.getId() + "", "type", type,
				"content", text };
		data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
		// A message containing "超时" means the session expired: log in again and retry once.
		if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
			if (data.getState() == 1)
				data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(data.getMessage());
			} else {
				showText(R.string.submit_success);
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
