/*
 * Tests the orders list in CUMain, with the master's context from AsMaster and requests served by
 * Stubs. The list is read through its unwrapped adapter, so counts leave out the refresh header
 * and footer. The test pages from 10 to 16 rows and opens a row's picture in PhotosActivity. It
 * then grabs order 501, which the server marks status 3 and the list reloads. Switching tabs must
 * not add footers.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders in the main screen, load more, a picture and a row action against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CUOrderTest extends AsMaster {
	@Test
	public void listsRunningOrdersAndGrabsOne() throws Exception {
		CUMain main = Robolectric.buildActivity(CUMain.class).setup().get();
		// The list view is not found right after setup, so the test waits until it exists.
		Stubs.until(() -> main.findViewById(R.id.invite_left_listview) != null);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.invite_left_listview);
		// Counts data rows only, without the header and footer of RefreshListView.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Stubs.until(() -> rows.getCount() == 10);
		Stubs.until(() -> ((TextView) main.findViewById(R.id.notice)).getText().toString().contains("系统维护"));

		// At the bottom the second page (6 more of 16) is appended; the last is order 501 (抢单).
		list.setSelection(list.getCount() - 1);
		Stubs.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Robolectric does not report scrolling on its own; firing the idle state at the bottom
		// triggers loading the second page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stubs.until(() -> rows.getCount() == 16);
		android.view.View row = rows.getView(15, null, list);
		// substring(3) drops the three-character label before the order number.
		assertEquals("HS20261201001", ((TextView) row.findViewById(R.id.order_hubName)).getText().toString().substring(3));

		// Its picture opens the viewer on the thumbnail's picture.
		row.findViewById(R.id.order_img).performClick();
		Intent photos = shadowOf(main).getNextStartedActivity();
		assertEquals(RequestUrl.host + "/files/p1.png", photos.getStringArrayExtra("urlArray")[0]);
		PhotosActivity viewer = Robolectric.buildActivity(PhotosActivity.class, photos).setup().get();
		// The title reads one picture of one.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.top_layout_title)).getText().toString());

		TextView grab = (TextView) row.findViewById(R.id.order_btnB);
		// The last row, order 501, offers the grab action.
		assertEquals("抢单", grab.getText().toString());
		grab.performClick();
		// The grab is sent only after the confirm dialog's OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
		Stubs.until(() -> main.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
		// The server now has the order at status 3, and the list reloads its first 10 rows.
		assertEquals(3, Stubs.detail(ctx, "501").getInt("status"));
		// The list reloads its first page.
		Stubs.until(() -> rows.getCount() == 10);

		// Switching tabs back and forth leaves each list one footer.
		main.findViewById(R.id.title_two_right).performClick();
		main.findViewById(R.id.title_two_left).performClick();
		Stubs.until(() -> true);
		// Each list still has exactly one footer, so switching tabs must not add another.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(1, ((ListView) main.findViewById(R.id.invite_right_listview)).getFooterViewsCount());
	}
}
