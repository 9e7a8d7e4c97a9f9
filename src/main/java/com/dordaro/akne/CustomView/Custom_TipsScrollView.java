package com.dordaro.akne.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.dordaro.akne.data.Global_ScreenData;

/**
 * 横向滑动的图表容器，滑动时把位置回调给监听者（用于更新高亮和左右提示）
 */
public class Custom_TipsScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;

	public Custom_TipsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At most screen width - 100 wide: the chart inside is twice that, so the scroll range is screen width - 100,
		// which the listeners map to the start index 0..30.
		int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), Global_ScreenData.screen_width - 100);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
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
