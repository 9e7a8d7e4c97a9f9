/*
 * Animates a cloud bitmap at a fixed x of 100 px, bobbing it between y = 30 and y = 60 by one
 * pixel per frame. drawCloud both paints the bitmap and advances its position, and onDraw keeps
 * scheduling frames.
 */
package com.dordaro.akne.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordaro.akne.R;

public class Custom_CloudView extends View {

	Bitmap cloudBitmap;
	Paint paint;

	int x = 100, y = 30;
	/**
	 * True while the cloud rises (y decreasing); it flips at the 30 and 60 bounds.
	 */
	boolean upOrDown = false;

	public Custom_CloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCloud(canvas);
		// The next frame is asked for 10 ms on, which paces the animation without holding the UI thread.
		postInvalidateDelayed(10);
	}

	public void drawCloud(Canvas canvas) {
		canvas.drawBitmap(cloudBitmap, x, y, paint);
		if (y <= 30) {
			upOrDown = false;
		} else if (y >= 60) {
			upOrDown = true;
		}
		if (upOrDown) {
			y--;
		} else {
			y++;
		}
	}

	public void init() {
		paint = new Paint();
		cloudBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_cloud);
	}
}
