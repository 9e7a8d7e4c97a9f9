/*
 * Tests the history chart screen opened for a user's only device. The helpers give that device a
 * run of recorded history on the server, then take it offline so the history stops growing. They
 * read the same history straight from the server through XinSerManager to get the expected
 * numbers. Tests then click the tabs and scroll the chart, comparing the tip labels with those
 * numbers and with the screen's own data arrays.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;

@RunWith(RobolectricTestRunner.class)
public class BarChartActivityTest {

	/**
	 * Set by deviceThatRan and used by recorded to ask the server for this user's history.
	 */
	private String user;

	/** A user whose one device ran for the given time and then went offline, so its history stays as recorded. */
	private void deviceThatRan(long millis) {
		user = TestSupport.login();
		// The nanoTime suffix keeps each run's serial distinct on the shared server.
		String sn = "BC" + System.nanoTime();
		TestSupport.server().addDevice(user, sn);
		TestSupport.server().runFor(sn, millis);
		TestSupport.server().setOnline(sn, false);
		TestSupport.loadHomes(user);
	}

	/** The screen as the device detail screen opens it, laid out before the first answers come in. */
	private BarChartActivity open() {
		// Position 0 is the first device of the first home, the one deviceThatRan made.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarChartActivity.class)
				.putExtra("position", 0).putExtra("type", "pm").putExtra("current_pm", 40);
		List<BarChartActivity> a = new ArrayList<>();
		// The activity escapes the lambda through a list, since a lambda cannot assign a local;
		// answers are held while setup runs.
		TestSupport.server().holdAnswers(() -> a.add(Robolectric.buildActivity(BarChartActivity.class, intent).setup().get()));
		return a.get(0);
	}

	/** The stand-in's record, newest first, as the screen shows it (whole numbers). */
	private int[] recorded(String timetype) {
		List<int[]> got = new ArrayList<>();
		// Asks for 60 points of the given time type; each value is parsed as a float and
		// truncated, so 12.9 becomes 12.
		XinSerManager.getxiaoxin_histdata(null, user, AppInforBean.homes.get(0).homeid,
				AppInforBean.homes.get(0).xiaoxins.get(0).id, "1", timetype, "60", json -> {
					List<String> l = XinSerManager.getxiaoxin_histdataFromJson(null, json);
					int[] v = new int[l.size()];
					for (int i = 0; i < v.length; i++) {
						v[i] = (int) Float.parseFloat(l.get(i));
					}
					got.add(v);
				});
		TestSupport.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static String text(BarChartActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowTheRecordedHistoryAndTheWindowFollowsTheScroll() {
		// 32 days of running gives history for every tab up to the month.
		deviceThatRan(32L * 86400000);
		int[] sec = recorded("s"), min = recorded("mi"), hour = recorded("h");
		BarChartActivity a = open();
		// The screen's arrays fill asynchronously, one answer per tab; the wait needs every one.
		TestSupport.waitFor(() -> text(a, R.id.barchartTipsRightTextView).length() > 0 && a.data2[59] > 0
				&& a.data3[59] > 0 && a.dataMonth[0][0] > 0); // all four answers in
		assertEquals("我的设备", text(a, R.id.barchartTitleTextView));
		assertEquals("空气质量良", text(a, R.id.barchartAirJudgeTextView));
		// opened at the right end: the newest 30 seconds
		assertEquals("1秒前:" + sec[0], text(a, R.id.barchartTipsRightTextView));
		// Scroll position picks the window: at x 0 the right tip shows index 30 (31 s ago), at
		// half of maxX index 15, and at the right end index 0.
		a.horizontalScrollView.scrollTo(0, 0);
		assertEquals("31秒前:" + sec[30], text(a, R.id.barchartTipsRightTextView));
		a.horizontalScrollView.scrollTo((int) (a.maxX / 2), 0);
		assertEquals("16秒前:" + sec[15], text(a, R.id.barchartTipsRightTextView));

		a.findViewById(R.id.barchartHourTextView).performClick();
		assertEquals("1分钟前:" + min[0], text(a, R.id.barchartTipsRightTextView));
		a.findViewById(R.id.barchartDayTextView).performClick();
		// The optional colon lets the label match with or without it.
		assertTrue(text(a, R.id.barchartTipsRightTextView).matches("1小时前:?" + hour[0]));

		a.findViewById(R.id.barchartMonthTextView).performClick();
		// Runs posted work so the month view is shown and its labels are set.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.custom_BarChart_MonthImageView.getVisibility());
		// Month tips show the whole-number average of a day's values; index 30 is the left edge of
		// the 31 days.
		assertEquals("1天前:" + average(a.dataMonth[0]), text(a, R.id.barchartTipsRightTextView));
		assertEquals("31天前:" + average(a.dataMonth[30]), text(a, R.id.barchartTipsLeftTextView));
		View month = a.custom_BarChart_MonthImageView;
		// the month chart draws its 31 days
		month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aShortHistoryIsShownAtTheRightEnd() {
		deviceThatRan(5000);
		int[] sec = recorded("s");
		BarChartActivity a = open();
		TestSupport.waitFor(() -> text(a, R.id.barchartTipsRightTextView).length() > 0);
		assertEquals("1秒前:" + sec[0], text(a, R.id.barchartTipsRightTextView));
		// One pixel short of the right end the window moves back one step, so index 1 shows.
		a.horizontalScrollView.scrollTo((int) a.maxX - 1, 0);
		assertEquals("2秒前:" + sec[1], text(a, R.id.barchartTipsRightTextView));
		a.horizontalScrollView.scrollTo(0, 0);
		// The left end reaches 60 seconds back, beyond the 5 s recorded, so it shows 0.
		assertEquals("60秒前:0", text(a, R.id.barchartTipsLeftTextView));
	}

	private static int average(int[] day) {
		int sum = 0;
		for (int v : day) {
			sum += v;
		}
		// Integer division truncates, so values 1, 2 and 2 average to 1; an empty day would divide
		// by zero.
		return sum / day.length;
	}
}
