package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.data.Global_ScreenData;

/**
 * PM2.5历史柱状图：60根柱子，下标59为最新的数据。宽度为两屏图表区（screen width - 100），
 * 放在Custom_TipsScrollView中每次显示30根，当前显示的30根高亮。
 */
public class Custom_BarChartImageView extends View {
	int width, height;
	int[] datas = new int[60];

	Paint littleRectPaint;

	float littleWidth;
	// 高亮的起止下标，默认为最新的30根
	int highLightStart = 30, highLightEnd = 59;

	public Custom_BarChartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRect(canvas);
	}

	/**
	 * Each bar rises from the baseline 30 px above the bottom; 500 reaches the top. Example:
	 * height 330 and a value 150 give a bar from y 300 up to 210. The colour follows the same
	 * six bands as the month view, and bars outside the highlighted window are dimmed.
	 */
	public void drawRect(Canvas canvas) {
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] <= 35) {
				littleRectPaint.setColor(Color.parseColor("#0099FF"));
			} else if (datas[i] <= 75) {
				littleRectPaint.setColor(Color.parseColor("#83CA3E"));
			} else if (datas[i] <= 115) {
				littleRectPaint.setColor(Color.parseColor("#FDDC2F"));
			} else if (datas[i] <= 150) {
				littleRectPaint.setColor(Color.parseColor("#FF8C53"));
			} else {
				littleRectPaint.setColor(Color.parseColor("#EE5746"));
			}
			if (i < highLightStart || i > highLightEnd) {
				littleRectPaint.setAlpha(80);
			}
			int value = datas[i] > 500 ? 500 : datas[i];
			// The right edge is pulled in 1 px to leave a gap between bars.
			RectF rectF = new RectF(littleWidth * i, height - 30 - (float) (height - 30) / 500 * value,
					littleWidth * (i + 1) - 1, height - 30);
			canvas.drawRect(rectF, littleRectPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is ignored. Two chart widths (screen width - 100 each) hold 60 bars, so
		// 30 bars fill the visible part and the scroll range is screen width - 100, which the
		// scroll listeners map to the start index 0..30.
		width = (Global_ScreenData.screen_width - 100) * 2;
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		initData();
	}

	public int measureHeight(int measureSpec) {
		int result = 300;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	public void initData() {
		// Example: a 1080 px screen gives 980 / 30 ≈ 32.7 px per bar.
		littleWidth = (Global_ScreenData.screen_width - 100) / 30.0f;
	}

	/**
	 * 设置要显示的60个数据。count (10, 24 or 60 from the callers) does not change the layout:
	 * the scroll tips and the highlight always index the 60 slots of data, so all 60 are drawn.
	 */
	public void initData2(int[] data, int count) {
		datas = data;
		postInvalidate();
	}

	/**
	 * 高亮显示下标start到end的柱子（滑动窗口中显示的30根）
	 */
	public void initHighLight(int start, int end) {
		highLightStart = start;
		highLightEnd = end;
		postInvalidate();
	}

	public void init() {
		littleRectPaint = new Paint();
		littleRectPaint.setAntiAlias(true);
	}

}
