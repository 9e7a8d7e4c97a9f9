/*
 * Tests the sensor device's screen, with readings arriving over the cloud or the LAN, plus its
 * light switch, colour and schedule. sensor gives a new user one sensor and opens the screen with
 * its service; bare opens it without one, so only broadcasts sent by the test change the readings.
 * report sends a LAN report and text reads a view's text. Light settings are read back through
 * light, which asks the cloud for the owner's home list.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.New_DevicesKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;

/** The sensor device's screen: readings over the cloud (BreatherService) and the LAN, its light and light schedule. */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesDetailedActivity_XiaoXinTest {

	@After
	public void tearDown() {
		stop();
	}

	private static New_DevicesDetailedActivity_XiaoXin sensor(String area, boolean socket) {
		// sn(3) gives a serial starting with 1408, which the kit treats as a sensor.
		String sn = sn(3);
		own(sn, area);
		if (socket) {
			// On the LAN route any positive handshake result is accepted before the screen opens
			// with isSocket true.
			assertTrue(lan(sn) > 0);
		}
		return open(intent(New_DevicesDetailedActivity_XiaoXin.class, 3, socket));
	}

	@Test
	public void cloudReadingsFollowTheSensor() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, false);
		TextView temp = a.findViewById(R.id.newDetailed_XiaoXin_tempTextView);
		TextView humi = a.findViewById(R.id.newDetailed_XiaoXin_humiTextView);
		// The cloud readings are only matched by pattern: a temperature in the 20s and a humidity
		// in the 40s, each with one decimal.
		TestSupport.waitFor(() -> temp.getText().toString().matches("2\\d\\.\\d℃"));
		// Not waited for separately: checked once the temperature has arrived.
		assertTrue(humi.getText().toString().matches("4\\d\\.\\d%"));
	}

	@Test
	public void lanReadingsFollowTheSensor() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, true);
		TextView temp = a.findViewById(R.id.newDetailed_XiaoXin_tempTextView);
		TestSupport.waitFor(() -> temp.getText().toString().matches("2\\d\\.\\d℃"));
	}

	/** The screen opened again shows the same pressure, before and after a cloud report; the dial shows the report's PM. */
	@Test
	public void cloudReportShownAndKept() {
		own(sn(3), null);
		New_DevicesDetailedActivity_XiaoXin a = bare(false);
		// Two service-less screens show the same pressure, so the value does not depend on a
		// report arriving.
		assertEquals(text(a, R.id.newDetailed_XiaoXin_paTextView), text(bare(false), R.id.newDetailed_XiaoXin_paTextView));
		// The cloud report action; a LAN report uses com.socket.serviceDetail instead.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.justel.serviceDetail").putExtra("infor",
				"{\"ret\":\"Ok\",\"pm25\":\"200\",\"pm25percent\":\"60.00\",\"temp\":\"23.0\",\"humi\":\"45.0\",\"pa\":\"101325\"}"));
		// Runs the main looper so the receiver handles the broadcast before the asserts.
		ShadowLooper.idleMainLooper();
		// The dial's pm field, read by reflection, takes pm25 from the report: 200.
		assertEquals(200, (int) ReflectionHelpers.getField(a.findViewById(R.id.rotateView_xiaoxin), "pm"));
		// A screen opened after the report shows the pressure for 101325, so the reported value is
		// kept for later openings.
		assertEquals("75.58", text(bare(false), R.id.newDetailed_XiaoXin_paTextView));
	}

	/** No device at the position (past the list, or no list after a restart): the screen closes at once, cleanly. */
	@Test
	public void noDeviceClosesTheScreen() {
		own(sn(3), null);
		// Position 1 is past the one-device list.
		assertTrue(closedAtOnce(intent(New_DevicesDetailedActivity_XiaoXin.class, 3, false).putExtra("position", 1)));
		// With homes null, as after a restart, position 0 has nothing either.
		AppInforBean.homes = null;
		assertTrue(closedAtOnce(intent(New_DevicesDetailedActivity_XiaoXin.class, 3, false)));
	}

	/** The screen without the service its resume starts. */
	private static New_DevicesDetailedActivity_XiaoXin bare(boolean socket) {
		return New_DevicesKit.<New_DevicesDetailedActivity_XiaoXin>start(intent(New_DevicesDetailedActivity_XiaoXin.class, 3, socket), true).get();
	}

	/** A LAN report: one decimal kept, whole numbers as they are, pressure clamped to 10 and scaled to 5 characters. */
	@Test
	public void lanReportParsing() {
		own(sn(3), null);
		New_DevicesDetailedActivity_XiaoXin a = bare(true);
		// 23.47 becomes 23.4, so the second decimal is dropped rather than rounded; pressure 5 is
		// first raised to 10 and then shown as 0.007.
		report("temp=23.47&humi=45.3&pm25=30.6&pa=5&#");
		assertEquals("23.4℃", text(a, R.id.newDetailed_XiaoXin_tempTextView));
		assertEquals("45.3%", text(a, R.id.newDetailed_XiaoXin_humiTextView));
		assertEquals("0.007", text(a, R.id.newDetailed_XiaoXin_paTextView));
		// No pm25 this time; whole numbers are shown without a decimal point, and 101325 gives
		// 75.58.
		report("temp=23&humi=45&pa=101325&");
		assertEquals("23℃", text(a, R.id.newDetailed_XiaoXin_tempTextView));
		assertEquals("45%", text(a, R.id.newDetailed_XiaoXin_humiTextView));
		assertEquals("75.58", text(a, R.id.newDetailed_XiaoXin_paTextView));
	}

	private static void report(String infor) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.socket.serviceDetail").putExtra("infor", infor));
		// Runs the receiver at once so the asserts see the new texts.
		ShadowLooper.idleMainLooper();
	}

	private static String text(New_DevicesDetailedActivity_XiaoXin a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lightOnAndOff() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, false);
		tap(a.findViewById(R.id.newDetailed_XiaoXin_PowerImageView));
		// The first tap switches the light on; the value is read back from the cloud home list.
		TestSupport.waitFor(() -> "1".equals(light("switch")));
		tap(a.findViewById(R.id.newDetailed_XiaoXin_PowerImageView));
		TestSupport.waitFor(() -> "0".equals(light("switch")));
	}

	@Test
	public void pickedColourReachesTheLight() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, false);
		tap(a.findViewById(R.id.newDetailed_XiaoXin_ColorPickerImageView));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ColorPickerDialog && d.isShowing());
		// The picker layout's child 1 is the hue bar and child 2 is the view tapped to confirm,
		// which closes the dialog.
		LinearLayout picker = (LinearLayout) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) picker.getChildAt(1)).setProgress(120); // the hue bar: green
		tap(picker.getChildAt(2));
		assertFalse(d.isShowing());
		// Hue 120 reaches the light as the rgb string 83,255,83.
		TestSupport.waitFor(() -> "83,255,83".equals(light("rgb")));
	}

	/** A light setting of the sensor, as the owner's home list gives it. */
	private static String light(String key) {
		try {
			// Field light_<key> of the first sensor in the first home of the current user.
			return new JSONObject(post("gethome_structdata", "userid", user)).getJSONArray("home").getJSONObject(0)
					.getJSONArray("xiaoxin").getJSONObject(0).getString("light_" + key);
		} catch (JSONException e) {
			// Rethrown unchecked, so light can be called inside waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	/** The schedule dialog refuses times less than 5 minutes apart; confirm sends on/off times, cancel turns it off. */
	@Test
	public void lightSchedule() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, false);
		tap(a.findViewById(R.id.newDetailed_XiaoXin_DingShiImageView));
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker begin = d.findViewById(R.id.dialog_timepicker_begin), end = d.findViewById(R.id.dialog_timepicker_end);
		begin.setCurrentHour(7);
		begin.setCurrentMinute(5);
		end.setCurrentHour(7);
		end.setCurrentMinute(8);
		tap(d.findViewById(R.id.dialog_timepicker_makesure));
		// 7:05 to 7:08 is only 3 minutes apart: refused with a toast, and the dialog stays open.
		assertEquals("结束时间和开始时间需要相隔五分钟哦", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// End moved to 22:08, well over 5 minutes after the start, so confirm is accepted.
		end.setCurrentHour(22);
		tap(d.findViewById(R.id.dialog_timepicker_makesure));
		assertFalse(d.isShowing());
		// Times are sent without zero padding: 7:5 and 22:8.
		TestSupport.waitFor(() -> "22:8".equals(light("timeoff")));
		assertEquals("7:5", light("timeon"));
		assertEquals("1", light("timeswitch"));
		tap(a.findViewById(R.id.newDetailed_XiaoXin_DingShiImageView));
		// The dialog reference from the first tap is used again, so this expects the same dialog
		// to be shown once more.
		tap(d.findViewById(R.id.dialog_timepicker_cancel));
		assertFalse(d.isShowing());
		TestSupport.waitFor(() -> "0".equals(light("timeswitch")));
	}

	@Test
	public void dialTapInCleanAirShares() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(SHENZHEN, false);
		int w = Global_ScreenData.getScreen_width();
		tapDial(a.findViewById(R.id.rotateView_xiaoxin), w / 2, w / 4 + Global_ScreenData.getScreen_height() / 15 + w / 8);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void lanDeviceLostClosesTheScreen() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, true);
		// The serial is taken from Global_Data.currentSn because sensor does not return it; going
		// offline ends the LAN link.
		TestSupport.server().setOnline(Global_Data.currentSn, false);
		TestSupport.waitFor(a::isFinishing);
		assertEquals("请检查手机及设备的WIFI网络是否在线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backLeavesTheScreen() {
		New_DevicesDetailedActivity_XiaoXin a = sensor(null, false);
		// This screen's back control has its own id, unlike the purifier screens.
		tap(a.findViewById(R.id.newDevicesDetailed_XiaoXinBackImageView));
		assertTrue(a.isFinishing());
	}
}
