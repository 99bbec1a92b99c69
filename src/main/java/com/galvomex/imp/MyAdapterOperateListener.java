/*
 * Single-method callback carrying an int code chosen by the calling adapter.
 */
package com.galvomex.imp;

/**
 * Told by an adapter before it leaves for another screen.
 */
public interface MyAdapterOperateListener {
	void onAdapterOperate(int type);
}
