/*
 * Stand-in for the DragSortListView library widget (com.mobeta.android.dslv): a ListView,
 * inflatable from XML, whose rows are reordered by dragging. Press and hold a row, move it
 * (the row follows the finger, the list scrolls near its edges) and let go: the DropListener
 * gets the row's old and new positions.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** Told where a dragged row was let go. */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int dragFrom = INVALID_POSITION;
	private boolean dragging;
	/** The row view being moved, shown half transparent under the finger. */
	private View dragView;
	/** Finger y minus the dragged row's top when the drag began. */
	private float grabOffset;
	private float downY;
	private float lastY;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			View row = getChildAt(dragFrom - getFirstVisiblePosition());
			if (row == null) {
				return;
			}
			dragging = true;
			grabOffset = lastY - row.getTop();
			follow(lastY);
			// The list and the row stop treating this press as a click or a scroll.
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, lastY, 0);
			DragSortListView.super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	/**
	 * Moves the checked state along with an item moved from one position to another: the item
	 * keeps its state and the items between take the state of their neighbour.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray checked = getCheckedItemPositions();
		if (checked == null) {
			// CHOICE_MODE_NONE keeps no states.
			return;
		}
		int low = Math.min(from, to);
		int high = Math.max(from, to);
		boolean[] old = new boolean[high - low + 1];
		for (int i = low; i <= high; i++) {
			old[i - low] = checked.get(i);
		}
		for (int i = low; i <= high; i++) {
			int source = i == to ? from : (from < to ? i + 1 : i - 1);
			setItemChecked(i, old[source - low]);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		lastY = y;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			dragFrom = pointToPosition((int) ev.getX(), (int) y);
			if (dragFrom != INVALID_POSITION) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				follow(y);
				return true;
			}
			if (Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragging) {
				dragging = false;
				release();
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
					dropListener.drop(dragFrom, positionAt(y));
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Scrolls near the edges and keeps the dragged row under the finger. */
	private void follow(float y) {
		int edge = getHeight() / 8;
		if (y < edge) {
			scrollListBy(-edge / 4);
		} else if (y > getHeight() - edge) {
			scrollListBy(edge / 4);
		}
		// Scrolling may hand the row's position to another view, or take it off screen.
		View row = getChildAt(dragFrom - getFirstVisiblePosition());
		if (row != dragView) {
			release();
			dragView = row;
			if (row != null) {
				row.setAlpha(0.5f);
			}
		}
		if (row != null) {
			row.setTranslationY(y - grabOffset - row.getTop());
		}
	}

	private void release() {
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView.setTranslationY(0);
			dragView = null;
		}
	}

	/** The position of the row laid out under y (rows' own places, not the moved view's). */
	private int positionAt(float y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return count == 0 ? dragFrom : getFirstVisiblePosition() + count - 1;
	}
}
