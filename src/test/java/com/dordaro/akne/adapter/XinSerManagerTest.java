/*
 * Checks that XinSerManager's parsers turn the server's home and device answers into Home and
 * Device fields. An owner adds a device and sets its speed to 3, and a second user binds it into
 * their own home. The same device is then read once through each user's home, once as owned and
 * once as shared. The answer helper turns each callback request into a blocking call that returns
 * the JSON.
 */
package com.dordaro.akne.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

/** The parsers map the stand-in's answers onto the fields the screens read. */
@RunWith(RobolectricTestRunner.class)
public class XinSerManagerTest {

	/** Makes a request through XinSerManager and waits for the stand-in's answer. */
	public static JSONObject answer(Consumer<XinSerManager.onSuccess> request) {
		// A one-element array holds the answer because the callback lambda cannot assign a local
		// variable.
		JSONObject[] got = {null};
		request.accept(json -> got[0] = json);
		// Blocks by polling until the callback has stored a non-null answer, and returns that
		// first answer.
		TestSupport.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void homeAndDeviceKeysMapToFields() throws Exception {
		String owner = TestSupport.login();
		// A 19-digit serial: a random number below 10^18 is padded with zeros, so its first digit
		// is always 0.
		String sn = String.format("%019d", ThreadLocalRandom.current().nextLong(1000000000000000000L));
		String id = TestSupport.server().addDevice(owner, sn);
		answer(cb -> XinSerManager.setxiaoxin_speed(null, owner, sn, "3", cb));
		String follower = TestSupport.login();
		answer(cb -> XinSerManager.bindHomeXiaoXin(null, follower, TestSupport.server().homeId(follower), id, cb));

		List<Home> homes = XinSerManager.getHomeFromJson(null,
				answer(cb -> XinSerManager.gethome_structdata(null, owner, cb)).getJSONArray("home"));
		assertEquals(TestSupport.server().homeId(owner), homes.get(0).homeid);
		assertEquals(sn, homes.get(0).xiaoxins.get(0).sn);
		// No city is bound in this test, so the parsed city list must be empty.
		assertTrue(homes.get(0).citys.isEmpty());

		JSONArray list = answer(cb -> XinSerManager.gethome_detailweather(null, owner, homes.get(0).homeid, cb))
				.getJSONArray("xiaoxin");
		JSONObject o = list.getJSONObject(0);
		Device d = XinSerManager.getXiaoxinFromJson(list).get(0);
		assertEquals(id, d.id);
		assertEquals(sn, d.sn);
		assertEquals("我的设备", d.name);
		assertEquals("1", d.status);
		assertEquals(o.getString("pm25"), d.pm25);
		assertEquals(o.getString("temp"), d.temp);
		assertEquals(o.getString("humi"), d.humi);
		assertEquals(o.getString("pa"), d.pa);
		assertEquals(3, d.speed);
		assertEquals(1, d.switchOn);
		assertEquals(1, d.isOwn);
		assertEquals(owner, d.bind_user_id);
		assertEquals("tester", d.bind_user_name);
		assertEquals(1, d.sortseq);
		assertEquals("1", d.update);
		assertEquals("2.0", d.versionNow);
		assertEquals("2.1", d.versionNew);

		Device shared = XinSerManager.getXiaoxinFromJson(answer(cb -> XinSerManager.gethome_detailweather(null,
				follower, TestSupport.server().homeId(follower), cb)).getJSONArray("xiaoxin")).get(0);
		// The follower reads the same device through their own home: isOwn drops to 0 while
		// bind_user_id still names the owner.
		assertEquals(0, shared.isOwn);
		assertEquals(owner, shared.bind_user_id);
	}
}
