/*
 * Checks service acceptance on CUSubCodeImgActivity against the stub server: photos are picked,
 * turned in the real RotaPictureActivity and uploaded, and then the customer's code is checked.
 * Native graphics mode lets the PNG fixture decode and rotate as real bitmaps. choose and addPhoto
 * are package-level static helpers that drive the latest selection dialog and one full gallery
 * round trip. addPhotos tops the grid up to a wanted count. One test follows acceptance through to
 * the balance and the amount log, and the other covers each refusal, viewing and deleting a photo,
 * and resending the code after a server restart.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.AsMaster;
import com.galvomex.Stubs;
import com.galvomex.bean.OrderModel;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogConfirm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Service acceptance with photos and the customer's code; pictures decode for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUSubCodeImgActivityTest extends AsMaster {
	/**
	 * Each call fetches seed order 505 from the stub server again, so the status read afterwards
	 * is the stored one and not a cached one.
	 */
	private OrderModel order() throws Exception {
		return Stubs.order(ctx, "505");
	}

	private CUSubCodeImgActivity start() throws Exception {
		Intent intent = new Intent(ctx, CUSubCodeImgActivity.class).putExtra("model", order());
		return Robolectric.buildActivity(CUSubCodeImgActivity.class, intent).setup().get();
	}

	/** Picks item i of the latest MyDialogSelect. */
	static void choose(int i) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_listview)).performItemClick(null, i, i);
	}

	/** A gallery pick of a PNG, turned and confirmed in the real RotaPictureActivity. */
	static void addPhoto(Activity a) throws Exception {
		a.findViewById(R.id.up_file_layout).performClick();
		// Item 1 of the source dialog is the gallery pick, as the assertion on ACTION_GET_CONTENT
		// confirms.
		choose(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The screen is handed a temp copy, deleted when the JVM exits, instead of the fixture
		// path itself.
		File png = File.createTempFile("pick", ".png");
		png.deleteOnExit();
		Files.copy(new File("stubs/files/p1.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent rota = shadowOf(a).getNextStartedActivity();
		// The file Uri is resolved to a plain path before RotaPictureActivity is started.
		assertEquals(png.getPath(), rota.getStringExtra("path"));
		RotaPictureActivity r = Robolectric.buildActivity(RotaPictureActivity.class, rota).setup().get();
		// The picture is turned once to the right before being confirmed, and newPath must then
		// hold a non-empty file.
		r.findViewById(R.id.rota_right).performClick();
		r.findViewById(R.id.top_layout_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertTrue(new File(rota.getStringExtra("newPath")).length() > 0);
		// The result goes back with RESULT_OK and no data intent.
		shadowOf(a).receiveResult(rota, Activity.RESULT_OK, null);
	}

	private static void addPhotos(Activity a, int n) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.up_img_gridview);
		// Counting starts from the grid's current size, so photos are only added up to n. With 1
		// shown and n = 2 the loop runs once, and with n at or below the count it never runs.
		for (int i = grid.getAdapter().getCount() + 1; i <= n; i++) {
			addPhoto(a);
			final int count = i;
			// The upload ends some time after the result arrives, so each round waits until the
			// grid shows i items before the next pick.
			Stubs.until(() -> grid.getAdapter().getCount() == count);
		}
	}

	@Test
	public void photosAndRightCodeAcceptTheOrder() throws Exception {
		CUSubCodeImgActivity act = start();
		addPhotos(act, 2);
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.up_img_gridview);
		for (int i = 0; i < 2; i++) {
			// Grid items are thumbnail URL strings, and each must answer HTTP 200 from the server.
			String thumb = (String) grid.getAdapter().getItem(i);
			assertEquals(200, ((HttpURLConnection) new URL(thumb).openConnection()).getResponseCode());
		}
		((EditText) act.findViewById(R.id.input_code)).setText("123456");
		act.findViewById(R.id.input_save_btn).performClick();
		// The confirm dialog appears only after the server accepts the code, so the test waits for
		// it rather than for the latest dialog of any kind.
		Stubs.until(() -> ShadowDialog.getLatestDialog() instanceof MyDialogConfirm);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_confirm_message)).getText().toString().contains("85"));
		// After acceptance the stored status is 6, while after a refused code below it stays 5.
		assertEquals(6, order().getStatus());
		assertTrue(RequestUrl.common(ctx, "getuseramount", null).getData().contains("585.00"));
		assertTrue(RequestUrl.common(ctx, "orderamountlog", new String[] { "orderID", "505" }).getData().contains("85"));
		dialog.findViewById(R.id.dialog_confirm_ok).performClick();
		assertEquals(CUAmountLogList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalsViewDeleteAndResend() throws Exception {
		CUSubCodeImgActivity act = start();
		EditText code = (EditText) act.findViewById(R.id.input_code);
		addPhotos(act, 1);
		act.findViewById(R.id.input_save_btn).performClick();
		// The empty code is checked first, while only one photo is present.
		assertEquals("验证码没有填写！", ShadowToast.getTextOfLatestToast());
		code.setText("123456");
		act.findViewById(R.id.input_save_btn).performClick();
		// With a code given, fewer than two photos are still refused before anything is sent.
		assertEquals("照片不足两张，必须上传客户签单及完工照片！", ShadowToast.getTextOfLatestToast());
		addPhotos(act, 2);
		code.setText("654321");
		act.findViewById(R.id.input_save_btn).performClick();
		// A wrong code is only refused by the server, so the test waits for the toast.
		Stubs.until(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, order().getStatus());

		// A photo is viewed, then deleted.
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.up_img_gridview);
		// Clicking photo 1 opens a selection dialog: item 0 views the photos and item 1 deletes
		// the one clicked.
		grid.performItemClick(null, 1, 1);
		choose(0);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), view.getComponent().getClassName());
		// The viewer receives the URLs of all photos in the grid, not just the one clicked.
		assertEquals(2, view.getStringArrayListExtra("urlList").size());
		grid.performItemClick(null, 1, 1);
		choose(1);
		// Deleting photo 1 takes the grid from 2 items to 1.
		assertEquals(1, grid.getAdapter().getCount());

		// The session lost with a server restart: resending logs in again and resends.
		Stubs.start();
		// top_layout_sure resends the code; the toast shows the send went through on the new
		// session.
		act.findViewById(R.id.top_layout_sure).performClick();
		Stubs.until(() -> "已重向客户发送验证码信息！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
