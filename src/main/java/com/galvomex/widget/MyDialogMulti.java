/*
 * Shows a titled list of options with check states drawn by MultiChoiceAdapter, plus a header
 * check icon and OK and cancel buttons. The caller supplies both the labels and the matching
 * Boolean list. Each row tap goes by position to OnMyItemClickListener before the list is redrawn,
 * so the caller decides what a tap changes. OK and cancel go to OnMyMultiClickListener and then
 * close the dialog. The static MulChoiceType holds the icon's toggle mode and is set by whichever
 * constructor ran last.
 */
package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.adapter.MultiChoiceAdapter;
import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;

import java.util.ArrayList;

public class MyDialogMulti extends Dialog implements View.OnClickListener{
	private Context context;
	private String title;
	private ArrayList<String> types; // name
	/**
	 * Both constructors replace this with the caller's list before setView builds the adapter.
	 */
	private ArrayList<Boolean>	 multiChoice=new ArrayList<Boolean>();
	private ListView listView;
	private MultiChoiceAdapter adapter;
	private OnMyItemClickListener onMyItemClickListener;
	private OnMyMultiClickListener onMyClickListener;
	private TextView titleTxt;
	private TextView okBtn, cancelBtn;
	// 0: check icon does not toggle; 1 and 2 alternate on each click
	public static int MulChoiceType=0;
	private ImageView multi_spinner_layout_check;
	
	/**
	 * The variant with a resource-id title uses mode 0 and closes on outside taps.
	 */
	public MyDialogMulti(Context context, int title, ArrayList<String> lists,ArrayList<Boolean> multiChoice,
			OnMyItemClickListener onMyItemClickListener,OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = context.getString(title);
		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = lists;
		this.multiChoice=multiChoice;
		setCanceledOnTouchOutside(true);
		MulChoiceType=0;
	}
	
	/**
	 * The variant with a string title uses mode 1, so the check icon toggles, and outside taps do
	 * not close it.
	 */
	public MyDialogMulti(Context context, String title, ArrayList<String> lists,ArrayList<Boolean> multiChoice,
			OnMyItemClickListener onMyItemClickListener,OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title=title;
		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = lists;
		this.multiChoice=multiChoice;
		setCanceledOnTouchOutside(false);
		MulChoiceType=1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_multichoice);
		setView();
	}

	public void setView() {
		titleTxt = (TextView) findViewById(R.id.dialog_multichoice_title);
		listView = (ListView) findViewById(R.id.dialog_multichoice_listview);
		okBtn = (TextView) findViewById(R.id.dialog_multichoice_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_multichoice_cancel);
		multi_spinner_layout_check = (ImageView) findViewById(R.id.multi_spinner_layout_check);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		multi_spinner_layout_check.setOnClickListener(this);
		
		titleTxt.setText(title);
		adapter=new MultiChoiceAdapter(context, types,multiChoice);     
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onMyItemClickListener.onMyItemClick(position);
				// Redraws the rows from the adapter's data after the listener has handled the tap.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multi_spinner_layout_check:
			if(MulChoiceType==0){
				multi_spinner_layout_check.setImageResource(R.drawable.check_normal);
			}else if(MulChoiceType==1){
				MulChoiceType=2;
				multi_spinner_layout_check.setImageResource(R.drawable.check_select);
			}else if(MulChoiceType==2){
				MulChoiceType=1;
				multi_spinner_layout_check.setImageResource(R.drawable.check_normal);
				// Only the step from mode 2 back to mode 1 refreshes the list.
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.dialog_multichoice_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_multichoice_ok:
			// OK passes null, so a listener shared with MyDialogDateTime must not assume a Bundle
			// here.
			onMyClickListener.onMySureClick(null);
			dismiss();
			break;
		}
	}
	
}
