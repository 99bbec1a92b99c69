package com.galvomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener each over-scroll: whether it hit the bottom, and where. */
public class ScrollViewCustom extends ScrollView {
	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean clampedY, int scrollY);
	}

	private OnScrollToBottomListener onScrollToBottomListener;

	public ScrollViewCustom(Context context) {
		super(context);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottomListener = listener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Clamped at the top (scrollY 0) is not the bottom.
		if (onScrollToBottomListener != null)
			onScrollToBottomListener.onScrollBottomListener(clampedY && scrollY > 0, scrollY);
	}
}
