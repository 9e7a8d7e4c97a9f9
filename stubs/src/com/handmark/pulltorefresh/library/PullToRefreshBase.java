/*
 * Stand-in for the PullToRefresh library's base type (com.handmark.pulltorefresh): only what the
 * app uses, a refreshable widget that reports a pull-down to its OnRefreshListener.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

	/** Told when the user has pulled the widget down from its top and let go. */
	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	void setOnRefreshListener(OnRefreshListener<T> listener);
}
