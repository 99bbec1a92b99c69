package com.galvomex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import com.galvomex.ui.CULoginActivity;
import com.galvomex.ui.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (mvn -o test -Dtest=StartExample): starts the stand-ins, opens the launcher,
 * writes target/login-screen.png, logs in as the seed master and prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Stubs.start();
		try {
			CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
			View decor = login.getWindow().getDecorView();
			decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/login-screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("wrote target/login-screen.png");

			((EditText) login.findViewById(R.id.login_account)).setText("master01");
			((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
			login.findViewById(R.id.login_btn).performClick();
			Stubs.until(login::isFinishing);
			System.out.println("started: " + shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Stubs.stop();
		}
	}
}
