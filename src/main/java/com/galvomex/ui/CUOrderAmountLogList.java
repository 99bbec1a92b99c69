/*
 * The money-log screen for one order has a single flow. onCreate reads the order from the intent,
 * sets up an adapter whose click callbacks do nothing, and starts loadData. run() requests
 * "orderamountlog" for the order's ID, logging in with flag 1 and retrying once if the message
 * contains "超时". The handler passes the adapter either the parsed records or an empty list on
 * failure. It then shows either the list or the placeholder, and puts the error message on the
 * placeholder only when the request failed.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.adapter.CUAmountLogAdapter;
import com.galvomex.bean.CUAmountLogInfo;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;

import java.util.ArrayList;

/**
 * The money records of one order ("model"): orderamountlog, shown through CUAmountLogAdapter;
 * none shows the placeholder with the server's message.
 */
public class CUOrderAmountLogList extends BaseActivity {
	private OrderModel orderInfo;
	private ListView listView;
	private CUAmountLogAdapter adapter;
	private DataInfo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_amountlog_layout);
		// run() reads the order ID from this, so the extra must be present.
		orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.od_amount_log);
		findViewById(R.id.top_layout_sure).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.amountlog_list);
		// Both callbacks do nothing, so the rows here have no actions.
		adapter = new CUAmountLogAdapter(this, getResources().getDimension(R.dimen.space_size80),
				new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String text) {
						return false;
					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int id, Bundle value) {
					}
				}, 0);
		listView.setAdapter(adapter);
		loadData(R.string.progress_loading);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_back)
			finish();
	}

	@Override
	public void run() {
		String[] values = { "orderID", orderInfo.getOrderID() + "" };
		data = RequestUrl.common(this, "orderamountlog", values);
		// The empty check comes first so a null or empty message skips the retry rather than
		// failing.
		if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
			if (data.getState() == 1)
				data = RequestUrl.common(this, "orderamountlog", values);
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			// A failed request is treated as no records, so the same show or hide code below
			// covers both cases.
			ArrayList<CUAmountLogInfo> list = msg.what == 0 ? new ArrayList<CUAmountLogInfo>()
					: JsonData.getAmountInfos(CUOrderAmountLogList.this, data.getData());
			adapter.addInfoList(list, true);
			listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
			findViewById(R.id.listnotdata).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			// A successful but empty reply keeps the placeholder's layout text, because only a
			// failure writes the server message into it.
			if (msg.what == 0)
				((TextView) findViewById(R.id.listnotdatatext)).setText(data.getMessage());
		}
	};
}
