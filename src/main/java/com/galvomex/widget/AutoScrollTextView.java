package com.galvomex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that runs its text from right to left over and over. init measures the text
 * and the width, startScroll starts it, and after OpenCliceListener a tap pauses or resumes it.
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {
	private Paint paint;
	private String text = "";
	private float textLength;
	private float viewWidth;
	private float step;
	private float y;
	private boolean isStarting;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0)
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		// The text starts just right of the view.
		step = textLength;
		y = getTextSize() + getPaddingTop();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	public void OpenCliceListener() {
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		isStarting = !isStarting;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawText(text, viewWidth + textLength - step, y, paint);
		if (!isStarting)
			return;
		step += 1;
		// Once it has left on the left, it comes back from the right.
		if (step > viewWidth + textLength * 2)
			step = textLength;
		invalidate();
	}
}
