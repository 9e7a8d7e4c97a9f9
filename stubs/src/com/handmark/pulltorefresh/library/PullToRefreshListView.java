/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView (com.handmark.pulltorefresh): a
 * ListView, inflatable from XML, that follows the finger while it is pulled down from the top of
 * the list and calls its OnRefreshListener when it is let go far enough down.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

	/** How far (in dp) the list must be pulled down for a refresh. */
	private static final int PULL_DP = 64;

	private OnRefreshListener<ListView> listener;
	/** Raw y where the pull started (the list was at its top), or NaN when there is no pull. */
	private float pullStartY = Float.NaN;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw coordinates: the list itself moves while it is pulled.
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = atTop() ? y : Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!atTop()) {
				pullStartY = Float.NaN;
			} else if (Float.isNaN(pullStartY)) {
				pullStartY = y;
			}
			setTranslationY(Float.isNaN(pullStartY) ? 0 : Math.max(0, (y - pullStartY) / 2));
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = !Float.isNaN(pullStartY) && atTop()
					&& y - pullStartY >= PULL_DP * getResources().getDisplayMetrics().density;
			pullStartY = Float.NaN;
			setTranslationY(0);
			if (pulled && listener != null) {
				listener.onRefresh(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStartY = Float.NaN;
			setTranslationY(0);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** True when the first row is fully shown (or the list is empty). */
	private boolean atTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
	}
}
