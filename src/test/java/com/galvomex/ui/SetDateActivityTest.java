/*
 * Books the visit for seed order 504 on SetDateActivity. Saving without a time is refused locally,
 * a time is taken from the date-time dialog, and saving then finishes the screen and stores that
 * exact text as the order's promise date on the stub server.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.bean.OrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking the visit of the seed order 504. */
@RunWith(RobolectricTestRunner.class)
public class SetDateActivityTest extends AsMaster {
	private OrderModel order() throws Exception {
		return Stubs.order(ctx, "504");
	}

	@Test
	public void picksAndSendsThePromiseDate() throws Exception {
		Intent intent = new Intent(ctx, SetDateActivity.class).putExtra("model", order());
		final SetDateActivity activity = Robolectric.buildActivity(SetDateActivity.class, intent).setup().get();
		TextView time = (TextView) activity.findViewById(R.id.set_date_time);
		// The contact name shown comes from the order passed in the "model" extra.
		assertEquals("周女士", ((TextView) activity.findViewById(R.id.set_date_name)).getText().toString());

		// No time yet: refused before anything is sent.
		activity.findViewById(R.id.top_layout_sure).performClick();
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		time.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Pressing OK without turning any wheel accepts the dialog's starting value.
		dialog.findViewById(R.id.dialog_city_ok).performClick();
		String picked = time.getText().toString();
		// 19 characters is the "yyyy-MM-dd HH:mm:ss" shape, for example "2024-02-29 08:30:00".
		assertEquals(19, picked.length());

		activity.findViewById(R.id.top_layout_sure).performClick();
		// Sending is asynchronous, so the test waits until the screen finishes.
		Stubs.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The stored promise date must equal the shown text character for character.
		assertEquals(picked, order().getPromiseDate());
	}
}
