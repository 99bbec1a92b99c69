/*
 * Starts the CULoginActivity screen from any context.
 */
package com.galvomex.unit;

import android.content.Context;
import android.content.Intent;

import com.galvomex.ui.CULoginActivity;

public class CommonUnit {
	/** Opens the login screen. */
	public static void loginAccount(Context context) {
		Intent intent = new Intent(context, CULoginActivity.class);
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
