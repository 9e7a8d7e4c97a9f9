/*
 * Drives the QK add-device screen against the test server and Robolectric's shadow network
 * services. onWifi sets up a connected Wi-Fi network with a DHCP lease. userOnWifi adds a
 * logged-in user, loaded homes and a remembered Wi-Fi password. typeSn or TestSupport.scan
 * supplies the serial. The tests then check the server's device list, the password prompt and
 * address fill-in, the UDP payload sent to a loopback socket, and the refusal toasts.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.ShareUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AddDevicesActivity_QKTest {

	/**
	 * Network name shared by the lease that onWifi sets and by the remembered password.
	 */
	private static final String SSID = "home-net";

	/** The phone joins Wi-Fi SSID with DHCP address 192.168.1.<last>, gateway .1, mask 255.255.255.0. */
	private static void onWifi(int last) {
		Application app = RuntimeEnvironment.getApplication();
		// Reports an active, connected Wi-Fi network, which the screen requires before any setup.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = app.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = last << 24 | 1 << 16 | 168 << 8 | 192;
		dhcp.gateway = 1 << 24 | 1 << 16 | 168 << 8 | 192;
		// 255 in the three low bytes and 0 in the high byte reads as 255.255.255.0.
		dhcp.netmask = 255 << 16 | 255 << 8 | 255;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** A logged-in user with homes loaded, on Wi-Fi with its password remembered; returns the user id. */
	private static String userOnWifi() {
		String userId = TestSupport.login();
		TestSupport.loadHomes(userId);
		onWifi(23);
		// Stored under SSID, so the screen finds a password and shows no prompt.
		ShareUtils.setRemeberWifiPassword(RuntimeEnvironment.getApplication(), SSID, "secret88");
		return userId;
	}

	private static String newSn() {
		// QK followed by 17 zero-padded digits. The random long modulo 10^17 is made non-negative
		// by abs, so each test gets a fresh serial with high probability.
		return String.format("QK%017d", Math.abs(java.util.UUID.randomUUID().getLeastSignificantBits() % 100000000000000000L));
	}

	/** Advanced settings, input-SN box, the SN typed; Next is not yet tapped. */
	private static AddDevicesActivity_QK typeSn(String sn) {
		AddDevicesActivity_QK qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		qk.findViewById(R.id.addDevices_qk_HighSetCheckBox).performClick();
		qk.findViewById(R.id.addDevices_qk_SNSetCheckBox).performClick();
		((EditText) qk.findViewById(R.id.adddevice_qk_input_sn)).setText(sn);
		return qk;
	}

	/** The user's first home as the device list loads it now: the device with this sn, or null. */
	private static Device listed(String userId, String sn) {
		// Reloads homes from the server, so the check sees what the server holds now, not the list
		// loaded before the add.
		TestSupport.loadHomes(userId);
		for (Device d : AppInforBean.homes.get(0).xiaoxins) {
			// Matches by sn and returns null when the serial is absent. A caller reading isOwn
			// then fails with a NullPointerException rather than an assertion.
			if (d.sn.equals(sn)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void typedSnProvisionsNewDeviceWhichIsListedAsOwned() {
		String userId = userOnWifi();
		String sn = newSn();
		AddDevicesActivity_QK qk = typeSn(sn);
		// The screen finishes once the setup is done, which the wait below relies on.
		qk.findViewById(R.id.adddevice_qk_NextStep).performClick();
		TestSupport.waitFor(qk::isFinishing);
		// The new device is listed as belonging to this user, not as shared with them.
		assertEquals(1, listed(userId, sn).isOwn);
	}

	@Test
	public void scannedSnProvisionsNewDeviceWhichIsListedAsOwned() {
		String userId = userOnWifi();
		String sn = newSn();
		AddDevicesActivity_QK qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		// Tapping the big QR mark starts the scanner for a result, which TestSupport.scan then
		// plays through.
		qk.findViewById(R.id.addDevices_qk_big_ervmark).performClick();
		TestSupport.scan(qk, sn);
		TestSupport.waitFor(qk::isFinishing);
		assertEquals(1, listed(userId, sn).isOwn);
	}

	@Test
	public void ownedDeviceGetsNewWifiSettingsWithoutBeingAddedAgain() {
		String userId = TestSupport.login();
		String sn = newSn();
		// The device is bound to the user beforehand and marked offline. The add must therefore
		// update it rather than create a second entry.
		TestSupport.server().addDevice(userId, sn);
		TestSupport.server().setOnline(sn, false);
		TestSupport.loadHomes(userId);
		onWifi(23);
		ShareUtils.setRemeberWifiPassword(RuntimeEnvironment.getApplication(), SSID, "secret88");
		AddDevicesActivity_QK qk = typeSn(sn);
		qk.findViewById(R.id.adddevice_qk_NextStep).performClick();
		TestSupport.waitFor(qk::isFinishing);
		// The home still has one device, so the known serial was not added a second time.
		assertEquals(1, AppInforBean.homes.get(0).xiaoxins.size());
		// After the new Wi-Fi settings, the server reports the device as online, status "1".
		assertEquals("1", TestSupport.server().status(sn).get("status"));
	}

	@Test
	public void wifiPasswordIsAskedOnceThenRememberedAndAddressesFilledIn() {
		// No password is remembered in this test, so opening the screen shows the Wi-Fi password
		// dialog.
		TestSupport.loadHomes(TestSupport.login());
		onWifi(23);
		AddDevicesActivity_QK qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		// The prompt shows the SSID of the connected network.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SSID, ((TextView) ask.findViewById(R.id.WiFiWordDialogE1)).getText().toString());
		// Confirming with the password field empty is refused with a toast.
		ask.findViewById(R.id.WiFiWordDialogT2).performClick();
		assertEquals("账号密码不正确", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.WiFiWordDialogE2)).setText("pass1234");
		ask.findViewById(R.id.WiFiWordDialogT2).performClick();
		// A typed password closes the prompt and is copied into the screen's password field.
		assertFalse(ask.isShowing());
		assertEquals("pass1234", ((TextView) qk.findViewById(R.id.addDevices_qk_input_pwd)).getText().toString());
		// For a phone at .23 the device gets .24; the gateway and mask are copied from the lease.
		assertEquals("192.168.1.24", ((TextView) qk.findViewById(R.id.addDevicesDevice_qk_ip_editText)).getText().toString());
		assertEquals("192.168.1.1", ((TextView) qk.findViewById(R.id.addDevices_qk_geteway_editText)).getText().toString());
		assertEquals("255.255.255.0", ((TextView) qk.findViewById(R.id.adddevice_qk_netmask_editText)).getText().toString());

		// A second screen finds the password remembered, shows no alert dialog and fills in the
		// field.
		AddDevicesActivity_QK again = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("pass1234", ((TextView) again.findViewById(R.id.addDevices_qk_input_pwd)).getText().toString());
	}

	@Test
	public void filledInAddressStepsDownFromFiveAndNineElseUp() {
		TestSupport.loadHomes(TestSupport.login());
		ShareUtils.setRemeberWifiPassword(RuntimeEnvironment.getApplication(), SSID, "secret88");
		// Last octets ending in 9 or 5 give one less (9→8, 25→24). Others give one more (30→31,
		// and 23→24 in the test above).
		int[] last = {9, 25, 30};
		String[] filled = {"192.168.1.8", "192.168.1.24", "192.168.1.31"};
		for (int i = 0; i < last.length; i++) {
			onWifi(last[i]);
			AddDevicesActivity_QK qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
			assertEquals(filled[i], ((TextView) qk.findViewById(R.id.addDevicesDevice_qk_ip_editText)).getText().toString());
		}
	}

	@Test
	public void payloadCarriesTheStaticAddressAndTheSumOfItsChars() throws Exception {
		String userId = userOnWifi();
		String sn = newSn();
		AddDevicesActivity_QK qk = typeSn(sn);
		// Ticking the IP option sends the address typed below instead of the filled-in one.
		qk.findViewById(R.id.addDevices_qk_ipSetCheckBox).performClick();
		((EditText) qk.findViewById(R.id.addDevicesDevice_qk_ip_editText)).setText("192.168.1.77");
		// A loopback UDP socket on a free port plays the device. The 200 ms timeout makes each
		// receive attempt return, so waitFor can keep running the looper.
		try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			device.setSoTimeout(200);
			// The test points the screen's sender at this socket by setting the port through this
			// property.
			System.setProperty("akne.easylink.port", String.valueOf(device.getLocalPort()));
			qk.findViewById(R.id.adddevice_qk_NextStep).performClick();
			DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
			TestSupport.waitFor(() -> {
				try {
					device.receive(in);
					return true;
				} catch (java.io.IOException e) {
					return false;
				}
			});
			// The payload is key=value& pairs: serial, user id, flag 0 and the first home's id,
			// then the static address with the gateway and mask from the lease.
			String expected = "sn=" + sn + "&uid=" + userId + "&flag=0&hid_vsn=" + AppInforBean.homes.get(0).homeid
					+ "&ip=192.168.1.77&gateway=192.168.1.1&netmask=255.255.255.0&";
			// The checksum is the sum of every char code in the string before it, each '&'
			// included. The sum field itself also ends with '&'.
			int sum = 0;
			for (char c : expected.toCharArray()) {
				sum += c;
			}
			assertEquals(expected + "sum=" + sum + "&", new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
		} finally {
			// Cleared so that later tests send to the default port again.
			System.clearProperty("akne.easylink.port");
			// Cancels the countdown dialog that the send opened, so it is not left showing.
			ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.countDownTextView) != null)
					.forEach(d -> d.cancel());
		}
	}

	@Test
	public void userWithoutHomeOpensTheScreen() {
		String userId = TestSupport.login();
		// The user has no homes on the server, yet the screen must still open and show the SSID.
		TestSupport.server().dropHomes(userId);
		TestSupport.loadHomes(userId);
		onWifi(23);
		ShareUtils.setRemeberWifiPassword(RuntimeEnvironment.getApplication(), SSID, "secret88");
		AddDevicesActivity_QK qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		assertEquals(SSID, ((TextView) qk.findViewById(R.id.addDevices_qk_input_ssid)).getText().toString());
	}

	@Test
	public void refusesWithoutWifiAndWithoutAProperSn() {
		TestSupport.loadHomes(TestSupport.login());
		// Without Wi-Fi, opening the screen shows a warning, and the QR mark warns again instead
		// of starting the scanner.
		AddDevicesActivity_QK offline = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		assertEquals("请连接WIFI，否则无法添加设备", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.addDevices_qk_big_ervmark).performClick();
		assertEquals("请先连接WIFI，否则无法配置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getNextStartedActivity());

		onWifi(23);
		ShareUtils.setRemeberWifiPassword(RuntimeEnvironment.getApplication(), SSID, "secret88");
		// An empty serial is met with a toast asking for one.
		AddDevicesActivity_QK qk = typeSn("");
		qk.findViewById(R.id.adddevice_qk_NextStep).performClick();
		assertEquals("请扫一扫或手动输入序列号", ShadowToast.getTextOfLatestToast());
		// Five digits are rejected as an incorrect serial.
		qk = typeSn("14080");
		qk.findViewById(R.id.adddevice_qk_NextStep).performClick();
		assertEquals("请输入正确的序列号", ShadowToast.getTextOfLatestToast());
		qk = Robolectric.buildActivity(AddDevicesActivity_QK.class).setup().get();
		// The text link under the mark also opens the scanner. A scanned code such as 1409-123 is
		// refused with a toast.
		qk.findViewById(R.id.addDevices_qk_ervmarkISS_TextView).performClick();
		TestSupport.scan(qk, "1409-123");
		assertEquals("请扫描正确的序列号二维码", ShadowToast.getTextOfLatestToast());
	}
}
