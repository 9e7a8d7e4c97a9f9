package com.dordaro.akne.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滑动的图表容器，滑动时把位置回调给监听者（用于更新高亮和左右提示）
 */
public class Custom_TipsScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;

	public Custom_TipsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// A scrollTo made before the listener is set reaches no one.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * 滑动监听
	 */
	public interface ScrollViewListener {
		void onScrollChanged(Custom_TipsScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
