/*
 * Checks MyDialogMulti's rows, check icons and buttons. The test owns the checked list that the
 * dialog reads for each row's icon. Its item listener flips that list, so a row click shows up as
 * a new icon once the rows are redrawn. A call log string records, in order, the item clicks and
 * the callbacks from the OK and Cancel buttons.
 */
package com.galvomex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The multi-choice dialog with its rows, check icon and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogMultiTest {

	/**
	 * Returns the resource id the image's drawable was created from, so icons compare by
	 * R.drawable id.
	 */
	private static int picture(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static void assertRow(ListView list, int i, String name, int check) {
		// The list lays out no rows by itself under Robolectric, so this fills it before
		// getChildAt reads a row.
		shadowOf(list).populateItems();
		View row = list.getChildAt(i);
		assertEquals(name, ((TextView) row.findViewById(R.id.multichoice_item_name)).getText().toString());
		assertEquals(check, picture((ImageView) row.findViewById(R.id.multichoice_item_check)));
	}

	@Test
	public void rowsChecksAndButtons() {
		// Row 1 starts checked, so its icon must be check_select from the first draw.
		final ArrayList<Boolean> checked = new ArrayList<Boolean>(Arrays.asList(false, true, false));
		final StringBuilder calls = new StringBuilder();
		MyDialogMulti dialog = new MyDialogMulti(Robolectric.buildActivity(Activity.class).setup().get(), "服务类别",
				new ArrayList<String>(Arrays.asList("水电", "安装", "清洗")), checked, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						checked.set(id, !checked.get(id));
						calls.append("item" + id + " ");
					}
				}, new OnMyMultiClickListener() {
					@Override
					public void onMySureClick(Bundle bundle) {
						// The log tells a null bundle ("ok ") from a real one ("bundle ").
						calls.append(bundle == null ? "ok " : "bundle ");
					}

					@Override
					public void onMyCancelClick() {
						calls.append("cancel");
					}
				});
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_multichoice_listview);
		assertRow(list, 0, "水电", R.drawable.check_normal);
		assertRow(list, 1, "安装", R.drawable.check_select);
		// The click reaches the test's listener, which flips checked[0]; the redrawn row then
		// shows check_select.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertRow(list, 0, "水电", R.drawable.check_select);

		ImageView check = (ImageView) dialog.findViewById(R.id.multi_spinner_layout_check);
		// Each click on this header check flips its own icon, and nothing is added to the log.
		check.performClick();
		assertEquals(R.drawable.check_select, picture(check));
		check.performClick();
		assertEquals(R.drawable.check_normal, picture(check));

		// OK dismisses the dialog and calls onMySureClick with a null bundle.
		dialog.findViewById(R.id.dialog_multichoice_ok).performClick();
		assertFalse(dialog.isShowing());
		// The same dialog is shown again, so Cancel is tried on the instance OK just closed.
		dialog.show();
		dialog.findViewById(R.id.dialog_multichoice_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Only one item click and one call from each button are logged, and in that order.
		assertEquals("item0 ok cancel", calls.toString());
	}
}
