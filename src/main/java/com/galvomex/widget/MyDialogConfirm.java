package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;

/**
 * Asks to confirm a message. OK calls onMySureClick(null), Cancel onMyCancelClick; both then
 * close the dialog.
 */
public class MyDialogConfirm extends Dialog implements View.OnClickListener {
	private String title;
	private String message;
	private OnMyMultiClickListener onMyMultiClickListener;

	public MyDialogConfirm(Context context, String title, String message, OnMyMultiClickListener onMyMultiClickListener) {
		super(context, R.style.mydialog);
		this.title = title;
		this.message = message;
		this.onMyMultiClickListener = onMyMultiClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_layout);
		((TextView) findViewById(R.id.dialog_confirm_title)).setText(title);
		((TextView) findViewById(R.id.dialog_confirm_message)).setText(message);
		findViewById(R.id.dialog_confirm_ok).setOnClickListener(this);
		findViewById(R.id.dialog_confirm_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_confirm_ok:
			onMyMultiClickListener.onMySureClick(null);
			break;
		case R.id.dialog_confirm_cancel:
			onMyMultiClickListener.onMyCancelClick();
			break;
		}
		dismiss();
	}
}
