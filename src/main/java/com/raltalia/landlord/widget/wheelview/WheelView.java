package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.raltalia.landlord.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the items of a WheelAdapter, the current one in the middle between
 * two lines. Dragging or flinging turns it; when it stops it settles on the nearest item, and
 * every change of the current item is told to the changing listeners.
 */
public class WheelView extends View {

	/** Items shown at once, the current one in the middle. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	/** Text size in pixels. Callers may change it after the adapter is set. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/** Pixels the items are moved from their resting place; positive moves them down. */
	private int scrollingOffset = 0;
	private int lastScrollY;
	private int scrollMode = MODE_NONE;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint textPaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		TEXT_SIZE = (int) getResources().getDimension(R.dimen.wheel_text_size);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				scrollMode = MODE_NONE;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scrollMode = MODE_FLING;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * A null adapter empties the wheel. The current item is kept when it is still in range, else
	 * reset to the first item without telling the listeners.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		scrollMode = MODE_NONE;
		scrollingOffset = 0;
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Text drawn after the current item, e.g. a unit.
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at index and tells the listeners if it changed. Out of range indexes wrap
	 * on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return Math.max(1, TEXT_SIZE * 2);
	}

	/**
	 * Moves the items by delta pixels, changing the current item for every whole item passed. A
	 * wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		boolean stopped = false;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
			stopped = true;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
			stopped = true;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - passed * itemHeight;
		if (!isCyclic) {
			// Nothing lies above the first item or below the last one.
			if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				stopped = true;
			}
		}
		if (stopped && scrollMode == MODE_FLING) {
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item: an offset above half an item moves on to the next one.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int delta;
		if (offset > itemHeight / 2) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			delta = -itemHeight - offset;
		} else {
			delta = -offset;
		}
		if (delta == 0) {
			scrollMode = MODE_NONE;
			return;
		}
		lastScrollY = 0;
		scrollMode = MODE_JUSTIFY;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_NONE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			invalidate();
		} else if (scrollMode == MODE_FLING) {
			justify();
		} else {
			scrollMode = MODE_NONE;
			if (scrollingOffset != 0) {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollMode == MODE_NONE) {
			justify();
		}
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a surrounding scroll view from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		float width = textPaint.measureText("0") * maxLength * 1.5f;
		if (label != null && label.length() > 0) {
			width += textPaint.measureText(label) * 1.5f;
		}
		int desiredWidth = (int) width + getPaddingLeft() + getPaddingRight() + TEXT_SIZE;
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;

		// The lines above and below the current item.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseShift = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			if (distance < 0.5f) {
				textPaint.setColor(Color.BLACK);
			} else {
				int alpha = (int) Math.max(60, 200 - distance * 50);
				textPaint.setColor(Color.argb(alpha, 0x66, 0x66, 0x66));
			}
			canvas.drawText(text, centerX, y + baseShift, textPaint);
		}

		if (label != null && label.length() > 0) {
			String text = adapter.getItem(currentItem);
			float textWidth = text == null ? 0 : textPaint.measureText(text);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + textWidth / 2 + TEXT_SIZE / 4, centerY + baseShift, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
