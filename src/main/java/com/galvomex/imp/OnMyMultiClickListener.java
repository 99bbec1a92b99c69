/*
 * Callback pair for a confirm-or-cancel choice; confirming passes the choices in a Bundle.
 */
package com.galvomex.imp;

import android.os.Bundle;

public interface OnMyMultiClickListener {
	void onMySureClick(Bundle bundle);

	void onMyCancelClick();
}
