/*
 * Blinks a light: a black disc of radius screen width / 40 is drawn at (r, r) so it touches the
 * view's top-left corner. A disc 1 px smaller on top of it swaps between red and white each frame,
 * leaving a thin black rim.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.data.Global_ScreenData;

public class Custom_LightView extends View {
	Paint backPaint, onePaint, twoPaint;// 背景圆的画笔        以及闪动圆的画笔
	int backCircleRadius, frontCircleRadius;

	int count=1;
	public Custom_LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawLight(canvas);
		// The next frame is asked for 100 ms on, which paces the blinking without holding the UI thread.
		postInvalidateDelayed(100);
	}

	public void drawLight(Canvas canvas) {
		canvas.drawCircle(backCircleRadius, backCircleRadius, backCircleRadius,backPaint);
		// count runs 2 to 10 and then wraps to 1, so its parity alternates on every frame (10 is
		// even, 1 is odd) and the colours swap every 100 ms.
		count++;
		if(count>10){
			count=1;
		}
		if(count%2==1){
			canvas.drawCircle(backCircleRadius, backCircleRadius, frontCircleRadius,onePaint);
		}else{
			canvas.drawCircle(backCircleRadius, backCircleRadius, frontCircleRadius,twoPaint);
		}
		
	}

	public void init() {
		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setColor(Color.BLACK);
		
		onePaint = new Paint();
		onePaint.setAntiAlias(true);
		onePaint.setColor(Color.RED);
		
		twoPaint = new Paint();
		twoPaint.setAntiAlias(true);
		twoPaint.setColor(Color.WHITE);

		backCircleRadius = Global_ScreenData.getScreen_width() / 40;
		frontCircleRadius = backCircleRadius - 1;
	}

}
