/*
 * Drives the city catalogue screen under Robolectric for a logged-in user. Each test waits for the
 * list adapter, filters by typing into the search field and clicking the search label, and then
 * taps a row to bind that city. The first test reads the binding back through XinSerManager's area
 * list. The second test stores user id "0", so the bind is refused and the screen stays open.
 * Server answers arrive asynchronously, so every check after an action polls with
 * TestSupport.waitFor.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class City_ListActivityTest {

	@Test
	public void listSearchesTheCatalogueAndBindsThePickedCity() {
		String uid = TestSupport.login();
		// The refresh flag is cleared first, so the later getIfRefresh check proves that the bind
		// set it.
		ShareUtils.setIfRefresh(RuntimeEnvironment.getApplication(), false);
		City_ListActivity cityList = Robolectric.buildActivity(City_ListActivity.class).setup().get();
		ListView list = cityList.findViewById(R.id.citylistView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// With no search, the catalogue holds 12 rows and 北京 comes first.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("北京", name(list, 0));

		((EditText) cityList.findViewById(R.id.citylistSearchEditText)).setText("京");
		cityList.findViewById(R.id.citylistSearchTextView).performClick();
		// Searching "京" narrows the list to two rows, and 南京 is the second.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("南京", name(list, 1));
		((EditText) cityList.findViewById(R.id.citylistSearchEditText)).setText("伦敦");
		cityList.findViewById(R.id.citylistSearchTextView).performClick();
		assertEquals("未搜索到城市", ShadowToast.getTextOfLatestToast());
		// A search with no hits only toasts: the earlier two-row result stays in the adapter and
		// is not reset to all 12.
		assertEquals(2, list.getAdapter().getCount());

		// populateItems lays out the rows so that performItemClick has a child view at position 1.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		TestSupport.waitFor(cityList::isFinishing);
		assertEquals("添加城市 南京 成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShareUtils.getIfRefresh(cityList));
		// A one-element array lets the callback lambda store the name, while the poll below reads
		// it.
		String[] bound = {null};
		XinSerManager.getarealist_briefweather(null, uid,
				json -> bound[0] = json.getJSONArray("area").getJSONObject(0).getString("area_name"));
		TestSupport.waitFor(() -> bound[0] != null);
		assertEquals("南京", bound[0]);
	}

	@Test
	public void listSearchMissToastsAndARefusedBindStaysOpen() {
		TestSupport.server();
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), "0"); // no such user: binding fails
		City_ListActivity cityList = Robolectric.buildActivity(City_ListActivity.class).setup().get();
		ListView list = cityList.findViewById(R.id.citylistView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		EditText search = cityList.findViewById(R.id.citylistSearchEditText);
		search.setText("伦敦");
		cityList.findViewById(R.id.citylistSearchTextView).performClick();
		assertEquals("未搜索到城市", ShadowToast.getTextOfLatestToast());
		// A miss before any other search leaves the full 12-row catalogue.
		assertEquals(12, list.getAdapter().getCount());

		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// A refusal sends no signal to wait on, so the test lets 1.5 s pass and then checks that
		// the screen did not finish and that no toast replaced the miss toast.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(cityList.isFinishing());
		assertEquals("未搜索到城市", ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	private static String name(ListView list, int position) {
		// Adapter items are HashMaps, and the city name sits under the key "area_name".
		return ((HashMap<String, String>) list.getAdapter().getItem(position)).get("area_name");
	}
}
