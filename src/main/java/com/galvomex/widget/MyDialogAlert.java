package com.galvomex.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;

/**
 * Shows a message with one OK button, which calls onMyClick(null) (its result is not used) and
 * closes the dialog: the confirm dialog without its cancel button.
 */
public class MyDialogAlert extends MyDialogConfirm {

	public MyDialogAlert(Context context, String title, String message, final OnMyClickListener onMyClickListener) {
		super(context, title, message, new OnMyMultiClickListener() {
			@Override
			public void onMySureClick(Bundle bundle) {
				onMyClickListener.onMyClick(null);
			}

			@Override
			public void onMyCancelClick() {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.dialog_confirm_cancel).setVisibility(View.GONE);
	}
}
