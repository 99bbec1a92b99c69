/*
 * Drives the balance and points log screen and the withdrawal screen under Robolectric, using
 * requests served by Stubs and the logged-in context from AsMaster. RefreshListView wraps its data
 * in a HeaderViewListAdapter for the refresh header and load-more footer, so the helpers unwrap it
 * to count and render data rows only. The first test covers the loaded balance, refusals on
 * withdrawal, a pull-to-refresh gesture made of raw touch events, and paging at the bottom. The
 * others cover requests that fail while Stubs is stopped and succeed on retry, and the points
 * variant chosen by typeID 1.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.RefreshListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The balance and points log, and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class CUAmountLogListTest extends AsMaster {
	/**
	 * The wrapped adapter's count leaves out the header and footer views that the outer adapter
	 * includes.
	 */
	private static ListAdapter rows(RefreshListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The text of a row's view. */
	private static String row(RefreshListView list, int position, int id) {
		// Builds a fresh view with no convertView, so any position can be read whether or not it
		// is on screen.
		return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Where the first row starts on screen: below the refresh header and its divider. */
	private static int firstRowTop(RefreshListView list) {
		// Maps the first data row's adapter position to a child index. With one header and first
		// visible position 0, this is child 1.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getTop();
	}

	@Test
	public void balanceLogPagesRefreshesAndWithdraws() throws Exception {
		// Set before the activity is built, so its views start in touch mode, as they do on a
		// phone.
		new Instrumentation().setInTouchMode(true); // a finger uses the screen
		ActivityController<CUAmountLogList> c = Robolectric.buildActivity(CUAmountLogList.class).create();
		CUAmountLogList act = c.get();
		// Locally 500 less the earnest 100, then the server's UserAmount.
		assertEquals("￥400.00", text(act, R.id.order_price));
		c.start().resume().visible();
		final RefreshListView list = (RefreshListView) act.findViewById(R.id.data_listview);
		// Once resumed, the label shows the server's 500, and the first page holds 15 rows.
		Stubs.until(() -> text(act, R.id.order_price).equals("￥500.00") && rows(list).getCount() == 15);

		// Withdrawing: a bad amount and too much are refused, 100 is taken from the balance.
		act.findViewById(R.id.order_price_get).performClick();
		// The withdrawal screen is built from this intent twice: once now, and again after the
		// withdrawal.
		Intent started = shadowOf(act).getNextStartedActivity();
		CUAmountBankGetPrice get = Robolectric.buildActivity(CUAmountBankGetPrice.class, started).setup().get();
		assertEquals("可用余额 ￥400.00", text(get, R.id.bank_get_free));
		EditText amount = (EditText) get.findViewById(R.id.bank_get_amount);
		// The letter O makes the amount unparseable, so the refusal toast appears at once.
		amount.setText("1O");
		get.findViewById(R.id.bank_get_submit).performClick();
		assertEquals("金额填写不正确", ShadowToast.getTextOfLatestToast());
		amount.setText("450");
		get.findViewById(R.id.bank_get_submit).performClick();
		// 450 is more than the 400 available; this refusal arrives asynchronously, so the test
		// waits for it.
		Stubs.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get.isFinishing());
		amount.setText("100");
		get.findViewById(R.id.bank_get_submit).performClick();
		Stubs.until(get::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(get).getResultCode());
		// The server balance goes from 500 to 400. The reopened screen shows 400 less the earnest
		// 100, which is 300.
		assertTrue(RequestUrl.common(ctx, "getuseramount", null).getData().contains("400.00"));
		// Opened again, it shows the balance the server now holds, as does the stored user.
		assertEquals(400f, DBOperation.getUserInfo(ctx).getUserAmount(), 0.001f);
		get = Robolectric.buildActivity(CUAmountBankGetPrice.class, started).setup().get();
		assertEquals("可用余额 ￥300.00", text(get, R.id.bank_get_free));

		// Pulling the list down opens the refresh header and reloads the first page, the withdrawal
		// on top; the header takes no space before the pull nor after the reload.
		assertTrue(firstRowTop(list) <= list.getDividerHeight());
		// A press at y 10, then moves down to y 300, pulls the list 290 pixels.
		for (int y : new int[] { 10, 30, 50, 300 })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		Stubs.until(() -> true);
		assertTrue(firstRowTop(list) > 100);
		// Child 0 is the refresh header, and its first child shows the release prompt once the
		// pull is far enough.
		assertEquals(act.getString(R.string.refresh_release), ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
		// The reload still shows one page of 15 rows, with the new -100.00 record first.
		Stubs.until(() -> "提现".equals(row(list, 0, R.id.amount_log_note)) && rows(list).getCount() == 15);
		assertEquals("-100.00", row(list, 0, R.id.amount_log_amount));
		// stamped now, in the app's zone
		assertTrue(Math.abs(DateUnit.toDate(row(list, 0, R.id.amount_log_time)).getTime() - System.currentTimeMillis()) < 60000);
		assertTrue(firstRowTop(list) <= list.getDividerHeight());

		// At the bottom the second page (2 of 17 records) is appended.
		list.setSelection(list.getCount() - 1);
		Stubs.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 15 rows plus the 2 on the second page make 17.
		Stubs.until(() -> rows(list).getCount() == 17);
	}

	@Test
	public void failedRequestsCanBeRepeated() throws Exception {
		// With the server gone the balance and the list fail; the placeholder offers a reload.
		Stubs.stop();
		CUAmountLogList act = Robolectric.buildActivity(CUAmountLogList.class).setup().get();
		final RefreshListView list = (RefreshListView) act.findViewById(R.id.data_listview);
		Stubs.until(() -> act.findViewById(R.id.listnotdata).isShown());
		Stubs.start();
		// Clicking the placeholder box repeats the request, which now succeeds.
		act.findViewById(R.id.listnotdatabox).performClick();
		Stubs.until(() -> list.isShown() && rows(list).getCount() == 15);

		// A further page that fails keeps the rows and is asked for again at the bottom.
		Stubs.stop();
		list.setSelection(list.getCount() - 1);
		Stubs.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A hidden progress bar in the footer means the failed page request has finished. The 15
		// rows stay, and the footer offers loading more again.
		Stubs.until(() -> act.findViewById(R.id.listview_foot_progress).getVisibility() == View.GONE);
		assertTrue(list.isShown());
		assertEquals(act.getString(R.string.load_more), text(act, R.id.listview_foot_more));
		Stubs.start();
		// A second idle event repeats the page request, adding the one remaining record.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stubs.until(() -> rows(list).getCount() == 16);
	}

	@Test
	public void pointsLogShowsIntegral() throws Exception {
		// typeID 1 switches the screen to points: a whole-number total with a points label, and
		// signed amounts without decimals.
		Intent intent = new Intent(ctx, CUAmountLogList.class).putExtra("typeID", 1);
		CUAmountLogList act = Robolectric.buildActivity(CUAmountLogList.class, intent).setup().get();
		final RefreshListView list = (RefreshListView) act.findViewById(R.id.data_listview);
		Stubs.until(() -> rows(list).getCount() == 3);
		assertEquals("120", text(act, R.id.order_price));
		assertEquals("积分", text(act, R.id.order_price_ext));
		assertEquals("+10", row(list, 0, R.id.amount_log_amount));
		// The title bar's back button shows its word over its whole width.
		ArrayList<View> words = new ArrayList<View>();
		// The first view showing the back text must be as wide as the back button's layout.
		act.getWindow().getDecorView().findViewsWithText(words, act.getString(R.string.back), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(act.findViewById(R.id.top_layout_back).getWidth(), words.get(0).getWidth());
		assertTrue(words.get(0).isShown());
	}
}
