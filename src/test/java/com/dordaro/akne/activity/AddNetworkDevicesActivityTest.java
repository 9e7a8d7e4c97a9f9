/*
 * Tests the add-network-device screen under Robolectric against the server from TestSupport. Each
 * test logs a user in, loads their homes, builds the activity, fills the serial and name fields or
 * scans a code, and presses next. A successful add shows as the activity finishing; the test then
 * reloads the user's first home to read back the device's ownership flag and name. A refused input
 * shows as the latest toast, or as the activity staying open.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNetworkDevicesActivityTest {

	private static String newSn() {
		// Builds "NW" plus 17 zero-padded digits from a random UUID's low bits modulo 10^17, so
		// each test gets a serial unlikely to clash on the shared server. The remainder is always
		// below 10^17 in size, so Math.abs never sees Long.MIN_VALUE.
		return String.format("NW%017d", Math.abs(java.util.UUID.randomUUID().getLeastSignificantBits() % 100000000000000000L));
	}

	/** A device online and owned by another user; then a fresh user is logged in with homes loaded. Returns that user. */
	private static String othersDevice(String sn) {
		// The first login makes the owner who gets the device; the second login replaces the
		// current user, so the screen then acts for a user who does not own it.
		TestSupport.server().addDevice(TestSupport.login(), sn);
		String userId = TestSupport.login();
		TestSupport.loadHomes(userId);
		return userId;
	}

	private static AddNetworkDevicesActivity screen() {
		// setup() runs create, start and resume, so the views exist before any click.
		return Robolectric.buildActivity(AddNetworkDevicesActivity.class).setup().get();
	}

	private static void next(AddNetworkDevicesActivity nw, String sn, String name) {
		// A null sn leaves the serial field as the scan filled it.
		if (sn != null) {
			((EditText) nw.findViewById(R.id.addNetworkDevicesSNEditText)).setText(sn);
		}
		((EditText) nw.findViewById(R.id.addNetworkDevicesNameEditText)).setText(name);
		nw.findViewById(R.id.addNetworkDevicesNextTextView).performClick();
	}

	/** The device with this sn in the user's first home as the device list loads it now. */
	private static Device listed(String userId, String sn) {
		// Reloads first, so the list reflects the server after the add and not the homes cached
		// before it.
		TestSupport.loadHomes(userId);
		for (Device d : AppInforBean.homes.get(0).xiaoxins) {
			if (d.sn.equals(sn)) {
				return d;
			}
		}
		// An absent serial fails the calling test.
		throw new AssertionError(sn + " not listed");
	}

	@Test
	public void typedSnOfAnotherUsersDeviceIsListedAsSharedWithItsName() {
		String sn = newSn();
		String userId = othersDevice(sn);
		AddNetworkDevicesActivity nw = screen();
		next(nw, sn, "客厅");
		// The add answers asynchronously, so the test polls until the screen closes.
		TestSupport.waitFor(nw::isFinishing);
		Device d = listed(userId, sn);
		// isOwn 0 is the shared case the test name asserts.
		assertEquals(0, d.isOwn);
		assertEquals("客厅", d.name);
	}

	@Test
	public void scannedSnWithTheDefaultNameIsListedAsShared() {
		String sn = newSn();
		String userId = othersDevice(sn);
		AddNetworkDevicesActivity nw = screen();
		// The scanner is opened from this view first, so the scanned serial reaches this screen.
		nw.findViewById(R.id.addNetworkDevicesSNImageLayout).performClick();
		TestSupport.scan(nw, sn);
		next(nw, null, "我的设备");
		TestSupport.waitFor(nw::isFinishing);
		Device d = listed(userId, sn);
		assertEquals(0, d.isOwn);
		assertEquals("我的设备", d.name);
	}

	@Test
	public void unknownSnShowsTheServersMessageAndCloses() {
		// No device was added on the server, so the serial is unknown to it and the server's own
		// message is toasted.
		TestSupport.loadHomes(TestSupport.login());
		AddNetworkDevicesActivity nw = screen();
		next(nw, newSn(), "客厅");
		TestSupport.waitFor(nw::isFinishing);
		assertEquals("小新不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userWithoutHomeOpensTheScreenWhereNextSendsNothing() {
		String userId = TestSupport.login();
		TestSupport.server().dropHomes(userId);
		TestSupport.loadHomes(userId);
		AddNetworkDevicesActivity nw = screen();
		next(nw, newSn(), "客厅");
		// Checked at once with no wait: nothing is sent, so nothing would later close the screen.
		assertFalse(nw.isFinishing());
	}

	@Test
	public void refusesBadInputAndClosesForAListedDevice() {
		String userId = TestSupport.login();
		String sn = newSn();
		TestSupport.server().addDevice(userId, sn);
		TestSupport.loadHomes(userId);
		AddNetworkDevicesActivity nw = screen();
		// Each bad input in turn: an empty serial, an empty name, a nine-character name, then a
		// scanned code that is not a valid serial; each check reads the latest toast.
		next(nw, "", "客厅");
		assertEquals("请输入正确的序列号", ShadowToast.getTextOfLatestToast());
		next(nw, sn, "");
		assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
		next(nw, sn, "123456789");
		assertEquals("请输入少于8位的设备名", ShadowToast.getTextOfLatestToast());
		nw.findViewById(R.id.addNetworkDevicesErvmarkISS).performClick();
		TestSupport.scan(nw, "14012");
		assertEquals("请扫描正确的序列号", ShadowToast.getTextOfLatestToast());
		assertFalse(nw.isFinishing());
		next(nw, sn, "客厅");
		// Asserted at once, without waitFor, for the user's own listed device.
		assertTrue(nw.isFinishing());
	}
}
