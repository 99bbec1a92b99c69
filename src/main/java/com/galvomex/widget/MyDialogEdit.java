/*
 * Shows a titled dialog with one text field, an optional message line and OK and cancel buttons,
 * and hands the typed text to an OnMyClickListener. The constructors only store settings and
 * setView applies them after onCreate inflates the layout, so every setting has to be given at
 * construction. Cancel just closes the dialog; OK closes it only when the listener returns true.
 */
package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvomex.imp.OnMyClickListener;
import com.galvomex.ui.R;

public class MyDialogEdit extends Dialog implements View.OnClickListener{
	private Context context;
	private OnMyClickListener onMyClickListener;
	private String title;
	private String message;
	private String value;
	/**
	 * A value of 1 switches the field to a numeric keyboard in setView; any other value leaves the
	 * layout's input type.
	 */
	private int inputType=0;
	private TextView titleTxt;
	private TextView dialog_edit_alert;
	private EditText contentTxt;
	private TextView okBtn;
	private TextView cancelBtn;
	
	public MyDialogEdit(Context context,String title,String message,OnMyClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.onMyClickListener = onMyClickListener;
		this.title=title;
		this.message=message;
		setCanceledOnTouchOutside(true);

	}
	
	public MyDialogEdit(Context context,String title,String message,OnMyClickListener onMyClickListener,String def,int inputType) {
		super(context, R.style.mydialog);
		this.context = context;
		this.onMyClickListener = onMyClickListener;
		this.title=title;
		this.message=message;
		this.value=def;
		this.inputType=inputType;
		setCanceledOnTouchOutside(true);

	}
	
	
	/**
	 * When notAutoClose is true, taps outside do not close the dialog; this constructor sets no
	 * default text, and inputType stays 0.
	 */
	public MyDialogEdit(Context context, String title, String message,OnMyClickListener onMyClickListener,boolean notAutoClose) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		this.message = message;
		if(notAutoClose){
			setCanceledOnTouchOutside(false);
		}else{
			setCanceledOnTouchOutside(true);
		}
		

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_layout);
		setView();
	}
	
	public void setView() {
		titleTxt=(TextView) findViewById(R.id.dialog_edit_title);
		contentTxt=(EditText) findViewById(R.id.dialog_edit_content);
		dialog_edit_alert=(TextView) findViewById(R.id.dialog_edit_alert);
		okBtn=(TextView) findViewById(R.id.dialog_edit_ok);
		cancelBtn=(TextView) findViewById(R.id.dialog_edit_cancel);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		titleTxt.setText(title);
		// The message line is shown only for a non-empty message; otherwise it keeps the
		// visibility the layout gives it.
		if(message!=null&&message.length()>0){
			dialog_edit_alert.setText(message);
			dialog_edit_alert.setVisibility(View.VISIBLE);
		}
		if(value!=null&&value.length()>0){
			contentTxt.setText(value);
		}
		if(inputType==1){
			contentTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_edit_cancel:
			dismiss();
			break;
		case R.id.dialog_edit_ok:
			// The listener decides whether the text is accepted: returning false keeps the dialog
			// open with the text still in place.
			Boolean suc=onMyClickListener.onMyClick(contentTxt.getText().toString());
			if(suc)
				dismiss();
			break;
		}
	}
}
