/*
 * The notices tab inflates a fresh view and a fresh NoticeAdapter in each onCreateView. Each time
 * the main screen shows the tab, onActivityToFragment starts loadData. run() requests "noticelist"
 * and, if the message contains "超时", logs in with flag 0 and retries once. The handler passes the
 * parsed notices to the adapter on success, or shows the server's message on failure.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.adapter.NoticeAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;

/**
 * The notices tab: the server's notices through NoticeAdapter. Reloads whenever the tab is shown.
 */
public class CUNotice extends BaseFragment {
	private NoticeAdapter adapter;
	private DataInfo data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cunotice_layout, container, false);
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.cumain_tab_notice);
		findViewById(R.id.top_layout_back).setVisibility(View.GONE);
		adapter = new NoticeAdapter(activity);
		((ListView) findViewById(R.id.cunotice_list)).setAdapter(adapter);
		return view;
	}

	@Override
	public void run() {
		data = RequestUrl.common(activity, "noticelist", null);
		// Unlike the activities, this calls contains with no empty check, so it relies on
		// getMessage never being null.
		if (data.getMessage().contains("超时")) {
			data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
			if (data.getState() == 1)
				data = RequestUrl.common(activity, "noticelist", null);
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			// The adapter gets the parsed notices with a null second argument.
			if (msg.what == 1)
				adapter.addNeedsInfoList(JsonData.getNoticeInfos(activity, data.getData()), null);
			else
				showText(data.getMessage());
		}
	};

	@Override
	public void onActivityToFragment(String tabID, Bundle value) {
		loadData(R.string.progress_loading);
	}

	@Override
	protected boolean onBackPressed() {
		// Back is never handled here, so CUMain's default back always runs.
		return false;
	}
}
