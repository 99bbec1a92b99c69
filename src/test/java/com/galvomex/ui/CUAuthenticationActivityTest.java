/*
 * Tests the real-name authentication screen, with Stubs started before each test and stopped
 * after. The first test presses save repeatedly. Each press shows the next refusal, in the order
 * name, ID number, photo, then number validity. After that comes a failed upload and a successful
 * one. The second test uses an account whose review is already pending. The third checks
 * StringUnit.isIdCard directly.
 */
package com.galvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvomex.Stubs;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.RequestUrl;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Real-name authentication. */
@RunWith(RobolectricTestRunner.class)
public class CUAuthenticationActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@After
	public void tearDown() throws Exception {
		Stubs.stop();
	}

	/**
	 * Only for refusals that are shown at once; the test asserts the latest toast right after the
	 * click.
	 */
	private static void save(CUAuthenticationActivity act, String refusal) {
		act.findViewById(R.id.input_save_btn).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksThenSubmitSetsStatusPending() throws Exception {
		Stubs.loginMaster(ctx);
		CUAuthenticationActivity act = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		TextView errmsg = (TextView) act.findViewById(R.id.errmsg);
		Stubs.until(() -> "您尚未进行实名认证，请提交资料".equals(errmsg.getText().toString()));
		EditText name = (EditText) act.findViewById(R.id.input_userName);
		EditText code = (EditText) act.findViewById(R.id.input_userCode);
		save(act, "真实姓名没有填写！");
		name.setText("李明");
		save(act, "身份证号没有填写！");
		// This number fails isIdCard (see idCardRule), yet the missing photo is reported first, so
		// the photo check runs before the number check.
		code.setText("330106199003074518");
		save(act, "必须上传身份证照片！");
		CUSubCodeImgActivityTest.addPhoto(act);
		save(act, "身份证号填写不正确！");
		code.setText("330106199003074517");
		// The photo's file gone, the upload fails: that is shown, not the re-login's success.
		File photo = new File((String) ((AdapterView<?>) act.findViewById(R.id.up_img_gridview)).getAdapter().getItem(0));
		// The bytes are kept so the same file can be restored for the second attempt.
		byte[] kept = Files.readAllBytes(photo.toPath());
		photo.delete();
		act.findViewById(R.id.input_save_btn).performClick();
		// After a failed upload, the screen stays open showing the network-failure toast.
		Stubs.until(() -> ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
		assertFalse(act.isFinishing());
		Files.write(photo.toPath(), kept);
		act.findViewById(R.id.input_save_btn).performClick();
		Stubs.until(act::isFinishing);
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, shadowOf(act).getResultCode());
		// After submitting, the stored user has status 2, and the server reports the review as
		// pending.
		assertEquals(2, DBOperation.getUserInfo(ctx).getStatus());
		assertEquals("资料审核中，请耐心等待", RequestUrl.common(ctx, "authentInfo", null).getMessage());
	}

	@Test
	public void pendingUserHasNoSubmitAndExampleShows() throws Exception {
		// Logs in and saves the account directly, without the login screen. This account is
		// already under review, so the save button is hidden.
		RequestUrl.login(ctx, "master02", "123456", 0);
		CULoginActivity.saveLogin(ctx, "master02", "123456");
		CUAuthenticationActivity act = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		assertEquals(View.GONE, act.findViewById(R.id.input_save_btn).getVisibility());
		act.findViewById(R.id.top_layout_sure).performClick();
		Intent shown = shadowOf(act).getNextStartedActivity();
		// The example picture is passed to CUShowImage as a drawable resource id under "drawable".
		assertEquals(R.drawable.auditphoto, shown.getIntExtra("drawable", 0));
		CUShowImage show = Robolectric.buildActivity(CUShowImage.class, shown).setup().get();
		show.findViewById(R.id.show_image).performClick();
		// Tapping the picture closes the viewer.
		assertTrue(show.isFinishing());
	}

	@Test
	public void idCardRule() {
		// Accepted: a 15-digit number, an 18-digit number with the right check character
		// (including a lowercase x), and nothing else here. Rejected: 18 digits with a wrong check
		// digit, and 17 digits.
		assertTrue(StringUnit.isIdCard("330106900307451"));
		assertTrue(StringUnit.isIdCard("330106199003074517"));
		assertFalse(StringUnit.isIdCard("330106199003074518"));
		assertTrue(StringUnit.isIdCard("11010519491231002x"));
		assertFalse(StringUnit.isIdCard("33010619900307451"));
	}
}
