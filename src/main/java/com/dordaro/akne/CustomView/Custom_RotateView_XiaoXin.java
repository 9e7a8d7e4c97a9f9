/*
 * Draws an animated air-quality gauge: two white rings, a white dot that moves one degree around
 * the outer ring on each frame, bubble outlines that pulse around that dot, a PM value with a
 * status label in the centre, and a bitmap below them for readings of 35 or less. The constructor
 * runs init for the paints, then initData for geometry that depends on screen size, a table of 360
 * orbit points and the bitmap, then initData2 for the reading and its text layout. onDraw reads
 * these shared fields, moves the angle and bubble counters forward, and asks for the next frame
 * itself, so the animation keeps running while the view is drawn.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.R;
import com.dordaro.akne.data.Global_ScreenData;

public class Custom_RotateView_XiaoXin extends View {
	// 定义画笔
	Paint backCirclePaint, secondCirclePaint, colorChangePaint,
			littleCirclePaint, text1Paint, text2Paint, bitmapPaint,
			littleCircle1Paint, littleCircle2Paint;
	// 背景图
	Bitmap bitmap;
	// 圆心坐标点
	float circleX, circleY, backCircleRadius, secondCircleRadius,
			littleCircleX, littleCircleY, littleCircleRadius,
			littleCircle1Radius, littleCircle2Radius;

	/**
	 * Working angle, used only while initData builds the orbit table.
	 */
	double angleRadians;
	// 用于保存原始点坐标
	float[][] orginalPoint = new float[360][2];
	/**
	 * Index into orginalPoint; drawCircle sets it back to 0 when it reaches 360, before using it,
	 * so the index stays between 0 and 359.
	 */
	int angle = 0;// 获得每个角度，以便计算坐标点
	/**
	 * Frame counter for the bubbles; it cycles through 0 to 100, which is 101 frames per pulse.
	 */
	int drawCircleCount = 0; // 绘制泡泡的计数，超过100时归零
	// 文字和图片的绘制位置
	int text1Top, text1Left, text2Top, text2Left, bitmapTop, bitmapLeft;
	// 绘制的PM值
	int pm;
	// 绘制的PM值文字的长度和空气状态文字的长短
	int pmLegth = 0, airStateLegth = 0;
	// 空气状态字符串
	String airState;

	/**
	 * The order matters: initData2 reads text sizes set by init, and the bitmap size and circle
	 * centre set by initData. The default reading of 76 falls in the third band, so it has two
	 * digits and a four-character label.
	 */
	public Custom_RotateView_XiaoXin(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initData();
		initData2(76);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// postInvalidate at the end of every draw schedules another one, and each frame moves the
		// dot one degree, so a full lap takes 360 frames.
		synchronized (canvas) {
			drawCircle(canvas);
			drawText(canvas);
			// 刷新
			postInvalidate();
		}

	}

	/**
	 * 绘制圆心
	 * 
	 * @param canvas
	 */
	public void drawCircle(Canvas canvas) {
		// 绘制空心圆
		canvas.drawCircle(circleX, circleY, backCircleRadius, backCirclePaint);
		// The inner ring uses a 10 px stroke and the outer ring a 2 px stroke.
		canvas.drawCircle(circleX, circleY, secondCircleRadius,
				secondCirclePaint);

		// 绘制实心的点
		if (angle >= 360) {
			// The wrap check runs before the array is read, so angle 360 never reaches
			// orginalPoint.
			angle = 0;
		}
		// Entry 0 of the table lies at -1 degree. Because canvas y grows downward, negative angles
		// put the points above the centre line, so the dot moves counterclockwise on screen.
		canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
				littleCircleRadius, littleCirclePaint);

		// 绘制泡泡
		if (drawCircleCount > 100) {
			// With the reset at 101, a value of 100 draws no bubble, and the next frame starts
			// again at 0.
			drawCircleCount = 0;
		}
		// Counts 0 to 24 and 100 draw no bubble, 25 to 74 draw the radius-15 outline, and 75 to 99
		// draw the radius-15 and radius-25 outlines together, so the bubble grows in two steps.
		if (drawCircleCount >= 25 && drawCircleCount < 50) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 50 && drawCircleCount < 75) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 75 && drawCircleCount < 100) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle1Radius, littleCircle1Paint);
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1],
					littleCircle2Radius, littleCircle2Paint);
		}
		// Both counters advance after drawing; angle goes past 359 only until the next frame's
		// wrap check.
		drawCircleCount++;
		angle++;
	}

	/**
	 * 绘制在空心圆中的文字
	 * 
	 * @param canvas
	 */
	public void drawText(Canvas canvas) {
		// 绘制PM值
		if (pm <= 500) {

			// text1Paint is centre-aligned, so passing circleX centres the number on the gauge
			// whatever its digit count.
			canvas.drawText(pm + "", circleX, text1Top, text1Paint);
		} else {
			// Readings above 500 appear as ">500", even though initData2 keeps choosing a label
			// band up to 1000 and beyond.
			canvas.drawText(">500", circleX, text1Top, text1Paint);
		}

		// 绘制空气状态文字
		canvas.drawText(airState + "", circleX, text2Top - 10, text2Paint);
		// The bitmap appears only for the first band, the same threshold at which initData2 keeps
		// the label higher.
		if (pm <= 35) {
			// The bitmap moves up by a different amount for each width: 15 px at 640, 20 px at 540
			// and 40 px at 480; other widths use bitmapTop unchanged.
			if (Global_ScreenData.getScreen_width() == 640) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 15,
						bitmapPaint);
			} else if (Global_ScreenData.getScreen_width() == 540) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 20,
						bitmapPaint);
			} else if (Global_ScreenData.getScreen_width() == 480) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 40,
						bitmapPaint);
			} else {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, bitmapPaint);
			}
		}
	}

	/**
	 * 初始化画笔
	 */
	public void init() {
		// 空心圆画笔
		backCirclePaint = new Paint();
		backCirclePaint.setAntiAlias(true);
		backCirclePaint.setColor(Color.WHITE);
		backCirclePaint.setStyle(Paint.Style.STROKE);
		backCirclePaint.setStrokeWidth(2);
		// 内层圆环画笔
		secondCirclePaint = new Paint();
		secondCirclePaint.setAntiAlias(true);
		secondCirclePaint.setColor(Color.WHITE);
		secondCirclePaint.setStyle(Paint.Style.STROKE);
		// The inner ring is drawn five times thicker than the outer ring.
		secondCirclePaint.setStrokeWidth(10);
		// 弧度以及圆点的画笔
		colorChangePaint = new Paint();
		colorChangePaint.setAntiAlias(true);
		colorChangePaint.setColor(Color.parseColor("#83CA3E"));
		// 画在弧度下的小圆点
		littleCirclePaint = new Paint();
		littleCirclePaint.setAntiAlias(true);
		littleCirclePaint.setColor(Color.WHITE);

		// 画在弧度下的小圆泡
		littleCircle1Paint = new Paint();
		littleCircle1Paint.setAntiAlias(true);
		littleCircle1Paint.setColor(Color.WHITE);
		littleCircle1Paint.setStyle(Paint.Style.STROKE);
		// The bubble paints use a stroke style, so the bubbles are 1 px outlines around the filled
		// dot.
		littleCircle1Paint.setStrokeWidth(1);
		littleCircle2Paint = new Paint();
		littleCircle2Paint.setAntiAlias(true);
		littleCircle2Paint.setColor(Color.WHITE);
		littleCircle2Paint.setStyle(Paint.Style.STROKE);
		littleCircle2Paint.setStrokeWidth(1);
		// 第一行文字
		text1Paint = new Paint();
		text1Paint.setAntiAlias(true);
		// With centre alignment, the x passed to drawText is the middle of the text, not its left
		// edge.
		text1Paint.setTextAlign(Paint.Align.CENTER);
		text1Paint.setColor(Color.WHITE);
		text1Paint.setTypeface(Typeface.MONOSPACE);
		text1Paint.setTextSize(90);
		// 第二行文字
		text2Paint = new Paint();
		text2Paint.setAntiAlias(true);
		text2Paint.setTextAlign(Paint.Align.CENTER);
		text2Paint.setColor(Color.WHITE);
		text2Paint.setTextSize(40);
		// bitmap
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

	}

	/**
	 * Centre and radii come from the screen size in Global_ScreenData, read once when the view is
	 * built. Widths 640, 540 and 480, and the 800x1280 screen, have their own divisors. For width
	 * 640: circleX = 320, backCircleRadius = 640/3.7 ≈ 172.97 and secondCircleRadius = 640/4.6 ≈
	 * 139.13.
	 */
	public void initData() {
		// 数据初始化
		if (Global_ScreenData.getScreen_width() == 640) {
			// 设定圆心位置和半径
			circleX = Global_ScreenData.getScreen_width() / 2;
			// The centre sits a quarter of the width down plus a fraction of the height; the
			// divisor is 25 here, 12 for the tuned sizes below and 15 for the rest.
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

		} else if ((Global_ScreenData.getScreen_width() == 800)
				&& Global_ScreenData.getScreen_height() == 1280) {

			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;
		}

		else {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4
					+ Global_ScreenData.getScreen_height() / 15;
			// For any other width, such as 1080, the rings get radius 360 and 270.
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;

		}

		// 设定旋转小圆点的位置和半径
		littleCircleX = circleX + backCircleRadius;
		littleCircleY = circleY;
		// The dot has radius 10, and the two bubble outlines have radius 15 and 25.
		littleCircleRadius = 10f;
		littleCircle1Radius = littleCircleRadius + 5f;
		littleCircle2Radius = littleCircle1Radius + 10f;
		// 计算旋转的角度和起始坐标,并且存放在orginalPoint数组中
		angleRadians = 0;
		// Because the angle is decremented before use, entry i holds the point at -(i+1) degrees.
		// For example, i = 89 is at -90 degrees: cos 0, sin -1, which gives (circleX, circleY -
		// backCircleRadius), the top of the outer ring.
		for (int i = 0; i < 360; i++) {
			angleRadians = angleRadians - (Math.PI / 180);
			double x = (circleX + (Math.cos(angleRadians) * backCircleRadius));
			double y = (circleY + (Math.sin(angleRadians) * backCircleRadius));
			orginalPoint[i][0] = (float) x;
			orginalPoint[i][1] = (float) y;
		}
		// 加载图片
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_to_friend2);
	}

	/**
	 * 根据当前的PM值来设定显示的文字以及位置
	 * 
	 * @param pm
	 */
	public void initData2(int pm) {
		// Sets the reading, picks its label band and computes the text and bitmap positions. It
		// does not invalidate, but the continuous redraw in onDraw shows the new value on the next
		// frame.
		this.pm = pm;
		// 根据PM值确定空气状态文字以及文字长度
		if (pm <= 35) {
			// pmLegth counts the digits of the reading; for example, 9 gives 1 and 35 gives 2.
			airState = "空气质量优";
			if (pm < 10) {
				pmLegth = 1;
			} else {
				pmLegth = 2;
			}
			airStateLegth = 5;
		} else if (pm <= 75) {
			airState = "空气质量良";
			pmLegth = 2;
			airStateLegth = 5;
		} else if (pm <= 115) {
			airState = "轻度污染";
			if (pm < 100) {
				pmLegth = 2;
			} else {
				pmLegth = 3;
			}
			airStateLegth = 4;
		} else if (pm <= 150) {
			airState = "中度污染";
			pmLegth = 3;
			airStateLegth = 4;
		} else if (pm <= 250) {
			airState = "重度污染";
			pmLegth = 3;
			airStateLegth = 4;
		} else if (pm < 1000) {
			// Readings from 251 to 999 have three digits, and 1000 or more have four, with the
			// same label.
			airState = "严重污染";
			pmLegth = 3;
			airStateLegth = 4;
		} else {
			airState = "严重污染";
			pmLegth = 4;
			airStateLegth = 4;
		}
		// The left offset grows with the digit count; at text size 90, two digits give circleX -
		// 54.
		if (pmLegth == 1) {
			text1Left = (int) (circleX - text1Paint.getTextSize() * 0.35);// 适配
		} else if (pmLegth == 2) {
			text1Left = (int) (circleX - text1Paint.getTextSize() * 0.6);// 适配
		} else if (pmLegth == 3) {
			text1Left = (int) (circleX - text1Paint.getTextSize() * 0.9);// 适配
		} else {
			text1Left = (int) (circleX - text1Paint.getTextSize() * 1.2);// 适配
		}
		// At size 90 this puts the number's baseline 45 px above the centre.
		text1Top = (int) (circleY - text1Paint.getTextSize() * 0.5);// 适配

		if (airStateLegth == 4) {
			// At size 40, a four-character label gives circleX - 80.
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2);// 适配

		} else if (airStateLegth == 5) {
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2.5);// 适配

		} else if (airStateLegth == 6) {
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2.8);// 适配

		} else {
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2.8);// 适配
		}
		// At size 40 the label baseline is 20 px below the centre, and drawText draws it 10 px
		// higher.
		text2Top = (int) (circleY + text2Paint.getTextSize() * 0.5);// 适配

		if (pm > 35) {
			// Above 35 the label drops 50 px lower, because no bitmap is drawn in that case.
			text2Top = text2Top + 50;
		}

		// The bitmap is centred horizontally, and its top is 1.25 of its own height below the
		// circle centre.
		bitmapLeft = (int) (circleX - bitmap.getWidth() / 2);
		bitmapTop = (int) (circleY + bitmap.getHeight() * 1.25);
		// These size changes come after the positions above are computed, so at width 480 text1Top
		// still comes from size 90. A later call to initData2 works from the changed sizes.
		if (Global_ScreenData.getScreen_width() == 1080) {
			text2Paint.setTextSize(50);
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2.8);// 适配
			text1Top = text1Top - 40;
		} else if (Global_ScreenData.getScreen_width() == 480) {
			text2Paint.setTextSize(30);
			text1Paint.setTextSize(70);
			text2Left = (int) (circleX - text2Paint.getTextSize() * 2.8);// 适配
		}
	}

}
