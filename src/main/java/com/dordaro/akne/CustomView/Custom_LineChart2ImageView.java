/*
 * Plots a series of values as a polyline over labelled axes, with x positions spaced for 40 points
 * and time labels 50s to 200s under four divisions. onMeasure sizes the view, and initData derives
 * the origin, axis lengths and division sizes from that size. initData2 supplies the values and a
 * maximum rounded up to a multiple of 10, which sets the y scale and the five y labels. onDraw
 * redraws on every pass.
 */
package com.dordaro.akne.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Silences Android lint's warning about objects created while drawing; drawLine builds a Paint,
 * Path and dash effect for each marked point on every frame.
 */
@SuppressLint("DrawAllocation")
public class Custom_LineChart2ImageView extends View {
	Paint background;
	Paint textPaint;
	Paint linePaint, dottedPaint;

	int originX = 0, originY = 0;
	int xLineLength = 0;
	int xDivisionLength = 0;
	float xLittleDivisionLength = 0;
	int yLineLength = 0;
	int yDivisionLength = 0;

	int maxData = 0;
	int maxDataTruth = 0;
	int[] datas = new int[40];
	int[] yData = new int[5];

	int textSize = 25;
	int marignX = 25;

	int width, height;//图表的宽度和高度。

	public Custom_LineChart2ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLine(canvas);
		postInvalidate();
		super.onDraw(canvas);
	}

	public void drawLine(Canvas canvas) {
		// 画底下的线
		canvas.drawLine(originX, originY, width - originX, originY, linePaint);
		// 画右侧的箭头
		canvas.drawLine(width - originX, originY, width - originX - 10, originY
				- 6, linePaint);
		canvas.drawLine(width - originX, originY, width - originX - 10, originY
				+ 6, linePaint);

		// 画左侧的y轴
		canvas.drawLine(originX, originY, originX, 40, linePaint);
		// 画左侧y轴的箭头
		canvas.drawLine(originX, 40, originX - 6, 50, linePaint);
		canvas.drawLine(originX, 40, originX + 6, 50, linePaint);
		// 画左侧y轴的横线
		for (int i = 1; i <= 5; i++) {
			canvas.drawLine(originX, height - 40 - yDivisionLength * i, originX
					+ 10, height - 40 - yDivisionLength * i, linePaint);
		}

		// 画y轴上的数字
		for (int i = 0; i < yData.length; i++) {
			// The label's left offset grows with its digit count: with textSize 25 it is 20, 30 or
			// 45 px. Adding textSize * 0.3 to the baseline centres the text on its tick.
			if (yData[i] < 10) {
				marignX = (int) (textSize * 0.8);
			} else if (yData[i] < 100) {
				marignX = (int) (textSize * 1.2);
			} else {
				marignX = (int) (textSize * 1.8);
			}
			canvas.drawText("" + yData[i], originX - marignX, (float) (height - 40
					- yDivisionLength * (i + 1) + textSize * 0.3), textPaint);
		}

		// 连点成线
		for (int i = 0; i < datas.length; i++) {
			if (i < datas.length - 1) {
				// A value's height is value / maxData times five y divisions (yLineLength / 5.5 *
				// 5), so the rounded maximum sits on the top tick. Example: maxData 40 and
				// yLineLength 220 give 200 px for full scale, so 20 plots 100 px above originY.
				canvas.drawLine(
						originX + xLittleDivisionLength * i,
						originY
								- (float) ((float) datas[i] / maxData * ((float) yLineLength / 5.5 * 5.0)),
						originX + xLittleDivisionLength * (i + 1), originY
								- (float) ((float) datas[i + 1] / maxData * ((float) yLineLength / 5.5 * 5.0)),
						linePaint);
				// With 40 points the marked indices are 10, 20 and 30, each given a dashed drop
				// line and its value above.
				if ((i + 1) % 10 == 0) {
					Paint paint = new Paint();
					paint.setStyle(Style.STROKE);
					paint.setColor(Color.DKGRAY);
					Path path = new Path();
					path.moveTo(originX + xLittleDivisionLength * (i + 1),
							originY);
					path.lineTo(
							originX + xLittleDivisionLength * (i + 1),
							originY
									- (float) ((float) datas[i + 1]
											/ maxData * ((float) yLineLength / 5.5 * 5.0)));
					PathEffect effects = new DashPathEffect(new float[] { 5, 5,
							5, 5 }, 1);
					paint.setPathEffect(effects);
					canvas.drawPath(path, paint);
					canvas.drawText("" + datas[i + 1], originX
							+ xLittleDivisionLength * (i + 1) - 10, originY
							- (float) ((float) datas[i + 1] / maxData * ((float) yLineLength / 5.5 * 5.0))
							- 20, textPaint);
				}
			}
		}

		canvas.drawText("50s", originX + xDivisionLength - 25, originY
				+ textSize, textPaint);
		canvas.drawText("100s", originX + xDivisionLength * 2 - 40, originY
				+ textSize, textPaint);
		canvas.drawText("150s", originX + xDivisionLength * 3 - 40, originY
				+ textSize, textPaint);
		canvas.drawText("200s", originX + xDivisionLength * 4 - 50, originY
				+ textSize, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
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

	public int measureWidth(int measureSpec) {
		int result = 450;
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
		// 初始化一些图形数据
		background = new Paint();
		background.setAntiAlias(true);
		background.setColor(Color.CYAN);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.BLACK);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);

		dottedPaint = new Paint();
		dottedPaint.setAntiAlias(true);
		dottedPaint.setStyle(Style.STROKE);
		dottedPaint.setColor(Color.BLACK);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		dottedPaint.setPathEffect(effects);
	}

	public void initData() {

		// 设置原点坐标位置，Y轴的高度，X轴的长度。
		originX = 80;
		originY = height - 40;

		xLineLength = width - originX * 2;
		// Example: width 450 gives xLineLength 290, division 64, and step (int)257.7 / 40 = 6.425,
		// so every tenth point falls on a division mark and its time label.
		xDivisionLength = (int) (xLineLength / 4.5);
		xLittleDivisionLength = (int) (xLineLength / 4.5 * 4.0) / 40f;

		// Five ticks take 5 / 5.5 of the axis height, leaving half a division for the arrow.
		// Example: height 300 gives 220 and 40, so the ticks run from y 220 up to 60.
		yLineLength = height - 80;
		yDivisionLength = (int) (yLineLength / 5.5);

	}

	public void initData2(int max, int[] data) {
		// The caller's array is kept, not copied, and its length decides how many points are
		// joined.
		datas = data;
		maxData = max;
		maxDataTruth = max;

		// 要把最大数据修改一下，才能正确显示在坐标轴上面。
		if (max < 10) {
			max = 10;
		} else if (max % 10 == 0) {

		} else {
			max = (max / 10 + 1) * 10;
		}
		maxData = max;
		
		for(int i = 0;i < yData.length;i ++){
			yData[i] = (max/5)*(i+1);
		}
	}
	
	public int maxInt(int[] data){
		int max = 0;
		for(int i= 0;i<data.length;i++){
			if(data[i]>max){
				max = data[i];
			}
		}
		return 500;
	}

}
