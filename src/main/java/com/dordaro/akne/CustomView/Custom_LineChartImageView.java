/*
 * Draws a line chart on a blue panel: four guide lines labelled 450, 300, 150 and 0, three hour
 * labels beneath, and a white polyline through the data with a dot on its largest value. initData
 * must run before any drawing, because it sets every coordinate, the data and maxDataPosition.
 * onDraw layers the background, lines, labels and chart in that order, then requests another
 * frame, so the view redraws continuously.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.data.Global_ScreenData;

public class Custom_LineChartImageView extends View {
	// 上下左右边距
	int top, bottom, left, right;
	RectF backgroundrRectF;

	int lineLeftX, lineRightX, line1Y, line2Y, line3Y, line4Y;

	int hour1, hour2, hour3;

	int[] data;
	/**
	 * maxDataPosition is set only as a side effect of maxInt, and it is the index whose point gets
	 * a dot.
	 */
	int maxData, maxDataPosition;

	Paint backgroundPaint, linePaint, textPaint, lineChartPaint;

	public Custom_LineChartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(3, 4, 5, new int[] { 8, 100, 178, 400, 256, 365, 280, 234, 45,
				567, 75, 340 });
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBackground(canvas);
		drawline(canvas);
		drawText(canvas);

		drawLineChart(canvas);

		postInvalidate();
	}

	/**
	 * description：画背景
	 * 
	 * @param canvas
	 */
	public void drawBackground(Canvas canvas) {
		canvas.drawRect(backgroundrRectF, backgroundPaint);
	}

	/**
	 * description：画四条分隔线
	 * 
	 * @param canvas
	 */
	public void drawline(Canvas canvas) {
		canvas.drawLine(lineLeftX, line1Y, lineRightX, line1Y, linePaint);
		canvas.drawLine(lineLeftX, line2Y, lineRightX, line2Y, linePaint);
		canvas.drawLine(lineLeftX, line3Y, lineRightX, line3Y, linePaint);
		canvas.drawLine(lineLeftX, line4Y, lineRightX, line4Y, linePaint);
	}

	/**
	 * description：画坐标和数字
	 * 
	 * @param canvas
	 */
	public void drawText(Canvas canvas) {
		canvas.drawText("450", lineLeftX - 50, line1Y, textPaint);
		canvas.drawText("300", lineLeftX - 50, line2Y, textPaint);
		canvas.drawText("150", lineLeftX - 50, line3Y, textPaint);
		canvas.drawText("0", lineLeftX - 30, line4Y, textPaint);

		// 为了使数字能对应坐标，需要动态计算X轴坐标
		canvas.drawText(hour1 + "点", (right - left) / 4 + 10, line4Y + 50,
				textPaint);
		canvas.drawText(hour2 + "点", (right - left) / 4 * 2 + 10, line4Y + 50,
				textPaint);
		canvas.drawText(hour3 + "点", (right - left) / 4 * 3 + 10, line4Y + 50,
				textPaint);
	}

	/**
	 * description：画折线图
	 * 
	 * @param canvas
	 */
	public void drawLineChart(Canvas canvas) {
		// Each pass draws the segment from point i to i + 1, so arrays of length 0 or 1 draw
		// nothing and never divide by data.length - 1. A point's y is 360 - data[i] * 0.6 (270 /
		// 450), so 450 lands on line1Y and 0 on line4Y. The x step is truncated by integer
		// division; for example, a 530-pixel span over 11 gaps gives a step of 48.
		for (int i = 0; i < data.length - 1; i++) {
			// 把最高点特殊化
			if (i == maxDataPosition) {
				canvas.drawCircle(
						(lineRightX - lineLeftX) / (data.length - 1) * i
								+ lineLeftX, bottom / 5 * 4 - data[i]
								* ((line4Y - line1Y) / (float) bottom),
						5, lineChartPaint);
			}else if(((data.length-1)==maxDataPosition) && i == data.length - 2){
				// The last point's dot sits on the line's end, drawn once, in the last pass.
				canvas.drawCircle(
						(lineRightX - lineLeftX) / (data.length - 1) * (i + 1)
								+ lineLeftX, bottom / 5 * 4 - data[data.length - 1]
								* ((line4Y - line1Y) / (float) bottom),
						5, lineChartPaint);
			}
			canvas.drawLine(
					(lineRightX - lineLeftX) / (data.length - 1) * i
							+ lineLeftX, bottom / 5 * 4
							- data[i] * ((line4Y - line1Y) / (float) bottom),
					(lineRightX - lineLeftX) / (data.length - 1) * (i + 1)
							+ lineLeftX, bottom / 5 * 4 - data[i + 1]
							* ((line4Y - line1Y) / (float) bottom), lineChartPaint);
		}
	}

	/**
	 * description：数据和坐标点计算
	 * 
	 * @param hour1
	 * @param hour2
	 * @param hour3
	 * @param data
	 */
	public void initData(int hour1, int hour2, int hour3, int[] data) {
		// 数据点初始化
		left = 30;
		top = 0;
		right = Global_ScreenData.getScreen_width() - 30;
		bottom = 450;

		backgroundrRectF = new RectF(left, top, right, bottom);

		lineLeftX = left + 80;
		lineRightX = right - 50;
		// With bottom = 450, the guide lines fall at y = 90, 180, 270 and 360.
		line1Y = bottom / 5;
		line2Y = bottom / 5 * 2;
		line3Y = bottom / 5 * 3;
		line4Y = bottom / 5 * 4;

		this.hour1 = hour1;
		this.hour2 = hour2;
		this.hour3 = hour3;

		this.data = data;
		maxData = maxInt(data);// 找出Y轴的最大值
	}

	/**
	 * description：画笔
	 */
	public void initPaint() {
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLUE);

		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setAntiAlias(true);// 抗锯齿

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(28);

		lineChartPaint = new Paint();
		lineChartPaint.setColor(Color.WHITE);
		lineChartPaint.setAntiAlias(true);// 抗锯齿
	}

	/**
	 * 
	 * description：比较大小
	 * 
	 * @param data
	 * @return
	 */
	public int maxInt(int[] data) {
		// Starts at 0 and keeps only strictly larger values, so ties keep the first index, and an
		// array with no positive value leaves maxDataPosition as it was. The default data gives
		// 567 at index 9.
		int temp = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > temp) {
				temp = data[i];
				maxDataPosition=i;
			}
		}
		return temp;
	}
}
