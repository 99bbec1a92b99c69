/*
 * Like OnMyItemClickListener, plus a Bundle of extras for the tapped item.
 */
package com.galvomex.imp;

import android.os.Bundle;

/**
 * Item click with an action: value carries "type" and "orderID".
 */
public interface OnMyItemClickListeners {
	void onMyItemClick(int id, Bundle value);
}
