/*
 * Shows a list of names, each with a check image chosen by the Boolean at the same index. Both
 * lists are held as passed, not copied, so a caller that flips an entry in checked must call
 * notifyDataSetChanged to redraw the rows.
 */
package com.galvomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvomex.ui.R;

import java.util.ArrayList;

/** Rows of MyDialogMulti: each name with its checked state from the parallel Boolean list. */
public class MultiChoiceAdapter extends MyAdapter {
	private ArrayList<String> names;
	/**
	 * Must hold an entry for every index of names, since getView reads both lists at the same
	 * position.
	 */
	private ArrayList<Boolean> checked;

	public MultiChoiceAdapter(Context context, ArrayList<String> names, ArrayList<Boolean> checked) {
		super(context);
		this.names = names;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.multichoice_item, parent, false);
		((TextView) convertView.findViewById(R.id.multichoice_item_name)).setText(names.get(position));
		((ImageView) convertView.findViewById(R.id.multichoice_item_check))
				.setImageResource(checked.get(position) ? R.drawable.check_select : R.drawable.check_normal);
		return convertView;
	}
}
