/*
 * The main screen shows three lazily created tab fragments in one container and switches them with
 * hide and show, so each keeps its state. After every switch, the shown tab gets
 * onActivityToFragment, which the tabs use to reload. The other buttons open the log list with a
 * typeID, or the authentication screen for a result. An intent with action "message" forwards all
 * its extras to the chat screen, whether it arrives at creation or later through onNewIntent. Back
 * is offered to the current tab first.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galvomex.service.MsgService;

/**
 * The main screen: tabs for orders, tasks and notices (each tab kept alive once shown), entries
 * for the balance log, the points log and authentication. Starts the message service and opens
 * the chat list when its intent asks for "message".
 */
public class CUMain extends BaseActivity {
	/**
	 * Index 0 is orders, 1 is tasks and 2 is notices. The same indices are used for tabs and
	 * current.
	 */
	private BaseFragment[] fragments = new BaseFragment[3];
	private TextView[] tabs = new TextView[3];
	/**
	 * A value of -1 means no tab has been shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cumain_layout);
		int[] ids = { R.id.cumain_tab_order, R.id.cumain_tab_task, R.id.cumain_tab_notice, R.id.cumain_balance,
				R.id.cumain_points, R.id.cumain_auth };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
			// Only the first three ids are tab labels; the rest are plain buttons.
			if (i < 3)
				tabs[i] = (TextView) findViewById(ids[i]);
		}
		startService(new Intent(this, MsgService.class));
		showTab(0);
		openMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openMessage(intent);
	}

	private void openMessage(Intent intent) {
		// Calling equals on the literal treats a missing extra the same as any other action.
		if ("message".equals(intent.getStringExtra("action"))) {
			Intent chat = new Intent(this, ChatLsitActivity.class);
			chat.putExtras(intent);
			startActivity(chat);
		}
	}

	/** Hides the shown tab and shows tab index, adding its fragment the first time. */
	private void showTab(int index) {
		// Tapping the tab already shown returns here, so it does not reload.
		if (index == current)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			ft.hide(fragments[current]);
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new CUOrder() : index == 1 ? new CUTask() : new CUNotice();
			ft.add(R.id.cumain_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// This runs the commit at once, so a new fragment is attached and its view and adapter
		// exist before onActivityToFragment uses them below.
		getSupportFragmentManager().executePendingTransactions();
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.green : R.color.text_normal));
		current = index;
		// The tab index is passed as a string, for example "2" for notices, and no Bundle is
		// passed.
		fragments[index].onActivityToFragment(index + "", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cumain_tab_order:
			showTab(0);
			break;
		case R.id.cumain_tab_task:
			showTab(1);
			break;
		case R.id.cumain_tab_notice:
			showTab(2);
			break;
		case R.id.cumain_balance:
		case R.id.cumain_points:
			Intent intent = new Intent(this, CUAmountLogList.class);
			// The log list gets typeID 1 for points and 0 for the balance.
			intent.putExtra("typeID", v.getId() == R.id.cumain_points ? 1 : 0);
			startActivity(intent);
			break;
		case R.id.cumain_auth:
			startActivityForResult(new Intent(this, CUAuthenticationActivity.class), 1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// current is set by the showTab(0) in onCreate, so a fragment is always there to ask.
		if (!fragments[current].onBackPressed())
			super.onBackPressed();
	}
}
