package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the balance and points log, and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class CUAmountLogListTest extends AsMaster {
	private static ListAdapter rows(RefreshListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The text of a row's view. */
	private static String row(RefreshListView list, int position, int id) {
		return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void balanceLogPagesRefreshesAndWithdraws() throws Exception {
		ActivityController<CUAmountLogList> c = Robolectric.buildActivity(CUAmountLogList.class).create();
		CUAmountLogList act = c.get();
		// Locally 500 less the earnest 100, then the server's UserAmount.
		assertEquals("￥400.00", text(act, R.id.order_price));
		c.start().resume().visible();
		final RefreshListView list = (RefreshListView) act.findViewById(R.id.data_listview);
		Stubs.until(() -> text(act, R.id.order_price).equals("￥500.00") && rows(list).getCount() == 15);

		// Withdrawing: a bad amount and too much are refused, 100 is taken from the balance.
		act.findViewById(R.id.order_price_get).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		CUAmountBankGetPrice get = Robolectric.buildActivity(CUAmountBankGetPrice.class, started).setup().get();
		assertEquals("可用余额 ￥400.00", text(get, R.id.bank_get_free));
		EditText amount = (EditText) get.findViewById(R.id.bank_get_amount);
		amount.setText("1O");
		get.findViewById(R.id.bank_get_submit).performClick();
		assertEquals("金额填写不正确", ShadowToast.getTextOfLatestToast());
		amount.setText("450");
		get.findViewById(R.id.bank_get_submit).performClick();
		Stubs.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get.isFinishing());
		amount.setText("100");
		get.findViewById(R.id.bank_get_submit).performClick();
		Stubs.until(get::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(get).getResultCode());
		assertTrue(RequestUrl.common(ctx, "getuseramount", null).getData().contains("400.00"));

		// Pulling the list down reloads the first page, the withdrawal on top.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 300, 0));
		Stubs.until(() -> "提现".equals(row(list, 0, R.id.amount_log_note)) && rows(list).getCount() == 15);
		assertEquals("-100.00", row(list, 0, R.id.amount_log_amount));

		// At the bottom the second page (2 of 17 records) is appended.
		list.setSelection(list.getCount() - 1);
		Stubs.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stubs.until(() -> rows(list).getCount() == 17);
	}

	@Test
	public void pointsLogShowsIntegral() throws Exception {
		Intent intent = new Intent(ctx, CUAmountLogList.class).putExtra("typeID", 1);
		CUAmountLogList act = Robolectric.buildActivity(CUAmountLogList.class, intent).setup().get();
		final RefreshListView list = (RefreshListView) act.findViewById(R.id.data_listview);
		Stubs.until(() -> rows(list).getCount() == 3);
		assertEquals("120", text(act, R.id.order_price));
		assertEquals("积分", text(act, R.id.order_price_ext));
		assertEquals("+10", row(list, 0, R.id.amount_log_amount));
	}
}
