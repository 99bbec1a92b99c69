package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvomex.imp.OnMyClickListener;
import com.galvomex.ui.R;

/**
 * Shows a message with one OK button, which calls onMyClick(null) (its result is not used) and
 * closes the dialog.
 */
public class MyDialogAlert extends Dialog implements View.OnClickListener {
	private String title;
	private String message;
	private OnMyClickListener onMyClickListener;

	public MyDialogAlert(Context context, String title, String message, OnMyClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.title = title;
		this.message = message;
		this.onMyClickListener = onMyClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The confirm dialog's layout without its cancel button.
		setContentView(R.layout.dialog_confirm_layout);
		((TextView) findViewById(R.id.dialog_confirm_title)).setText(title);
		((TextView) findViewById(R.id.dialog_confirm_message)).setText(message);
		findViewById(R.id.dialog_confirm_cancel).setVisibility(View.GONE);
		findViewById(R.id.dialog_confirm_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onMyClickListener.onMyClick(null);
		dismiss();
	}
}
