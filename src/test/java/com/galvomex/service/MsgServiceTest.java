package com.galvomex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.Stubs;
import com.galvomex.db.DBOperation;
import com.galvomex.ui.CUMain;
import com.galvomex.ui.ChatLsitActivity;
import com.galvomex.ui.R;
import com.galvomex.unit.MyApplication;
import com.galvomex.widget.MyDialogConfirm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;

/** MsgService against the chat stand-in, the test acting as the customer. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ServiceController<MsgService> service;
	private Socket socket;

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null)
			service.destroy();
		if (socket != null)
			socket.close();
		Stubs.stop();
	}

	@Test
	public void receivesMessagesAndOtherLogin() throws Exception {
		Stubs.loginMaster(ctx);
		// The main screen starts the service.
		ActivityController<CUMain> main = Robolectric.buildActivity(CUMain.class).setup();
		Intent start = shadowOf(main.get()).getNextStartedService();
		service = Robolectric.buildService(MsgService.class, start).create().startCommand(0, 1);
		Stubs.until(() -> MyApplication.isSucSocketLogin && "王女士".equals(DBOperation.getContactName(ctx, "2")));

		socket = new Socket("127.0.0.1", ctx.getResources().getInteger(R.integer.chat_port));
		send("<^>4|TO:|2-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-customer01-123456<$>" + message("k1", "你好"));
		Stubs.until(() -> DBOperation.getChatMsgs(ctx, "2").size() == 1 && shown("你好"));
		send(message("k2", "在吗"));
		Stubs.until(() -> DBOperation.getChatMsgs(ctx, "2").size() == 2 && shown("在吗"));
		// A message from another user gets its own notification; the customer's still opens.
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
		Socket other = new Socket("127.0.0.1", socket.getPort());
		other.getOutputStream().write(("<^>4|TO:|3-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-master02-123456<$>"
				+ "<^>0|TO:|3-1-k9|FORMAT:|0|DEVICE|3|BODY:|师傅好<$>").getBytes("UTF-8"));
		Stubs.until(() -> shadowOf(nm).getAllNotifications().size() == 2);
		other.close();

		// Tapping the notification: the running CUMain (single task) gets "action"="message" and
		// opens the chat screen.
		assertFalse(shadowOf(tap).isCanceled());
		Intent open = shadowOf(tap).getSavedIntent();
		assertEquals("2", open.getStringExtra("account"));
		assertEquals(CUMain.class.getName(), open.getComponent().getClassName());
		assertEquals("message", open.getStringExtra("action"));
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, ctx.getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
		main.newIntent(open);
		Intent chat = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChatLsitActivity.class.getName(), chat.getComponent().getClassName());
		ChatLsitActivity screen = Robolectric.buildActivity(ChatLsitActivity.class, chat).setup().get();
		final ListView list = screen.findViewById(R.id.chat_list);
		assertEquals(2, list.getCount());
		assertEquals("王女士: 你好", list.getItemAtPosition(0));
		assertEquals("王女士: 在吗", list.getItemAtPosition(1));
		// While the screen is open a new message is added to it, also after the service is started
		// again (by a main screen opened anew): its logged-in connection stays.
		service.startCommand(0, 2);
		send(message("k3", "好的"));
		Stubs.until(() -> list.getCount() == 3);
		assertEquals("王女士: 好的", list.getItemAtPosition(2));

		// master01 logging in elsewhere: the service asks to log in again.
		send("<^>4|TO:|1-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-master01-123456<$>");
		// (CUMain's tabs show loading dialogs meanwhile, so any shown dialog may be the latest.)
		Stubs.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyDialogConfirm && d.isShowing()));
		assertFalse(MyApplication.isSucSocketLogin);

		// Stopped, the service leaves no socket thread running.
		service.destroy();
		service = null;
		Stubs.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MsgService.SocketThread));
	}

	private static String message(String key, String text) {
		return "<^>0|TO:|2-1-" + key + "|FORMAT:|0|DEVICE|3|BODY:|" + text + "<$>";
	}

	private void send(String frames) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(frames.getBytes("UTF-8"));
		out.flush();
	}

	/** A notification from the customer shows its name and the text. */
	private boolean shown(String text) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			View v = n.contentView.apply(ctx, null);
			if ("王女士".equals(((TextView) v.findViewById(R.id.message_view_title)).getText().toString())
					&& text.equals(((TextView) v.findViewById(R.id.message_view_text)).getText().toString()))
				return true;
		}
		return false;
	}
}
