package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.data.Global_ScreenData;

public class Custom_LineChart4ImageView extends View {
	Paint backgroundPaint;
	Paint textPaint;
	int[] datas = new int[60];
	int littleWidth, littleHeight;
	int width, height;

	public Custom_LineChart4ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBackground(canvas);
		postInvalidate();
	}

	public void drawBackground(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#0066cc"));

		// Ten labels sit width/10 apart on the vertical middle.
		for (int i = 0; i < 10; i++) {
			canvas.drawText("test " + i, (width / 10) * i, height / 2,
					textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width spec is ignored; the view takes the width initData set, else twice the screen width.
		if (width == 0) {
			width = Global_ScreenData.getScreen_width()*2;
		}
		height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);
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

	public void init() {
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.CYAN);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(50f);
		textPaint.setColor(Color.WHITE);

	}

	/**
	 * Sets the drawing width from dataCount: 10 gives one screen, and 24, 30 or 60 give screen/10
	 * per point. Example: a 1080 px screen with 60 gives 108 * 60 = 6480. Other counts leave width
	 * unchanged. The next onMeasure measures the view at this width.
	 */
	public void initData(int[] data, int dataCount) {
		datas = data;
		if (dataCount == 10) {
			width = Global_ScreenData.getScreen_width() ;
		} else if (dataCount == 60) {
			width = (Global_ScreenData.getScreen_width()/10) * 60;
		} else if (dataCount == 24) {
			width = (Global_ScreenData.getScreen_width()/10) * 24;
		} else if (dataCount == 30) {
			width = (Global_ScreenData.getScreen_width()/10) * 30;
		}
	}
}
