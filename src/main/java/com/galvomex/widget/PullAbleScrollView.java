package com.galvomex.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The scroll view inside a PullToRefreshLayout: it can be pulled down only at its top. */
public class PullAbleScrollView extends ScrollViewCustom {

	public PullAbleScrollView(Context context) {
		super(context);
	}

	public PullAbleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getScrollY() == 0;
	}
}
