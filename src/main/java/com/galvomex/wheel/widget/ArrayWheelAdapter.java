package com.galvomex.wheel.widget;

import android.content.Context;

/** The items of a WheelView, shown as their text. */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** null outside the items. */
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}
}
