package com.galvomex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvomex.bean.OrderModel;
import com.galvomex.ui.R;
import com.galvomex.unit.net.JsonData;
import com.galvomex.widget.MyDialogAlert;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The status rules of an order row: its label and which button it offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderAdapterTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final OrderAdapter adapter = new OrderAdapter(act, 100, null, null, 480, null, null, false);

	/** The row of an order: status, promise date, quoted total, paid amount, rating. */
	private View row(int status, String promise, float biz, float paid, int eval) throws Exception {
		OrderModel m = new OrderModel();
		JsonData.convertJsonToModel(m, new JSONObject().put("id", 1).put("orderID", 1).put("status", status)
				.put("promiseDate", promise).put("bizPrice", biz).put("instalPrice", paid).put("productCodes", 50)
				.put("commentEval", eval).put("clientInfo", "0"));
		ArrayList<OrderModel> list = new ArrayList<OrderModel>();
		list.add(m);
		adapter.addInfoList(list, true);
		return adapter.getView(0, null, new FrameLayout(act));
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void statusDecidesLabelAndButtons() throws Exception {
		int red = act.getResources().getColor(R.color.red_make);
		// Booked, quoted above the door fee and paid: 开始服务 is active.
		View v = row(4, "2026-12-11 14:00:00", 180, 180, 0);
		assertEquals("开始服务", text(v, R.id.order_btnB).getText().toString());
		assertEquals(red, text(v, R.id.order_btnB).getCurrentTextColor());
		assertTrue(text(v, R.id.order_btnB).hasOnClickListeners());
		assertEquals("项目报价", text(v, R.id.order_btnC).getText().toString());
		// Not paid: the label says 待支付 and the button does nothing.
		v = row(4, "2026-12-11 14:00:00", 180, 50, 0);
		assertEquals("待支付", text(v, R.id.order_btnA).getText().toString());
		assertTrue(!text(v, R.id.order_btnB).hasOnClickListeners());
		// Not booked: 预约客户 in red.
		v = row(4, "", 50, 50, 0);
		assertEquals("预约客户", text(v, R.id.order_btnC).getText().toString());
		assertEquals(red, text(v, R.id.order_btnC).getCurrentTextColor());
		// Done: the rating as stars.
		v = row(8, "2026-12-04 14:00:00", 50, 50, 4);
		assertEquals("交易成功", text(v, R.id.order_btnA).getText().toString());
		assertEquals("评价★★★★", text(v, R.id.order_btnB).getText().toString());
		// 服务验收 of an unpaid order only alerts.
		v = row(5, "2026-12-09 14:00:00", 150, 50, 0);
		text(v, R.id.order_btnB).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogAlert);
	}
}
