/*
 * Shows a list of CUAmountLogInfo records, one inflated row each, with the amount signed and
 * coloured by its sign. Records arrive through addInfoList, which keeps them in arrival order,
 * drops any whose id is already held, then refreshes the list. Each bound row gets a click handler
 * that packs the record's id into a Bundle for the item listener.
 */
package com.galvomex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvomex.bean.CUAmountLogInfo;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.ui.R;
import com.galvomex.unit.FloatUnit;

import java.util.ArrayList;

/**
 * Rows of the balance (typeID 0) or points (typeID 1) log: amount, time and note; a tap reports
 * the record's id as "orderID".
 */
public class CUAmountLogAdapter extends MyAdapter {
	/**
	 * Minimum row height in pixels, applied once when a row is inflated.
	 */
	private float pxdp;
	private OnMyItemClickListeners itemListener;
	private int typeID;
	private ArrayList<CUAmountLogInfo> mList = new ArrayList<CUAmountLogInfo>();
	/**
	 * Ids of the records in mList, kept in step with it so addInfoList can test for a repeat.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	/** pxdp is the row's least height; log rows have no actions, so clickListener goes unused. */
	public CUAmountLogAdapter(Activity context, float pxdp, OnMyClickListener clickListener, OnMyItemClickListeners itemListener,
			int typeID) {
		super(context);
		this.pxdp = pxdp;
		this.itemListener = itemListener;
		this.typeID = typeID;
	}

	/** clear empties the list first; records whose id is held already are skipped. */
	public void addInfoList(ArrayList<CUAmountLogInfo> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null) {
			for (CUAmountLogInfo info : list) {
				// getId is boxed to Integer and compared by equals, so the test is by value; since
				// each id is added as soon as its record is kept, a repeat inside the same
				// incoming list is dropped too.
				if (!mListKey.contains(info.getId())) {
					mList.add(info);
					mListKey.add(info.getId());
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_log_item, parent, false);
			// Set only on a fresh row; a recycled row already has it.
			convertView.setMinimumHeight((int) pxdp);
		}
		final CUAmountLogInfo info = mList.get(position);
		float amount = info.getAmount();
		// Points are whole numbers, money has two decimals; income is red, spending green.
		String text = typeID == 1 ? (int) amount + "" : FloatUnit.toString(amount);
		TextView amountTxt = (TextView) convertView.findViewById(R.id.amount_log_amount);
		// Only amounts above zero get a plus; zero shows bare and a negative keeps the minus sign
		// already in the text.
		amountTxt.setText(amount > 0 ? "+" + text : text);
		// The test is >= 0, so a zero amount is coloured red.
		amountTxt.setTextColor(context.getResources().getColor(amount >= 0 ? R.color.red_make : R.color.green));
		((TextView) convertView.findViewById(R.id.amount_log_time)).setText(info.getAddDate());
		((TextView) convertView.findViewById(R.id.amount_log_note)).setText(info.getNote());
		// Set again on every bind, so a recycled row reports the record now at its position rather
		// than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle value = new Bundle();
				// type is always 0 here; the listener tells rows apart by the record id it gets
				// under orderID.
				value.putInt("type", 0);
				value.putInt("orderID", info.getId());
				itemListener.onMyItemClick(position, value);
			}
		});
		return convertView;
	}
}
