/*
 * Draws an animated circular gauge: two concentric white rings, a small dot that moves one degree
 * per frame around the outer ring with pulsing halo rings, a numeric reading, a status label and a
 * bitmap below the centre. The constructor must run init (paints), then initData (ring geometry
 * and the 360 dot positions), then initData2, because initData2 reads the paints' text sizes and
 * the circle centre. initData2 picks the label, the bitmap and the text offsets from a reading,
 * recycling the previous bitmap each time. onDraw draws and then requests another draw, so the
 * animation never stops.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.R;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;

public class Custom_RotateView_KH extends View {
	Paint backCirclePaint;
	Paint secondCirclePaint;
	Paint littleCirclePaint;
	Paint colorChangePaint;
	Paint text1Paint;
	Paint text2Paint;
	Paint bitmapPaint;
	Paint littleCircle1Paint;
	Paint littleCircle2Paint;
	/**
	 * Precomputed dot positions, one per degree, each holding [x, y]; filled by initData and
	 * indexed by angle.
	 */
	float[][] orginalPoint = new float[360][2];
	float circleX;
	float circleY;
	float littleCircleX;
	float littleCircleY;
	float littleCircleRadius;
	float littleCircle1Radius;
	float littleCircle2Radius;
	float backCircleRadius;
	float secondCircleRadius;
	double radian;
	int text1Left;
	int text1Top;
	int text2Left;
	int text2Top;
	int bitmapLeft;
	int bitmapTop;
	int pm;
	String airState;
	int pmLegth;
	int airStateLegth;
	Bitmap bitmap;
	/**
	 * Index into orginalPoint for the current frame; wraps from 360 back to 0 in drawCircle.
	 */
	int angle = 0;
	/**
	 * Frame counter for the halo pulse; drawCircle resets it to 0 once it passes 100, so one pulse
	 * lasts 101 frames.
	 */
	int drawCircleCount = 0;

	/**
	 * The counters are zeroed before initData2 runs, because branches that don't assign them keep
	 * the old value. The default reading of 35 falls in the first band, so mode 0 shows the first
	 * label with the share_to_friend2 bitmap. When Global_Data.ourOrKH is neither 0 nor 1,
	 * initData2 is not called and bitmap stays unset.
	 */
	public Custom_RotateView_KH(Context context, AttributeSet attrs) {
		super(context, attrs);
		pmLegth = 0;
		airStateLegth = 0;
		init();
		initData();
		if (Global_Data.ourOrKH == 0) {
			initData2(35, "空气质量优");
		} else if (Global_Data.ourOrKH == 1) {
			initData2(35, "空气质量1级");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing both parts in one block keeps the dot and the text from the same frame together.
		synchronized (canvas) {

			drawCircle(canvas);
			drawText(canvas);
			// Requests the next frame straight away, so each pass moves the dot one step; a full
			// lap takes 360 frames.
			postInvalidate();
		}
	}

	/**
	 * After this call drawText skips the bitmap, and the next initData2 call decodes a new one;
	 * the isRecycled check stops a second recycle of the same bitmap.
	 */
	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public void drawCircle(Canvas canvas) {
		canvas.drawCircle(circleX, circleY, backCircleRadius, backCirclePaint);
		canvas.drawCircle(circleX, circleY, secondCircleRadius, secondCirclePaint);
		// Wrapped before indexing, because angle is incremented after drawing and can reach 360,
		// which is one past the end of orginalPoint.
		if (angle >= 360) {
			angle = 0;
		}
		canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1], littleCircleRadius, littleCirclePaint);
		// The check is > 100, not >= 100, so the value 100 is drawn once with no halo before the
		// counter returns to 0.
		if (drawCircleCount > 100) {
			drawCircleCount = 0;
		}
		// Pulse phases: counts 0–24 show the bare dot; 25–74 add a ring of radius 15; 75–99 add
		// rings of radius 15 and 25. For example, at count 80 both rings are drawn around
		// orginalPoint[angle].
		if (drawCircleCount >= 25 && drawCircleCount < 50) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1], littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 50 && drawCircleCount < 75) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1], littleCircle1Radius, littleCircle1Paint);
		} else if (drawCircleCount >= 75 && drawCircleCount < 100) {
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1], littleCircle1Radius, littleCircle1Paint);
			canvas.drawCircle(orginalPoint[angle][0], orginalPoint[angle][1], littleCircle2Radius, littleCircle2Paint);
		}
		drawCircleCount++;
		angle++;
	}

	public void drawText(Canvas canvas) {
		if (!Global_Data.mHideFlag) {
			if (pm <= 500) {
				// Text uses centre alignment, so x is the circle centre itself; text1Top is the
				// baseline set by initData2.
				canvas.drawText(String.valueOf(pm), circleX, text1Top, text1Paint);
			} else {
				// Any reading above 500 is shown as this fixed string instead of the number.
				canvas.drawText(">500", circleX, text1Top, text1Paint);
			}
		}

		// The label is raised 10 pixels above the baseline computed in initData2.
		canvas.drawText(String.valueOf(airState), circleX, text2Top - 10, text2Paint);
		if (!bitmap.isRecycled()) {
			// Per-width vertical nudges for the bitmap: 15, 20 or 40 pixels up at widths 640, 540
			// and 480; other widths use bitmapTop as computed.
			if (Global_ScreenData.getScreen_width() == 640) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 15, bitmapPaint);
			} else if (Global_ScreenData.getScreen_width() == 540) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 20, bitmapPaint);
			} else if (Global_ScreenData.getScreen_width() == 480) {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop - 40, bitmapPaint);
			} else {
				canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, bitmapPaint);
			}

		}

	}

	/**
	 * Builds every Paint once; initData2 later reads the default text sizes (90 and 40) from
	 * text1Paint and text2Paint, so this must run first.
	 */
	public void init() {
		backCirclePaint = new Paint();
		backCirclePaint.setAntiAlias(true);
		backCirclePaint.setColor(Color.WHITE);
		// The back ring is a 2-pixel outline and the second ring a 10-pixel outline; neither is
		// filled.
		backCirclePaint.setStyle(Style.STROKE);
		backCirclePaint.setStrokeWidth(2);

		secondCirclePaint = new Paint();
		secondCirclePaint.setAntiAlias(true);
		secondCirclePaint.setColor(Color.WHITE);
		secondCirclePaint.setStyle(Style.STROKE);
		secondCirclePaint.setStrokeWidth(10);

		colorChangePaint = new Paint();
		colorChangePaint.setAntiAlias(true);
		colorChangePaint.setColor(Color.parseColor("#83CA3E"));

		littleCirclePaint = new Paint();
		littleCirclePaint.setAntiAlias(true);
		littleCirclePaint.setColor(Color.WHITE);

		littleCircle1Paint = new Paint();
		littleCircle1Paint.setAntiAlias(true);
		littleCircle1Paint.setColor(Color.WHITE);
		littleCircle1Paint.setStyle(Style.STROKE);
		littleCircle1Paint.setStrokeWidth(1);

		littleCircle2Paint = new Paint();
		littleCircle2Paint.setAntiAlias(true);
		littleCircle2Paint.setColor(Color.WHITE);
		littleCircle2Paint.setStyle(Style.STROKE);
		littleCircle2Paint.setStrokeWidth(1);

		text1Paint = new Paint();
		text1Paint.setAntiAlias(true);
		text1Paint.setTextAlign(Align.CENTER);
		text1Paint.setColor(Color.WHITE);
		text1Paint.setTextSize(90);

		text2Paint = new Paint();
		text2Paint.setAntiAlias(true);
		text2Paint.setTextAlign(Align.CENTER);
		text2Paint.setColor(Color.WHITE);
		text2Paint.setTextSize(40);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

	}

	/**
	 * Sets the centre and ring radii from the screen size reported by Global_ScreenData, then
	 * fills orginalPoint. For width 640 the centre x is 320, y is 160 plus height/25, and the
	 * outer radius is 640/3.7, about 173 pixels.
	 */
	public void initData() {
		if (Global_ScreenData.getScreen_width() == 640) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 25;
			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.7);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.6);
		} else if (Global_ScreenData.getScreen_width() == 540) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.1);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.1);
		} else if (Global_ScreenData.getScreen_width() == 480) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = (float) (Global_ScreenData.getScreen_width() / 3.1);
			secondCircleRadius = (float) (Global_ScreenData.getScreen_width() / 4.1);
		} else if (Global_ScreenData.getScreen_width() == 800 && Global_ScreenData.getScreen_height() == 1280) {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 12;
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;
		} else {
			circleX = Global_ScreenData.getScreen_width() / 2;
			circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 15;
			backCircleRadius = Global_ScreenData.getScreen_width() / 3;
			secondCircleRadius = Global_ScreenData.getScreen_width() / 4;
		}

		littleCircleX = circleX + backCircleRadius;
		littleCircleY = circleY;
		// The dot's radius is 10; the halo rings are 15 and 25, each derived from the previous.
		littleCircleRadius = 10;
		littleCircle1Radius = littleCircleRadius + 5;
		littleCircle2Radius = littleCircle1Radius + 10;
		radian = 0;
		double x, y;
		// one point per degree on the outer ring, stepping counter-clockwise
		for (int i = 0; i < 360; i++) {
			// The step is applied before the first point is stored, so orginalPoint[0] sits at
			// −1°, one degree off the rightmost point of the ring, and orginalPoint[359] lands on
			// 0° (−360°).
			radian -= Math.PI / 180;
			x = circleX + backCircleRadius * Math.cos(radian);
			// Android's y axis grows downward, so a negative angle puts the point above the
			// centre.
			y = circleY + backCircleRadius * Math.sin(radian);
			orginalPoint[i][0] = (float) x;
			orginalPoint[i][1] = (float) y;
		}
	}

	/**
	 * Maps a reading to one of seven bands (≤35, ≤75, ≤115, ≤150, ≤250, <1000, ≥1000), setting the
	 * label, its character count airStateLegth, the digit count pmLegth and the bitmap, then
	 * derives the text and bitmap positions. A negative reading falls in the first band with
	 * pmLegth 1.
	 */
	public void initData2(int pm) {
		this.pm = pm;
		if (pm <= 35) {
			airState = "空气质量优";
			// pmLegth estimates the number of digits: 5 gives 1, 35 gives 2.
			if (pm < 10) {
				pmLegth = 1;
			} else {
				pmLegth = 2;
			}
			airStateLegth = 5;
			// The old bitmap is recycled before the reference is replaced; each band repeats this
			// step.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_to_friend2);
		} else if (pm <= 75) {
			airState = "空气质量良";
			pmLegth = 2;
			airStateLegth = 5;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		} else if (pm <= 115) {

			airState = "轻度污染";
			if (pm < 100) {
				pmLegth = 2;
			} else {
				pmLegth = 3;
			}
			airStateLegth = 4;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		} else if (pm <= 150) {

			airState = "中度污染";
			pmLegth = 3;
			airStateLegth = 4;

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		} else if (pm <= 250) {

			airState = "重度污染";
			pmLegth = 3;
			airStateLegth = 4;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		} else if (pm < 1000) {
			airState = "严重污染";
			pmLegth = 3;
			airStateLegth = 4;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		} else {
			airState = "严重污染";
			pmLegth = 4;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
		}

		if (pmLegth == 1) {
			// Offsets scale with the current text size; with size 90 and pmLegth 2, text1Left is
			// circleX − 54.
			text1Left = (int) (circleX - 0.35 * text1Paint.getTextSize());
		} else if (pmLegth == 2) {
			text1Left = (int) (circleX - 0.6 * text1Paint.getTextSize());
		} else if (pmLegth == 3) {
			text1Left = (int) (circleX - 0.9 * text1Paint.getTextSize());
		} else {
			text1Left = (int) (circleX - 1.2 * text1Paint.getTextSize());
		}
		// The number's baseline sits half a text size above the centre: with size 90, circleY −
		// 45.
		text1Top = (int) (circleY - 0.5 * text1Paint.getTextSize());
		if (airStateLegth == 4) {
			text2Left = (int) (circleX - 2 * text2Paint.getTextSize());
		} else if (airStateLegth == 5) {
			text2Left = (int) (circleX - 2.5 * text2Paint.getTextSize());
		} else if (airStateLegth == 6) {
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());
		} else {
			text2Left = (int) (circleX - 3 * text2Paint.getTextSize());
		}

		// The label's baseline sits half its text size below the centre: with size 40, circleY +
		// 20.
		text2Top = (int) (circleY + 0.5 * text2Paint.getTextSize());
		// Centres the bitmap horizontally and places its top 1.25 bitmap heights below the centre;
		// a 100×40 bitmap at centre (320, 200) gets left 270 and top 250.
		bitmapLeft = (int) (circleX - bitmap.getWidth() / 2);
		bitmapTop = (int) (circleY + 1.25 * bitmap.getHeight());
		// Text sizes change only after the offsets above were computed with the old sizes, so the
		// first call at width 1080 uses size 90 for text1Top (then moves it up 30), while a later
		// call uses the new size 150.
		if (Global_ScreenData.getScreen_width() == 1080) {
			text1Paint.setTextSize(150);
			text2Paint.setTextSize(50);
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());
			text1Top = text1Top - 30;
		} else if (Global_ScreenData.getScreen_width() == 480) {
			text2Paint.setTextSize(30);
			text1Paint.setTextSize(70);
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());

		}

	}

	/**
	 * Same layout steps as initData2(int), but the label source depends on Global_Data.ourOrKH. In
	 * mode 0 the label comes from pm and airState1 is ignored; in mode 1 pm only sets pmLegth and
	 * the label is airState1 itself. For any other mode only the positions are recomputed from
	 * earlier state.
	 */
	public void initData2(int pm, String airState1) {
		this.pm = pm;
		if (Global_Data.ourOrKH == 0) {
			if (pm <= 35) {
				airState = "空气质量优";
				if (pm < 10) {
					pmLegth = 1;
				} else {
					pmLegth = 2;
				}
				airStateLegth = 5;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_to_friend2);
			} else if (pm <= 75) {
				airState = "空气质量良";
				pmLegth = 2;
				airStateLegth = 5;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (pm <= 115) {

				airState = "轻度污染";
				if (pm < 100) {
					pmLegth = 2;
				} else {
					pmLegth = 3;
				}
				airStateLegth = 4;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (pm <= 150) {

				airState = "中度污染";
				pmLegth = 3;
				airStateLegth = 4;

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (pm <= 250) {

				airState = "重度污染";
				pmLegth = 3;
				airStateLegth = 4;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (pm < 1000) {
				airState = "严重污染";
				pmLegth = 3;
				airStateLegth = 4;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else {
				// Unlike the one-argument version, this branch keeps the previous label, label
				// length and bitmap.
				pmLegth = 4;
			}
		} else if (Global_Data.ourOrKH == 1) {

			if (pm <= 35) {
				if (pm < 10) {
					pmLegth = 1;
				} else {
					pmLegth = 2;
				}
			} else if (pm <= 75) {
				pmLegth = 2;
			} else if (pm <= 115) {

				if (pm < 100) {
					pmLegth = 2;
				} else {
					pmLegth = 3;
				}
			} else if (pm <= 150) {

				pmLegth = 3;
			} else if (pm <= 250) {

				pmLegth = 3;
			} else if (pm < 1000) {
				pmLegth = 3;
			} else {
				pmLegth = 4;
			}
			// airState1 must be non-null in mode 1, since equals is called on it. Only the
			// first-grade label selects share_to_friend2; every other value, including unknown
			// ones, selects lijijinghua.
			if (airState1.equals("空气质量1级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_to_friend2);
			} else if (airState1.equals("空气质量2级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (airState1.equals("空气质量3级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (airState1.equals("空气质量4级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (airState1.equals("空气质量5级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else if (airState1.equals("空气质量6级")) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			} else {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lijijinghua);
			}
			airState = airState1;
			// Mode 1 labels always take the 6-character offset (2.8 text sizes), whatever the
			// string's real length.
			airStateLegth = 6;
		}

		if (pmLegth == 1) {
			text1Left = (int) (circleX - 0.35 * text1Paint.getTextSize());
		} else if (pmLegth == 2) {
			text1Left = (int) (circleX - 0.6 * text1Paint.getTextSize());
		} else if (pmLegth == 3) {
			text1Left = (int) (circleX - 0.9 * text1Paint.getTextSize());
		} else {
			text1Left = (int) (circleX - 1.2 * text1Paint.getTextSize());
		}
		text1Top = (int) (circleY - 0.5 * text1Paint.getTextSize());
		if (airStateLegth == 4) {
			text2Left = (int) (circleX - 2 * text2Paint.getTextSize());
		} else if (airStateLegth == 5) {
			text2Left = (int) (circleX - 2.5 * text2Paint.getTextSize());
		} else if (airStateLegth == 6) {
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());
		} else {
			text2Left = (int) (circleX - 3 * text2Paint.getTextSize());
		}

		text2Top = (int) (circleY + 0.5 * text2Paint.getTextSize());
		// Reads the bitmap's size, so a bitmap must have been decoded by this or an earlier call.
		bitmapLeft = (int) (circleX - bitmap.getWidth() / 2);
		bitmapTop = (int) (circleY + 1.25 * bitmap.getHeight());
		// Same late text-size override as the one-argument version: at width 1080 the text1Top
		// shift of 30 uses the old size on the first call.
		if (Global_ScreenData.getScreen_width() == 1080) {
			text1Paint.setTextSize(150);
			text2Paint.setTextSize(50);
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());
			text1Top = text1Top - 30;
		} else if (Global_ScreenData.getScreen_width() == 480) {
			text2Paint.setTextSize(30);
			text1Paint.setTextSize(70);
			text2Left = (int) (circleX - 2.8 * text2Paint.getTextSize());

		}
	}
}
