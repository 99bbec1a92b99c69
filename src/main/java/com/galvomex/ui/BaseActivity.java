/*
 * Every screen inherits this setup: onCreate reads the screen size and the stored user once and
 * registers the screen with ManagerActivity, and onDestroy removes it again. Background work
 * follows one pattern. A subclass calls loadData, which shows the shared loading dialog and starts
 * a new Thread on this object. That thread runs the subclass's run(), which does the blocking
 * request and posts its state to the subclass's own Handler. The Handler then dismisses the
 * dialog. The toast helpers all end in the two-argument showText(String, boolean).
 */
package com.galvomex.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.galvomex.bean.UserInfo;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.ManagerActivity;

/**
 * Base of the app's screens: the stored user, the screen size, toasts, and loadData, which shows
 * the loading dialog and runs run() on a worker thread; the screen's handler closes the dialog.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, Runnable {
	/**
	 * Read from the database in onCreate, so a subclass can use it from its own onCreate onward.
	 */
	protected UserInfo userInfo;
	/** The user's balance, points and earnest, as the last login gave them. */
	protected UserInfo userAmount;
	/**
	 * Created lazily by the first loadData and reused by later ones, so it may still be null when
	 * a handler runs.
	 */
	protected ProgressDialog loading;
	protected int mScreenWidth;
	protected int mScreenHeight;
	/** 100 dp in pixels. */
	protected float pxFromDp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		// For example, density 2.0 gives 200 px, and density 1.5 gives 150 px.
		pxFromDp = 100 * metric.density;
		userInfo = DBOperation.getUserInfo(this);
		// Both fields refer to the one object read from the database, so a subclass reading either
		// sees the same values.
		userAmount = userInfo;
		ManagerActivity.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the window it was
		// shown in.
		ManagerActivity.getAppManager().removeActivity(this);
		if (loading != null)
			loading.dismiss();
		super.onDestroy();
	}

	public void onClick(View v) {
	}

	public void run() {
	}

	public void showText(String text) {
		showText(text, false);
	}

	/** isLong shows the text for longer. */
	public void showText(String text, boolean isLong) {
		Toast.makeText(this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void showText(int resId) {
		showText(getString(resId), false);
	}

	public void showText(int resId, boolean isLong) {
		showText(getString(resId), isLong);
	}

	/** resId is the loading text; 0 shows none. */
	protected void loadData(int resId) {
		loadData(resId == 0 ? "" : getString(resId));
	}

	/**
	 * Shows the loading dialog, then runs run() on a new thread. Callable from any thread: the
	 * dialog is posted to the UI thread before the work starts, so the work's reply finds it.
	 */
	protected void loadData(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loading == null)
					loading = new ProgressDialog(BaseActivity.this);
				loading.setMessage(text);
				// The dialog is still created and given its text; only the show is skipped once
				// the screen is closing.
				if (!isFinishing())
					loading.show();
			}
		});
		// Each call starts its own thread, so two calls in a row run run() twice, side by side,
		// over the same fields.
		new Thread(this).start();
	}
}
