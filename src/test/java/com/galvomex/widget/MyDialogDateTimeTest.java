/*
 * Checks that MyDialogDateTime clamps the day to the length of the chosen month and year. Wheels
 * are turned by touch drags or setCurrentItem, and OK reports the result through the listener into
 * the field picked. The dialog is started from a given text, and a start it cannot read falls back
 * as an empty one does.
 */
package com.galvomex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;
import com.galvomex.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picker keeps the day inside the chosen month. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogDateTimeTest {
	/**
	 * This is set only by the sure callback, so ok returns whatever the latest OK click reported.
	 */
	private String picked;

	private MyDialogDateTime open(String start) {
		// Each dialog gets a new bare Activity and a listener that only records the "datatime"
		// string.
		MyDialogDateTime dialog = new MyDialogDateTime(Robolectric.buildActivity(Activity.class).setup().get(), start,
				new OnMyMultiClickListener() {
					@Override
					public void onMySureClick(Bundle bundle) {
						picked = bundle.getString("datatime");
					}

					@Override
					public void onMyCancelClick() {
					}
				});
		dialog.show();
		return dialog;
	}

	private String ok(MyDialogDateTime dialog) {
		// The listener runs during the click, so picked already holds this dialog's value on
		// return.
		dialog.findViewById(R.id.dialog_city_ok).performClick();
		return picked;
	}

	private static void touch(WheelView wheel, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are equal, at x = 10 and the given y, with no meta state.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void monthAndYearSetTheDays() {
		MyDialogDateTime dialog = open("2023-01-31 08:30:00");
		WheelView month = (WheelView) dialog.findViewById(R.id.dialog_MONTH);
		WheelView day = (WheelView) dialog.findViewById(R.id.dialog_DAY);
		// Dragging the month wheel up by one item turns January into February.
		touch(month, MotionEvent.ACTION_DOWN, 100);
		// A 40-pixel drag upward moves the wheel by one item.
		touch(month, MotionEvent.ACTION_MOVE, 60);
		touch(month, MotionEvent.ACTION_UP, 60);
		// January 31 becomes February, and day 31 is cut to 28 in 2023.
		assertEquals("2023-02-28 08:30:00", ok(dialog));
		// Item 28 is day 29, which does not exist in February 2023, so 28 is kept.
		day.setCurrentItem(28);
		assertEquals("2023-02-28 08:30:00", ok(dialog));
		// 2024 is a leap year: February gets its 29th.
		((WheelView) dialog.findViewById(R.id.dialog_YEAR)).setCurrentItem(41);
		day.setCurrentItem(28);
		assertEquals("2024-02-29 08:30:00", ok(dialog));

		dialog = open("2024-03-31 10:00:00");
		((WheelView) dialog.findViewById(R.id.dialog_MONTH)).setCurrentItem(3);
		assertEquals("2024-04-30 10:00:00", ok(dialog));

		// A time it cannot read (no seconds) starts on tomorrow, as an empty one does.
		String tomorrow = ok(open("")).substring(0, 10);
		assertEquals(tomorrow, ok(open("2024-03-31 10:00")).substring(0, 10));
	}
}
