/*
 * Drives the order-quoting screen end to end against the stub server, including the real material
 * picker CUClassSelect, and checks the shown and stored totals. The helper open builds the screen
 * for a seeded order and waits for its content. addMaterial goes through the picker's list and
 * count dialog, then hands the picker's result back by hand. text flattens a view tree into "a|b|"
 * form so that whole rows can be compared in one assertion. The single test chains adding,
 * deleting, refusing and storing a quote, then reopens the same order, so each step depends on the
 * state the step before it left on the server.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quoting an order through CUOrderUpPriceActivity and the real CUClassSelect. */
@RunWith(RobolectricTestRunner.class)
public class CUOrderUpPriceActivityTest extends AsMaster {
	private CUOrderUpPriceActivity open(String id) throws Exception {
		// The order is fetched from the stub server through Stubs.order and passed whole as the
		// "OrderSingleInfo" extra.
		Intent intent = new Intent(ctx, CUOrderUpPriceActivity.class).putExtra("OrderSingleInfo", Stubs.order(ctx, id));
		final CUOrderUpPriceActivity act = Robolectric.buildActivity(CUOrderUpPriceActivity.class, intent).setup().get();
		// The content rows fill in after setup, so this waits until contentbox has at least one
		// child before any assertion reads it.
		Stubs.until(() -> ((ViewGroup) act.findViewById(R.id.contentbox)).getChildCount() > 0);
		return act;
	}

	/** All texts under v, joined. */
	private static String text(View v) {
		// Buttons and EditTexts are TextView subclasses, so their text is collected too; each text
		// ends with "|".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		// Views that are neither TextViews nor ViewGroups add nothing, and an empty group gives
		// "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Picks row of the real CUClassSelect with count (after a refused "0" when refuse) and hands its result back. */
	private void addMaterial(CUOrderUpPriceActivity act, int row, String count, boolean refuse) throws Exception {
		act.findViewById(R.id.addMaterial).performClick();
		// This takes the intent the click started, so the picker is built with exactly the extras
		// the screen sent.
		Intent started = shadowOf(act).getNextStartedActivity();
		CUClassSelect select = Robolectric.buildActivity(CUClassSelect.class, started).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.class_listview);
		// The picker's adapter is set some time after setup, so the row is only built once the
		// adapter exists.
		Stubs.until(() -> list.getAdapter() != null);
		// The row view is built straight from the adapter and clicked, which opens the count
		// dialog read just below.
		list.getAdapter().getView(row, null, list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.dialog_edit_content);
		if (refuse) {
			input.setText("0");
			dialog.findViewById(R.id.dialog_edit_ok).performClick();
			// A count of "0" is refused with a toast, and the dialog stays open so that the right
			// count can be typed into the same field.
			assertEquals("数量填写不正确", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		input.setText(count);
		dialog.findViewById(R.id.dialog_edit_ok).performClick();
		// An accepted count finishes the picker at once, so its result code and intent are already
		// set.
		assertTrue(select.isFinishing());
		// Robolectric has no real back stack, so the picker's result is delivered to the quoting
		// screen by hand.
		shadowOf(act).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void quoteWithMaterialsIsStored() throws Exception {
		CUOrderUpPriceActivity act = open("505");
		// The door fee row comes from the order itself and also fills input_price with 50.00.
		assertTrue(text(act.findViewById(R.id.contentbox)).contains("上门费|50.00|"));
		assertEquals("50.00", ((EditText) act.findViewById(R.id.input_price)).getText().toString());

		addMaterial(act, 0, "2", false); // 水龙头 45
		addMaterial(act, 1, "3", true); // 软管 12.5
		ViewGroup infobox = (ViewGroup) act.findViewById(R.id.infobox);
		// Each row is count * name, the line total, then the delete view: 2 × 45 = 90.00 and 3 ×
		// 12.5 = 37.50.
		assertEquals("2 * 水龙头|90.00|删除|3 * 软管|37.50|删除|", text(infobox));
		// door fee 50 + extra 50 + materials
		TextView total = (TextView) act.findViewById(R.id.order_price);
		// 50 + 50 + 90 + 37.50 = 227.50.
		assertEquals("￥227.50", total.getText().toString());
		((ViewGroup) infobox.getChildAt(0)).getChildAt(2).performClick();
		assertEquals("3 * 软管|37.50|删除|", text(infobox));
		// With the 90.00 row gone, 227.50 − 90 = 137.50.
		assertEquals("￥137.50", total.getText().toString());

		EditText price = (EditText) act.findViewById(R.id.input_price);
		// "6o" ends in a letter o, not a zero, so it does not parse as an amount and nothing is
		// sent.
		price.setText("6o");
		act.findViewById(R.id.btn_submit).performClick();
		assertEquals("金额填写不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		price.setText("60");
		act.findViewById(R.id.btn_submit).performClick();
		Stubs.until(act::isFinishing);
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, shadowOf(act).getResultCode());

		// The stored price rows are read back from the stub server to prove that the material went
		// in as its own row.
		String rows = RequestUrl.common(ctx, RequestUrl.headServer, "orderpricedetail", new String[] { "orderID", "505" }, 0).getData();
		assertTrue(rows, rows.contains("材料费") && rows.contains("软管"));
		// 50 + 60 + 37.5 = 147.5, so the typed 60 replaced the earlier extra amount.
		assertEquals(147.5f, Stubs.order(ctx, "505").getBizPrice(), 0.001f);

		// Reopened: the stored material row feeds the material list and is not counted twice.
		act = open("505");
		assertEquals("3 * 软管|37.50|删除|", text(act.findViewById(R.id.infobox)));
		assertEquals("￥147.50", ((TextView) act.findViewById(R.id.order_price)).getText().toString());
		// Deleting the last material brings the total back to the rows' sum (50 + 50 + 10).
		infobox = (ViewGroup) act.findViewById(R.id.infobox);
		((ViewGroup) infobox.getChildAt(0)).getChildAt(2).performClick();
		assertEquals("", text(infobox));
		assertEquals("￥110.00", ((TextView) act.findViewById(R.id.order_price)).getText().toString());

		// The count dialog built to stay open on outside touches shows its title too.
		MyDialogEdit edit = new MyDialogEdit(act, "请输入数量", "", null, true);
		edit.show();
		assertEquals("请输入数量", ((TextView) edit.findViewById(R.id.dialog_edit_title)).getText().toString());
		// Opened without an order, the screen just closes.
		assertTrue(Robolectric.buildActivity(CUOrderUpPriceActivity.class).setup().get().isFinishing());
	}
}
