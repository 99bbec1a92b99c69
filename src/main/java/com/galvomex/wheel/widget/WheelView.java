package com.galvomex.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical wheel of items with the centre one selected. Dragging moves it item by item; the
 * listeners hear every change and the start and end of each drag.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float lastY;
	private int offset;
	private boolean scrolling;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the items is ignored; a change is told to the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int h = itemHeight();
		float cy = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, paint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, paint);
		float textOffset = (paint.ascent() + paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, cy + i * h + offset - textOffset, paint);
		}
	}

	/** Each half item dragged steps the current item; the release snaps back to the centre. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null)
			return false;
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingStarted(this);
			}
			offset += (int) (event.getY() - lastY);
			lastY = event.getY();
			while (offset > h / 2 && currentItem > 0) {
				offset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2 && currentItem < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(currentItem + 1);
			}
			offset = Math.max(-h / 2, Math.min(h / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
