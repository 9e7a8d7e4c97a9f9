/*
 * Tests the city weather detail screen, which open() starts with a "position" extra after
 * appending a held City to the first home. On start the screen refreshes that city from the
 * server. Area id "101010100" succeeds and replaces the held values, while area id "1" fails and
 * leaves the held PM2.5, weather and temperature on screen. The rules test relies on that failure
 * to check how a PM2.5 value maps to an air band and how a weather text maps to an icon. The share
 * test picks a dialog option and checks that the resulting chooser carries a non-empty PNG.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class City_WeatherDetailedActivityTest {

	@Test
	public void detailShowsTheRefreshedCityAndSharesThePage() {
		City_WeatherDetailedActivity detail = open(TestSupport.login(), "101010100", "20", "晴");
		// The refresh is asynchronous, so the test waits for the PM2.5 text to become 121, and
		// every other field is checked after that.
		TestSupport.waitFor(() -> "121".equals(text(detail, R.id.cityWeatherDetailedDataTextView)));
		assertEquals("中度污染", text(detail, R.id.cityWeatherDetailedAirJudgeTextView));
		assertEquals("避免户外运动，老人和小孩避免外出", text(detail, R.id.cityWeatherDetailed_HeathAddviceContentTextView));
		assertEquals("3℃", text(detail, R.id.cityWeatherDetailedTempTextView));
		assertEquals("152", text(detail, R.id.cityWeatherDetailedPM10Content));
		assertEquals("1", text(detail, R.id.cityWeatherDetailedCOContent));
		ImageView weather = detail.findViewById(R.id.cityWeatherDetailedImageView);
		// The refreshed weather selects this icon, where the held weather 晴 would not.
		assertEquals(R.drawable.ic_stat_weathericon_graph_06, shadowOf(weather.getDrawable()).getCreatedFromResId()); // 霾
		// The refreshed PM2.5 is also written back into the held City object.
		assertEquals("121", AppInforBean.homes.get(0).citys.get(0).pm25_cn);

		detail.findViewById(R.id.cityWeatherDetailedShareImageView).performClick();
		// ShareDialog9 is the option that ends in the system chooser.
		ShadowDialog.getLatestDialog().findViewById(R.id.ShareDialog9).performClick();
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT, and the subject, type and image
		// stream are read from that inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("清风空气净化专家", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("image/png", share.getType());
		File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.length() > 0);
		// The screenshot file is deleted so that it does not stay behind after the test.
		image.delete();
	}

	@Test
	public void detailRefreshOfAnUnknownCityToastsTheError() {
		City_WeatherDetailedActivity detail = open(TestSupport.login(), "1", "20", "晴");
		TestSupport.waitFor(() -> "城市不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed refresh, the held value 20 stays and is banded as 空气质量优.
		assertEquals("20", text(detail, R.id.cityWeatherDetailedDataTextView));
		assertEquals("空气质量优", text(detail, R.id.cityWeatherDetailedAirJudgeTextView));
		assertEquals("北京", text(detail, R.id.cityWeatherDetailedTitleTextView));
	}

	@Test
	public void detailOfACityWithoutPm25ShowsItsWeather() {
		City_WeatherDetailedActivity detail = open(TestSupport.login(), "1", "", "晴");
		assertEquals("北京", text(detail, R.id.cityWeatherDetailedTitleTextView));
		// An empty PM2.5 still lets the screen show the held name and the held temperature "1"
		// with ℃ added.
		assertEquals("1℃", text(detail, R.id.cityWeatherDetailedTempTextView));
	}

	@Test
	public void detailRulesForAirBandAndWeatherIcon() {
		String uid = TestSupport.login();
		// The cases sit on band edges: 35.9 is still 优 while 36 is 良, and 250 is still 重度 while
		// 251 is 严重. Compound weather texts such as 多云转晴 are included as well.
		String[][] cases = { // held PM2.5 and weather (the refresh fails: unknown area), band, icon
				{"35.9", "晴间多云", "空气质量优", "" + R.drawable.ic_stat_weathericon_graph_02},
				{"36", "小雨", "空气质量良", "" + R.drawable.ic_stat_weathericon_graph_14},
				{"115", "雷阵雨", "轻度污染", "" + R.drawable.ic_stat_weathericon_graph_10},
				{"150", "多云转晴", "中度污染", "" + R.drawable.ic_stat_weathericon_graph_04},
				{"250", "阴", "重度污染", "" + R.drawable.ic_stat_weathericon_graph_04},
				{"251", "大风", "严重污染", "" + R.drawable.ic_stat_weathericon_graph_01}};
		for (String[] c : cases) {
			City_WeatherDetailedActivity detail = open(uid, "1", c[0], c[1]);
			// The weather text is passed as the assertion message, so a failure names its case.
			assertEquals(c[1], c[2], text(detail, R.id.cityWeatherDetailedAirJudgeTextView));
			ImageView weather = detail.findViewById(R.id.cityWeatherDetailedImageView);
			assertEquals(c[1], Integer.parseInt(c[3]), shadowOf(weather.getDrawable()).getCreatedFromResId());
		}
	}

	/** The screen as a city row of the device list opens it, for a held city with the given area_id. */
	private static City_WeatherDetailedActivity open(String uid, String areaId, String pm25, String weather) {
		// Homes are reloaded for each call, so the city is appended to a fresh list, including
		// inside the rules loop.
		TestSupport.loadHomes(uid);
		City city = new City();
		city.area_id = areaId;
		city.area_name = "北京";
		city.pm25_cn = pm25;
		city.weather = weather;
		city.temp = "1";
		AppInforBean.homes.get(0).citys.add(city);
		Intent intent = new Intent().putExtra("position", 0);
		return Robolectric.buildActivity(City_WeatherDetailedActivity.class, intent).setup().get();
	}

	private static String text(City_WeatherDetailedActivity detail, int id) {
		// The text is read from the view right after setup, so only values already shown at that
		// moment are seen.
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
