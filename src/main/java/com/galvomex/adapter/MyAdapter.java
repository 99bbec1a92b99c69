/*
 * Base for the adapters: keeps the context and one LayoutInflater made from it, so subclasses
 * inflate rows without looking an inflater up per row.
 */
package com.galvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: the context and its inflater.
 */
public abstract class MyAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater mInflater;

	public MyAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
}
