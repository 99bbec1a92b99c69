/*
 * The full-screen image viewer shows the drawable resource passed in the intent. Its onClick
 * finishes the screen for whatever view was clicked.
 */
package com.galvomex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvomex.R;

/**
 * Shows the drawable in the int extra "drawable" full screen; a tap or back closes it.
 */
public class CUShowImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_show_image);
		((ImageView) findViewById(R.id.show_image)).setImageResource(getIntent().getIntExtra("drawable", 0));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
