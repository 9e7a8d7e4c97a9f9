/*
 * Draws a month as up to 31 stacked bars, one per day, each split into six coloured bands by how
 * many of that day's readings fall in each value range. initData2 must get the readings first. It
 * counts them into datas and totals them into totalData, which drawRect uses to scale the bands so
 * a day's bar fills the chart height. onMeasure fixes the width from the screen size and
 * recomputes the bar width. onDraw asks for another frame on every pass, so the chart keeps
 * redrawing.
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

public class Custom_BarChart_MonthImageView extends View {
	int width, height;
	/**
	 * Band counts per day; after initData2 each row has six entries, one per value range.
	 */
	int[][] datas = new int[31][24];
	/**
	 * Raw readings per day as passed to initData2; drawRect uses them only to decide whether a day
	 * has anything to show.
	 */
	int[][] data0 = new int[31][24];

	/**
	 * Number of readings per day, the denominator that turns band counts into fractions of the bar
	 * height.
	 */
	int[] totalData;
	Paint littleRectPaint;

	float littleWidth;
	boolean ifDraw = true;
	int dataCount;

	public Custom_BarChart_MonthImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRect(canvas);
		postInvalidate();
	}

	public void drawRect(Canvas canvas) {
		for(int i = 0;i < datas.length;i ++){
			int allDayPlus = 0;
			for(int p= 0;p<data0[i].length;p++){
				allDayPlus = allDayPlus+data0[i][p];
			}
			// A day whose readings sum to zero is skipped entirely, as is every day of the zero
			// grid set up before initData2 is called.
			if(allDayPlus>0){
				ifDraw = true;		
			}else{
				ifDraw = false;
			}
			for (int j = 0; j < datas[i].length; j++) {
				if(ifDraw){
					if (j == 0) {
						littleRectPaint.setColor(Color.parseColor("#0099FF"));
						// Bands stack upward from a baseline at height - 30, which leaves 30 px
						// below the bars. Band j spans from the running count of the bands before
						// it to that count plus its own, scaled by (height - 30) / totalData[i].
						// Example: height 330 with 24 readings, 12 of them in band 0, gives a band
						// from 300 up to 150, so all bands together reach 0. The right edge stops
						// 1 px short to leave a gap between days.
						RectF rectF = new RectF(littleWidth * i, height - 30- (float) (height - 30) / totalData[i] * (datas[i][0]),
								littleWidth * (i + 1) - 1, height - 30);
						canvas.drawRect(rectF, littleRectPaint);
					} else if (j == 1) {
						littleRectPaint.setColor(Color.parseColor("#83CA3E"));
						RectF rectF = new RectF(littleWidth * i,height - 30- (float) (height - 30) / totalData[i] * (datas[i][0] + datas[i][1]),littleWidth * (i + 1) - 1,
								height - 30 - (float) (height - 30) / totalData[i] * (datas[i][0]));
						canvas.drawRect(rectF, littleRectPaint);
					} else if (j == 2) {
						littleRectPaint.setColor(Color.parseColor("#FDDC2F"));
						RectF rectF = new RectF(littleWidth * i,height - 30- (float) (height - 30) / totalData[i] * (datas[i][0] + datas[i][1] + datas[i][2]),
								littleWidth * (i + 1) - 1,height - 30 - (float) (height - 30) / totalData[i] * (datas[i][0] + datas[i][1]));
						canvas.drawRect(rectF, littleRectPaint);
					} else if (j == 3) {
						littleRectPaint.setColor(Color.parseColor("#FF8C53"));
						RectF rectF = new RectF(littleWidth * i,
								height - 30- (float) (height - 30) / totalData[i]* (datas[i][0] + datas[i][1] + datas[i][2] + datas[i][3]),
								littleWidth * (i + 1) - 1,
								height - 30- (float) (height - 30) / totalData[i]* (datas[i][0] + datas[i][1] + datas[i][2]));
						canvas.drawRect(rectF, littleRectPaint);
					} else if (j == 4) {
						littleRectPaint.setColor(Color.parseColor("#EE5746"));
						RectF rectF = new RectF(littleWidth * i,height - 30- (float) (height - 30) / totalData[i] * (datas[i][0] + datas[i][1] + datas[i][2] + datas[i][3]+ datas[i][4]),littleWidth * (i + 1) - 1,height - 30- (float) (height - 30) / totalData[i]* (datas[i][0] + datas[i][1] + datas[i][2] + datas[i][3]));
						canvas.drawRect(rectF, littleRectPaint);
					} else if (j == 5) {
						littleRectPaint.setColor(Color.parseColor("#EE5746"));
						RectF rectF = new RectF(littleWidth * i, height - 30
								- (float) (height - 30)	/ totalData[i]* (datas[i][0] + datas[i][1] + datas[i][2] + datas[i][3]+ datas[i][4]+ datas[i][5]), littleWidth * (i + 1)
								- 1,height - 30
								- (float) (height - 30) / totalData[i]* (datas[i][0] + datas[i][1] + datas[i][2] + datas[i][3]+ datas[i][4]));
						canvas.drawRect(rectF, littleRectPaint);
					}
				}

			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is ignored: the view is the screen width less 100 px, the same span
		// initData divides among 31 days.
		width = Global_ScreenData.screen_width - 100;
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		initData();
	}

	public int measureHeight(int measureSpec) {
		// Only an UNSPECIFIED height spec falls through to this 300 px default; AT_MOST and
		// EXACTLY both take the given size.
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
		// Example: a 1080 px screen gives 980 / 31, about 31.6 px per day.
		littleWidth = (Global_ScreenData.screen_width - 100) / 31.0f;
	}
	
	/**
	 * Counts each day's readings into six bands: <=35, <=75, <=115, <=150, <=250, above 250.
	 * Example: readings {20, 80, 300} give {1, 0, 1, 0, 0, 1}.
	 */
	public void initData2(int[][] data02,int dCount) {
		data0 = data02;
		// One row per day of the passed array, so a shorter array draws fewer bars; data0 holds
		// the caller's array itself, not a copy.
		datas = new int[data02.length][6];
		for(int i = 0;i < data02.length;i ++){
			int sums0 = 0;
			int sums1 = 0;
			int sums2 = 0;
			int sums3 = 0;
			int sums4 = 0;
			int sums5 = 0;
			for(int j = 0;j < data02[i].length;j ++){
				if(data02[i][j]<=35){
					sums0 ++;
				}else if(data02[i][j]<=75){
					sums1 ++;
				}else if(data02[i][j]<=115){
					sums2 ++;
				}else if(data02[i][j]<=150){
					sums3 ++;
				}else if(data02[i][j]<=250){
					sums4 ++;
				}else {
					sums5 ++;
				}
			}
			
			datas[i][0] = sums0;
			datas[i][1] = sums1;
			datas[i][2] = sums2;
			datas[i][3] = sums3;
			datas[i][4] = sums4;
			datas[i][5] = sums5;
		}

		// Recomputed here because init summed the earlier zero grid.
		totalData = getTotalData();
	}

	public void init() {
		littleRectPaint = new Paint();
		littleRectPaint.setAntiAlias(true);
		totalData = getTotalData();
	}

	public int[] getTotalData() {
		// Each entry is a row sum of datas, so after initData2 it equals that day's reading count.
		int[] result = new int[datas.length];

		for (int i = 0; i < datas.length; i++) {
			int dataCount = 0;
			for (int j = 0; j < datas[i].length; j++) {
				dataCount += datas[i][j];
			}
			result[i] = dataCount;
		}
		return result;
	}

}
