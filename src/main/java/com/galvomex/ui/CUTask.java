/*
 * The tasks tab runs three kinds of request, list, quote and detail, through one path. send
 * records the kind and parameters in fields and starts loadData. run() builds the request from
 * those fields through request(), logging in once with flag 0 and retrying if the message contains
 * "超时". The handler branches on the same recorded kind. A quote always reloads the list
 * afterwards. A detail opens CUOrderDetailActivity with the parsed order. Because the kind and
 * parameters are single fields, each send replaces the last, so only one request's state is held
 * at a time.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.adapter.TaskAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.db.DBOperation;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogEdit;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The tasks tab: orders open for quoting, through TaskAdapter. Quotes a price (type 1) and opens
 * a task's order (type 5), storing the task as seen. Reloads whenever the tab is shown.
 */
public class CUTask extends BaseFragment {
	/**
	 * These values are stored in currType; they are request kinds, not server states.
	 */
	private static final int LIST = 1;
	private static final int QUOTE = 2;
	private static final int DETAIL = 3;
	private int currType;
	private String[] values;
	private DataInfo data;
	private TaskAdapter adapter;
	private View listnotdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cutask_layout, container, false);
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.cumain_tab_task);
		findViewById(R.id.top_layout_back).setVisibility(View.GONE);
		listnotdata = findViewById(R.id.listnotdata);
		adapter = new TaskAdapter(activity, pxFromDp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				if (!StringUnit.isEmpty(text))
					showText(text);
				return true;
			}
		}, new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int id, Bundle value) {
				// The row gives its order ID and an action type in the Bundle. This ID is used for
				// the quote and for the seen marker.
				final String taskId = value.getInt("orderID") + "";
				if (value.getInt("type") == 1) {
					new MyDialogEdit(activity, getString(R.string.task_quote), getString(R.string.task_quote_hint),
							new OnMyClickListener() {
								@Override
								public Boolean onMyClick(String text) {
									if (!StringUnit.isFloatNum(text)) {
										showText(R.string.task_price_wrong);
										return false;
									}
									// The price is sent trimmed, exactly as typed, after the float
									// check.
									send(QUOTE, new String[] { "id", taskId, "price", text.trim() });
									return true;
								}
							}, "", 1).show();
				} else if (value.getInt("type") == 5) {
					// 已查看，不再显示红点
					DBOperation.InsertMsg(activity, "waitlist", taskId);
					// The detail request reads the order ID from the adapter item at the clicked
					// position, not from the Bundle.
					send(DETAIL, new String[] { "id", adapter.getItem(id).getOrderID() + "" });
				}
			}
		});
		((ListView) findViewById(R.id.cutask_list)).setAdapter(adapter);
		return view;
	}

	private void send(int type, String[] values) {
		currType = type;
		this.values = values;
		loadData(type == QUOTE ? R.string.progress_submiting : R.string.progress_loading);
	}

	/**
	 * The detail request goes to the head server with the extra 0 argument. List and quote use the
	 * short common form, chosen by currType.
	 */
	private DataInfo request() {
		if (currType == DETAIL)
			return RequestUrl.common(activity, RequestUrl.headServer, "orderdetail", values, 0);
		return RequestUrl.common(activity, currType == LIST ? "tasklist" : "quoteprice", values);
	}

	@Override
	public void run() {
		data = request();
		// This relies on getMessage never being null, since there is no empty check before
		// contains.
		if (data.getMessage().contains("超时")) {
			data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
			if (data.getState() == 1)
				data = request();
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			// The branch uses the stored kind, because msg.what only carries success or failure.
			if (currType == LIST) {
				ArrayList<OrderInfo> list = msg.what == 1 ? JsonData.getOrderInfos(activity, data.getData())
						: new ArrayList<OrderInfo>();
				adapter.addInfoList(list, true);
				listnotdata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (currType == QUOTE) {
				showText(data.getMessage());
				// The reply is shown whatever the state, and the list then reloads so a quoted
				// task updates.
				onActivityToFragment(null, null);
			} else if (msg.what == 0) {
				showText(data.getMessage());
			} else {
				// If parsing fails, this empty order is still sent to the detail screen.
				OrderModel order = new OrderModel();
				try {
					JsonData.convertJsonToModel(order, new JSONObject(data.getData()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(activity, CUOrderDetailActivity.class);
				intent.putExtra("OrderSingleInfo", order);
				startActivity(intent);
			}
		}
	};

	/** Shown again: reloads the list, so seen and quoted tasks update. */
	@Override
	public void onActivityToFragment(String tabID, Bundle value) {
		// The list request asks for the first page with a page size of 100.
		send(LIST, new String[] { "pageIndex", "1", "pageSize", "100" });
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
