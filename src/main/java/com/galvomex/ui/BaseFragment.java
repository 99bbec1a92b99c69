/*
 * Tabs hosted by the main screen get the same screen metrics, stored user and loading pattern as
 * BaseActivity. The setup happens in onAttach instead of onCreate, because the fragment needs its
 * host activity for resources, the database and runOnUiThread. The toasts are forwarded to the
 * host, and the host drives each tab through onActivityToFragment when the tab is shown, and
 * through onBackPressed. A subclass must set view in onCreateView before using findViewById.
 */
package com.galvomex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.galvomex.bean.UserInfo;
import com.galvomex.db.DBOperation;

/**
 * Base of the tabs of the main screen, with the same helpers as BaseActivity. view is kept
 * across onCreateView calls; isNewView says whether it was just inflated.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Runnable {
	protected View view;
	protected boolean isNewView;
	protected Activity activity;
	protected UserInfo userInfo;
	protected ProgressDialog loading;
	protected int mScreenWidth;
	protected int mScreenHeight;
	/** 100 dp in pixels. */
	protected float pxFromDp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for every later call that needs a Context or the UI thread. It is set before
		// onCreateView, so tabs can use it there.
		this.activity = activity;
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		pxFromDp = 100 * metric.density;
		userInfo = DBOperation.getUserInfo(activity);
	}

	/**
	 * Looks inside the fragment's own inflated view. Calling it before onCreateView assigns view
	 * throws a NullPointerException.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public void onClick(View v) {
	}

	public void run() {
	}

	/**
	 * All four toast helpers cast the host to BaseActivity. A host of any other class makes them
	 * throw ClassCastException.
	 */
	public void showText(String text) {
		((BaseActivity) activity).showText(text);
	}

	public void showText(String text, boolean isLong) {
		((BaseActivity) activity).showText(text, isLong);
	}

	public void showText(int resId) {
		((BaseActivity) activity).showText(resId);
	}

	public void showText(int resId, boolean isLong) {
		((BaseActivity) activity).showText(resId, isLong);
	}

	/** resId is the loading text; 0 shows none. */
	protected void loadData(int resId) {
		loadData(resId == 0 ? "" : activity.getString(resId));
	}

	/** Shows the loading dialog, then runs run() on a new thread; callable from any thread. */
	protected void loadData(final String text) {
		// Posting through the host activity makes this callable from the worker thread too, for
		// example when a handler starts a reload.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loading == null)
					loading = new ProgressDialog(activity);
				loading.setMessage(text);
				// Checks the host, because a fragment's dialog belongs to the host's window.
				if (!activity.isFinishing())
					loading.show();
			}
		});
		new Thread(this).start();
	}

	/** The main screen passes on what its tab bar or intent asks of this tab. */
	public abstract void onActivityToFragment(String tabID, Bundle value);

	/** True when the tab took the back key itself. */
	protected abstract boolean onBackPressed();
}
