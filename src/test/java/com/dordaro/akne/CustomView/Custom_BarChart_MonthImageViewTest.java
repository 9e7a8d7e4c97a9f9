/*
 * Checks that initData2 turns each day's 24 hourly values into counts per band, and that a 31-day
 * chart draws without error.
 */
package com.dordaro.akne.CustomView;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Custom_BarChart_MonthImageViewTest {

	@Test
	public void eachDaysHoursAreCountedIntoSixBandsAndDrawn() {
		Custom_BarChart_MonthImageView view = new Custom_BarChart_MonthImageView(RuntimeEnvironment.getApplication(), null);
		int[][] days = new int[31][24];
		// Pairs sit on both sides of each band edge (35|36, 75|76, 115|116, 150|151, 250|251),
		// plus 500. Counting the 13 zeros, 14 values fall in the lowest band and 2 in each of the
		// others.
		int[] edges = {35, 36, 75, 76, 115, 116, 150, 151, 250, 251, 500};
		System.arraycopy(edges, 0, days[0], 0, edges.length); // the other 13 hours are 0
		view.initData2(days, 31);
		assertArrayEquals(new int[] {14, 2, 2, 2, 2, 2}, view.datas[0]);
		// A day of all zeros puts all 24 hours in the first band.
		assertArrayEquals(new int[] {24, 0, 0, 0, 0, 0}, view.datas[30]);
		view.draw(new Canvas(Bitmap.createBitmap(310, 100, Bitmap.Config.ARGB_8888))); // a 31-day month draws
	}
}
