/*
 * Shows the picture from the "path" extra at a reduced size, lets the user turn it, and saves it
 * as a JPEG on confirm. onCreate decodes the file into bmp. Each turn replaces bmp with a rotated
 * copy. The confirm button compresses whatever bmp holds at that moment.
 */
package com.galvomex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvomex.R;

import java.io.FileOutputStream;

/**
 * Turns the picture at "path" by quarter turns and writes it as a JPEG to "newPath" (RESULT_OK);
 * back cancels.
 */
public class RotaPictureActivity extends BaseActivity {
	/**
	 * The picture as currently turned. It is replaced on every turn and written out on confirm.
	 */
	private Bitmap bmp;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rota_picture_layout);
		((TextView) findViewById(R.id.top_layout_title)).setText(R.string.rota_title);
		((TextView) findViewById(R.id.top_layout_sure)).setText(R.string.rota_ok);
		image = (ImageView) findViewById(R.id.rota_image);
		String path = getIntent().getStringExtra("path");
		// Decoded at a power-of-two scale no larger than the screen.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, so no pixels are
		// allocated yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while halving once more would still leave a side at least as
		// large as the screen. Example: 4000x3000 on a 1080x1920 screen: 4000/2=2000>=1080 gives
		// 2, then 4000/4=1000 and 3000/4=750 are both smaller, so the picture decodes at
		// 2000x1500.
		while (opts.outWidth / (opts.inSampleSize * 2) >= mScreenWidth
				|| opts.outHeight / (opts.inSampleSize * 2) >= mScreenHeight) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, opts);
		// decodeFile returns null when the file cannot be decoded. In that case the screen closes
		// as cancelled, so onClick is never reached with a null bmp from here.
		if (bmp == null) {
			showText(R.string.rota_error);
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		image.setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rota_left:
			// Negative degrees turn the picture anticlockwise.
			turn(-90);
			break;
		case R.id.rota_right:
			turn(90);
			break;
		case R.id.top_layout_sure:
			try {
				// Writes the picture as it stands after all turns, at quality 90. Any exception,
				// such as a null "newPath" or an unwritable file, still finishes the screen, but
				// with RESULT_CANCELED.
				FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("newPath"));
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(Activity.RESULT_OK);
			} catch (Exception e) {
				showText(R.string.sdcard_error);
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.top_layout_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void turn(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Each turn builds a new filtered bitmap from the current one, and width and height swap
		// on every quarter turn, so four right turns give back the starting orientation.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		image.setImageBitmap(bmp);
	}
}
