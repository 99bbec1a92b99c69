/*
 * Tests the detail screen of order 509. The order's JSON is fetched through Stubs, filled into an
 * OrderModel by JsonData.convertJsonToModel, and passed as "OrderSingleInfo". The test checks the
 * customer, status and price lines, and the picture pager and the screen each button starts. It
 * also checks both dial intents, the note screen, a pull-to-refresh that shows a requote made on
 * the server meanwhile, and starting service after confirming. The order is refetched after each
 * step, so assertions see the server's current state.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.bean.OrderModel;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail of a booked, paid order against the stand-in, the screens it opens, a note. */
@RunWith(RobolectricTestRunner.class)
public class CUOrderDetailActivityTest extends AsMaster {
	private JSONObject order(String orderID) throws Exception {
		// Fetches afresh on each call, so later calls see what the screen's requests changed.
		return Stubs.detail(ctx, orderID);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private Intent started(Activity act, int id, Class<?> screen) {
		// Clicks the view, asserts which screen was started, and returns the intent so the test
		// can build that screen.
		act.findViewById(id).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsOrderOpensScreensSendsNoteAndStartsService() throws Exception {
		OrderModel model = new OrderModel();
		JsonData.convertJsonToModel(model, order("509"));
		Intent intent = new Intent(ctx, CUOrderDetailActivity.class).putExtra("OrderSingleInfo", model);
		CUOrderDetailActivity act = Robolectric.buildActivity(CUOrderDetailActivity.class, intent).setup().get();
		LinearLayout prices = (LinearLayout) act.findViewById(R.id.contentbox);
		// Three price lines load before the requote below.
		Stubs.until(() -> prices.getChildCount() == 3);
		assertEquals("周女士", text(act, R.id.item_cname));
		assertEquals("用户已付款到平台，需为用户服务", text(act, R.id.setp_msg));
		ViewGroup pager = (ViewGroup) act.findViewById(R.id.img_layout);
		Stubs.until(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).performClick();
		// Tapping the picture passes its URL, prefixed with RequestUrl.host, in "urlArray".
		assertEquals(RequestUrl.host + "/files/p2.png", shadowOf(act).getNextStartedActivity().getStringArrayExtra("urlArray")[0]);

		started(act, R.id.updatePrice, CUOrderUpPriceActivity.class);
		started(act, R.id.agreementFail, CUOrderAgreActivity.class);
		Intent log = started(act, R.id.order_pricebox, CUOrderAmountLogList.class);
		Activity logList = Robolectric.buildActivity(CUOrderAmountLogList.class, log).setup().get();
		// Order 509 has no log records, so the placeholder text shows.
		Stubs.until(() -> text(logList, R.id.listnotdatatext).equals("没有找到相关记录"));
		// Order 517's log lists its balance record, not its points.
		Activity done = Robolectric.buildActivity(CUOrderAmountLogList.class, log.putExtra("model", Stubs.order(ctx, "517"))).setup().get();
		ListView records = (ListView) done.findViewById(R.id.amountlog_list);
		Stubs.until(() -> records.getCount() > 0);
		assertEquals(1, records.getCount());
		act.findViewById(R.id.cell_ctel).performClick();
		Intent dial = shadowOf(act).getNextStartedActivity();
		// Action and data are joined, so one assertion checks both; the customer's number is
		// dialled.
		assertEquals(Intent.ACTION_DIAL + " tel:18667001234", dial.getAction() + " " + dial.getDataString());
		// The administrator phone row is shown for this order, and its number is dialled next.
		assertEquals(View.VISIBLE, act.findViewById(R.id.LinearAdminTel).getVisibility());
		act.findViewById(R.id.cell_admintel).performClick();
		dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13700137000", dial.getAction() + " " + dial.getDataString());

		// A note: empty is refused, a text reaches the order; pulling down shows it.
		Intent note = started(act, R.id.questAdd, CUOrderSubmitActivity.class);
		CUOrderSubmitActivity sub = Robolectric.buildActivity(CUOrderSubmitActivity.class, note).setup().get();
		sub.findViewById(R.id.submit_btn).performClick();
		// An empty note is refused with the od_content_empty string.
		assertEquals(sub.getString(R.string.od_content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) sub.findViewById(R.id.submit_content)).setText("请带梯子");
		sub.findViewById(R.id.submit_btn).performClick();
		Stubs.until(sub::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
		// The submitted note is stored on the order as bizMemo.
		assertEquals("请带梯子", order("509").getString("bizMemo"));
		// The extra item is requoted meanwhile (materials dropped): pulling down shows both.
		RequestUrl.common(ctx, RequestUrl.headHssOrder, "MasterSetOrderStatus",
				new String[] { "id", "509", "type", "updatepricedetail", "other", "开孔", "amount", "60" }, 0);
		View pull = act.findViewById(R.id.refresh_view);
		// The press, move and release span 290 pixels downward, 20 ms in all.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
		// After the refresh, the memo starts with the note and a newline, and there are two price
		// lines.
		Stubs.until(() -> text(act, R.id.item_memo).startsWith("请带梯子\n") && prices.getChildCount() == 2);
		// The second price line shows the new amount, the item, the original 40.00 and a pending
		// state.
		assertEquals("60.00  开孔 原价40.00  待确认", ((TextView) ((LinearLayout) prices.getChildAt(1)).getChildAt(1)).getText().toString());
		assertEquals("￥110.00", text(act, R.id.order_all_price));

		// 开始服务 after confirming: the server moves the order to 5, the screen to 服务验收.
		assertEquals("开始服务", text(act, R.id.order_btn));
		// The click opens a confirm dialog, and only its OK button sends the request.
		act.findViewById(R.id.order_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
		Stubs.until(() -> act.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
		// On the server, the order's status is now 5.
		assertEquals(5, order("509").getInt("status"));
		Stubs.until(() -> text(act, R.id.order_btn).equals("服务验收"));

		// Opened without an order, the screen just closes.
		assertTrue(Robolectric.buildActivity(CUOrderDetailActivity.class).setup().get().isFinishing());
	}
}
