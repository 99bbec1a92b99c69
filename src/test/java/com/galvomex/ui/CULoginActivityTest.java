/*
 * Tests the login screen with requests served by Stubs. A wrong password shows a toast, starts
 * nothing, stores no user and leaves MyApplication.LOGINTYPE false. The right one finishes the
 * screen and starts CUMain. It also stores the user and the account with its password, and fills
 * the static account fields. setUp clears LOGINTYPE so the false check starts from a known value.
 */
package com.galvomex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galvomex.Stubs;
import com.galvomex.db.DBOperation;
import com.galvomex.unit.MyApplication;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CULoginActivityTest {
	@Before
	public void setUp() throws Exception {
		Stubs.start();
		MyApplication.LOGINTYPE = false;
	}

	@After
	public void tearDown() throws Exception {
		Stubs.stop();
	}

	/**
	 * Always logs in as master01; only the password varies.
	 */
	private void login(CULoginActivity screen, String pwd) {
		((EditText) screen.findViewById(R.id.login_account)).setText("master01");
		((EditText) screen.findViewById(R.id.login_pwd)).setText(pwd);
		screen.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void wrongThenGoodPassword() throws Exception {
		CULoginActivity screen = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		// The launcher hides the back button, and with it the button's word.
		ArrayList<View> words = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(words, screen.getString(R.string.back), View.FIND_VIEWS_WITH_TEXT);
		// A width of 0 shows the back word is hidden along with its button.
		assertEquals(0, words.get(0).getWidth());
		login(screen, "654321");
		Stubs.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// No user info is stored after a failed login.
		assertNull(DBOperation.getUserInfo(screen));
		assertFalse(MyApplication.LOGINTYPE);

		login(screen, "123456");
		Stubs.until(screen::isFinishing);
		assertEquals(CUMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("李师傅", DBOperation.getUserInfo(screen).getUserName());
		// The stored account keeps the password that worked.
		assertEquals("123456", DBOperation.getAccount(screen, true).getPwd());
		assertTrue(MyApplication.LOGINTYPE);
		// Joined into one string, so one assertion checks the account, password and user id.
		assertEquals("master01 123456 1", MyApplication.account + " " + MyApplication.pwd + " " + MyApplication.userId);
		// the next start offers the stored account
		screen = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		// A new login screen fills in the stored account name.
		assertEquals("master01", ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
	}
}
