/*
 * Tests the tasks and notices tabs of CUMain, logged in as the master, with requests served by
 * Stubs. open() clicks a tab, stores its ListView in the shared list field, and waits for the
 * adapter count; the other helpers read from that field, so open() must run first. row() has
 * Robolectric lay out the children before reading one, so indexes are child positions, matching
 * adapter positions while every row fits on screen. dots() gives one character per row for the red
 * dot. The tasks test covers whole-id matching of seen ids, quoting through a dialog, a refused
 * repeat quote, and the dot clearing after a task is opened.
 */
package com.galvomex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.Stubs;
import com.galvomex.bean.OrderModel;
import com.galvomex.db.DBOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tasks and notices tabs of the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CUMainTabsTest {
	private CUMain main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		Stubs.loginMaster(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		Stubs.stop();
	}

	private ListView open(int tab, int listId, int count) throws Exception {
		main.findViewById(tab).performClick();
		list = (ListView) main.findViewById(listId);
		Stubs.until(() -> list.getAdapter().getCount() == count);
		return list;
	}

	private View row(int i, int id) {
		// Without laying out the items, getChildAt would return no rows for a list that was never
		// drawn.
		shadowOf(list).populateItems();
		return list.getChildAt(i).findViewById(id);
	}

	private String text(int i, int id) {
		return ((TextView) row(i, id)).getText().toString();
	}

	/** "1" for each row showing the red dot. */
	private String dots() {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += row(i, R.id.border_item_news).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}

	@Test
	public void tasksTab() throws Exception {
		// a seen id "102" must not hide the dots of 1020 and 1021 (whole ids only)
		DBOperation.InsertMsg(RuntimeEnvironment.getApplication(), "waitlist", "102");
		main = Robolectric.buildActivity(CUMain.class).setup().get();
		open(R.id.cumain_tab_task, R.id.cutask_list, 4);// 1023 closed, 1022 quoted, 1021, 1020 open
		assertEquals("报价已结束", text(0, R.id.operation));
		assertEquals("我已报价", text(1, R.id.operation));
		assertEquals("0011", dots());
		// An open task's row reused for the ended one: its button opens no quoting.
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(3, null, list), list);
		Dialog before = ShadowDialog.getLatestDialog();
		reused.findViewById(R.id.operation).performClick();
		// The latest dialog is unchanged, so the click opened nothing.
		assertSame(before, ShadowDialog.getLatestDialog());

		row(2, R.id.operation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText price = (EditText) dialog.findViewById(R.id.dialog_edit_content);
		price.setText("abc");
		dialog.findViewById(R.id.dialog_edit_ok).performClick();
		// A non-numeric price is refused with a toast, and the dialog stays open.
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		price.setText("150");
		dialog.findViewById(R.id.dialog_edit_ok).performClick();
		// A valid price is sent; the row switches to already quoted and its quote count becomes 1.
		Stubs.until(() -> "我已报价".equals(text(2, R.id.operation)));
		assertEquals("报价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1人报价", text(2, R.id.bjCount));

		row(1, R.id.operation).performClick();
		// Quoting a task again is refused at once with a toast.
		assertEquals("此订单您已报价，不能重复报价！", ShadowToast.getTextOfLatestToast());

		row(3, R.id.order_box).performClick();
		Stubs.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CUOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The serialized OrderModel in "OrderSingleInfo" carries the opened order's id.
		assertEquals(520, ((OrderModel) detail.getSerializableExtra("OrderSingleInfo")).getOrderID());
		// shown again: the opened task's dot is gone
		main.findViewById(R.id.cumain_tab_order).performClick();
		main.findViewById(R.id.cumain_tab_task).performClick();
		// After one open task is quoted and the other opened, no row shows a dot.
		Stubs.until(() -> "0000".equals(dots()));
	}

	@Test
	public void noticesTab() throws Exception {
		main = Robolectric.buildActivity(CUMain.class).setup().get();
		open(R.id.cumain_tab_notice, R.id.cunotice_list, 3);
		assertEquals("关于元旦期间服务安排的通知", text(0, R.id.notice_list_title));
		assertEquals("2026-12-05 10:00", text(2, R.id.notice_list_time));
		// Row 0 and row 2 show different read-state icons.
		assertEquals(R.drawable.message_open, icon(0));
		assertEquals(R.drawable.message_close, icon(2));
	}

	private int icon(int i) {
		// Gives the resource id the drawable was created from, so icons can be compared by id.
		return shadowOf(((ImageView) row(i, R.id.notice_list_img)).getDrawable()).getCreatedFromResId();
	}
}
