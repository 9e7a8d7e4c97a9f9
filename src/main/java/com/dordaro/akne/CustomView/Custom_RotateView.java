/*
 * Animates a circular air-quality gauge: two concentric white rings, a dot that circles the outer
 * ring one degree per frame with pulsing rings around it, and the PM value, a label and a bitmap
 * in the centre. The constructor must call init, then initData, then initData2, because initData2
 * reads the text paints from init and the centre from initData. onDraw draws the circles, then the
 * text, and requests another frame each time, so angle and drawCircleCount advance once per frame.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.R;
import com.dordaro.akne.data.Global_ScreenData;

public class Custom_RotateView extends View {
	Paint backCirclePaint, secondCirclePaint, littleCirclePaint;
	float circleX, circleY, backCircleRadius, secondCircleRadius,
			littleCircleX, littleCircleY, littleCircleRadius;

	double angleRadians;
	// 圆周上360个点的坐标
	float[][] orginalPoint = new float[360][2];
	/**
	 * angle is both the dot's index into orginalPoint and its per-frame step; drawCircle wraps it
	 * to 0 at 360.
	 */
	int angle = 0;

	Paint littleCircle1Paint;
	float littleCircle1Radius;

	Paint littleCircle2Paint;
	float littleCircle2Radius;

	int drawCircleCount = 0;

	Paint colorChangePaint;

	Paint text1Paint, text2Paint;
	/**
	 * pmLegth and airStateLegth are character counts set by initData2, used only to pick
	 * horizontal text offsets.
	 */
	int pm, pmLegth = 0, airStateLegth = 0;
	String airState;
	int text1Left, text1Top, text2Left, text2Top;

	Paint bitmapPaint;
	Bitmap bitmap;
	int bitmapLeft, bitmapTop;

	public Custom_RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initData();
		initData2(37);// 默认
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawCircle(canvas);

		drawText(canvas);

		postInvalidate();
	}

	/**
	 * description：一个背景圆，一个小点绕背景圆外围转动
	 * 
	 * @param canvas
	 */
	public void drawCircle(Canvas canvas) {
		// 画背景最大的圆
		canvas.drawCircle(circleX, circleY, backCircleRadius, backCirclePaint);
		// 画背景第二大的圆
		canvas.drawCircle(circleX, circleY, secondCircleRadius,
				secondCirclePaint);

		// The reset runs before the lookup, so orginalPoint is never indexed past 359; one full
		// turn takes 360 frames.
		if (angle >= 360) {
			angle = 0;
		}
		// 画小点
		canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
				littleCircleRadius, littleCirclePaint);

		// The reset happens when the counter reaches 101, so one pulse cycle is 101 frames: 0–24
		// draw no ring, 25–74 the 15-pixel ring, 75–99 both the 15- and 25-pixel rings, and 100
		// none.
		if (drawCircleCount > 100) {
			drawCircleCount = 0;
		}
		// 画小点周围扩散的圆
		if (drawCircleCount >= 25 && drawCircleCount < 50) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 50 && drawCircleCount < 75) {
			// 画小点周围扩散的圆
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 75 && drawCircleCount < 100) {
			// 画小点周围扩散的圆
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle2Radius, littleCircle2Paint);
		}
		// 一次绘制加一次
		drawCircleCount++;
		angle++;

	}

	public void drawText(Canvas canvas) {
		canvas.drawText(pm + "", text1Left, text1Top, text1Paint);
		canvas.drawText(airState + "", text2Left, text2Top, text2Paint);

		// The bitmap is raised 15 pixels on 640-wide screens and 20 on 540- and 480-wide ones;
		// other widths draw it at bitmapTop. It is never null here, because every branch of
		// initData2 assigns it.
		if (Global_ScreenData.getScreen_width() == 640) {
			canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 15, bitmapPaint);
		} else if (Global_ScreenData.getScreen_width() == 540) {
			canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 20, bitmapPaint);
		} else if (Global_ScreenData.getScreen_width() == 480) {
			canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 20, bitmapPaint);
		} else {
			canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, bitmapPaint);
		}

	}

	/**
	 * description：初始化一些工具
	 */
	public void init() {
		backCirclePaint = new Paint();
		backCirclePaint.setAntiAlias(true);
		backCirclePaint.setColor(Color.WHITE);
		backCirclePaint.setStyle(Paint.Style.STROKE);// 空心
		backCirclePaint.setStrokeWidth(2);// 线宽

		secondCirclePaint = new Paint();
		secondCirclePaint.setAntiAlias(true);
		secondCirclePaint.setColor(Color.WHITE);
		secondCirclePaint.setStyle(Paint.Style.STROKE);// 空心
		secondCirclePaint.setStrokeWidth(10);// 线宽

		colorChangePaint = new Paint();
		colorChangePaint.setAntiAlias(true);
		colorChangePaint.setColor(Color.parseColor("#83CA3E"));

		littleCirclePaint = new Paint();
		littleCirclePaint.setAntiAlias(true);
		littleCirclePaint.setColor(Color.WHITE);

		littleCircle1Paint = new Paint();
		littleCircle1Paint.setAntiAlias(true);
		littleCircle1Paint.setColor(Color.WHITE);
		littleCircle1Paint.setStyle(Paint.Style.STROKE);// 空心
		littleCircle1Paint.setStrokeWidth(1);// 线宽

		littleCircle2Paint = new Paint();
		littleCircle2Paint.setAntiAlias(true);
		littleCircle2Paint.setColor(Color.WHITE);
		littleCircle2Paint.setStyle(Paint.Style.STROKE);// 空心
		littleCircle2Paint.setStrokeWidth(1);// 线宽

		text1Paint = new Paint();
		text1Paint.setAntiAlias(true);
		text1Paint.setColor(Color.WHITE);
		text1Paint.setTextSize(90);

		text2Paint = new Paint();
		text2Paint.setAntiAlias(true);
		text2Paint.setColor(Color.WHITE);
		text2Paint.setTextSize(35);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

	}

	/**
	 * description：初始化数据
	 */
	public void initData() {
		// Each branch sets the centre and the two ring radii for one screen size. For example, a
		// 640-wide screen gets radii of about 173 (640 / 3.7) and 139 (640 / 4.6), while unmatched
		// sizes use a third and a quarter of the width.
		if (Global_ScreenData.getScreen_width() == 640) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 25;
			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.7);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.6);
		} else if (Global_ScreenData.getScreen_width() == 540) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.1);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.1);
		} else if (Global_ScreenData.getScreen_width() == 480) {
			circleX = Global_ScreenData.getScreen_width() / 2;

			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 12;

			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.1);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.1);
		} else if (Global_ScreenData.getScreen_width() == 800
				&& Global_ScreenData.getScreen_height() == 1280) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;
		} else {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 15;
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;
		}

		littleCircleX = circleX + backCircleRadius;
		littleCircleY = circleY;
		littleCircleRadius = 10;
		littleCircle1Radius = littleCircleRadius + 5;
		littleCircle2Radius = littleCircle1Radius + 10;

		// angleRadians steps down one degree before each point, so index 0 is at -1 degree and
		// index 359 at -360, the rightmost point. Canvas y grows downward, so the first points sit
		// just above the centre line and the dot travels counterclockwise on screen.
		angleRadians = 0;
		// 把360个圆周上的点都处理出来
		for (int i = 0; i < 360; i++) {
			angleRadians -= (Math.PI / 180);
			double x = circleX + backCircleRadius * Math.cos(angleRadians);
			double y = circleY + backCircleRadius * Math.sin(angleRadians);

			orginalPoint[i][0] = (float) x;
			orginalPoint[i][1] = (float) y;
		}
	}

	/**
	 * description：pm值对应的文字，颜色什么的计算
	 */
	public void initData2(int pm) {
		this.pm = pm;
		// The bands end at 35, 75, 115, 150 and 250, with one more above 250. Each sets the label,
		// its character count, colorChangePaint's colour and the bitmap; the default 37 falls in
		// the second band.
		if (pm <= 35) {
			airState = "空气质量优";
			// pmLegth comes from the band and these thresholds rather than from counting digits;
			// bands above 115 always set 3.
			if (pm < 10) {
				pmLegth = 1;
			} else {
				pmLegth = 2;
			}
			airStateLegth = 5;
			colorChangePaint.setColor(Color.parseColor("#0099FF"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_to_friend2);// 分享

		} else if (pm <= 75) {
			airState = "空气质量良";
			pmLegth = 2;
			airStateLegth = 5;
			colorChangePaint.setColor(Color.parseColor("#83CA3E"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lijijinghua);
		} else if (pm <= 115) {
			airState = "轻度污染";
			if (pm < 100) {
				pmLegth = 2;
			} else {
				pmLegth = 3;
			}
			airStateLegth = 4;
			colorChangePaint.setColor(Color.parseColor("#FDDC2F"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lijijinghua);
		} else if (pm <= 150) {
			airState = "中度污染";
			pmLegth = 3;
			airStateLegth = 4;
			colorChangePaint.setColor(Color.parseColor("#FF8C53"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lijijinghua);
		} else if (pm <= 250) {
			airState = "重度污染";
			pmLegth = 3;
			airStateLegth = 4;
			colorChangePaint.setColor(Color.parseColor("#EE5746"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lijijinghua);
		} else {
			airState = "严重污染";
			pmLegth = 3;
			airStateLegth = 4;
			colorChangePaint.setColor(Color.parseColor("#EE5746"));
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lijijinghua);
		}

		// Centres the number by shifting it left by a fraction of the 90-pixel text size: 31.5 for
		// one digit, 54 for two, 81 for three and 90 otherwise. The default 37 therefore starts at
		// circleX - 54.
		if (pmLegth == 1) {
			text1Left = (int) (circleX - (text1Paint.getTextSize() * 0.35));
		} else if (pmLegth == 2) {
			text1Left = (int) (circleX - (text1Paint.getTextSize() * 0.6));
		} else if (pmLegth == 3) {
			text1Left = (int) (circleX - (text1Paint.getTextSize() * 0.9));
		} else {
			text1Left = (int) (circleX - (text1Paint.getTextSize() * 1));
		}
		text1Top = (int) (circleY - (text1Paint.getTextSize() * 0.5));
		// A 4-character label starts 70 pixels left of centre and a 5-character one 87.5, that is
		// 2 and 2.5 times the 35-pixel text size. Every band sets one of these two counts, so
		// text2Left is always assigned.
		if (airStateLegth == 4) {
			text2Left = (int) (circleX - (text2Paint.getTextSize() * 2));
		} else if (airStateLegth == 5) {
			text2Left = (int) (circleX - (text2Paint.getTextSize() * 2.5));
		}
		text2Top = (int) (circleY + (text2Paint.getTextSize() * 0.5));
		// The bitmap is centred horizontally, with its top 1.25 bitmap heights below the centre;
		// drawText may raise it further depending on screen width.
		bitmapLeft = (int) (circleX - (bitmap.getWidth() / 2));
		bitmapTop = (int) (circleY + (bitmap.getHeight() * 1.25));
	}

}
