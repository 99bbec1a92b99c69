/*
 * Single-method callback reporting a tapped item by an int id.
 */
package com.galvomex.imp;

public interface OnMyItemClickListener {
	void onMyItemClick(int id);
}
