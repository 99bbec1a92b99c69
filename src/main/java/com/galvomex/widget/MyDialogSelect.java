package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.ui.R;

/** A titled list of choices: tapping item i calls onMyItemClick(i) and closes the dialog. */
public class MyDialogSelect extends Dialog {
	private Context context;
	private String title;
	private String[] items;
	private OnMyItemClickListener onMyItemClickListener;

	public MyDialogSelect(Context context, String title, String[] items, OnMyItemClickListener onMyItemClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
		this.items = items;
		this.onMyItemClickListener = onMyItemClickListener;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_layout);
		((TextView) findViewById(R.id.dialog_select_title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.dialog_select_listview);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMyItemClickListener.onMyItemClick(position);
				dismiss();
			}
		});
	}
}
