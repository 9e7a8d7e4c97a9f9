/*
 * Exercises the city manager screen, whose DragSortListView shows the names of the user's bound
 * cities, while the order is kept in the static Global_Data.myCitySortList. Cities are bound
 * through TestSupport before the activity is built. Drag, delete and add are then driven with raw
 * touch events and clicks, and each step waits on the adapter and, where rows must be touched, on
 * the laid-out child count. The last test saves an order, changes the bindings behind the screen's
 * back, and checks that deleting a row no longer bound removes none of the cities still bound.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.City;
import com.dordaro.akne.utils.ShareUtils;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class City_ManagerActivityTest {

	@Before
	public void noSavedOrder() {
		// The saved order is static, so without this clear a previous test's order would reorder
		// this test's list.
		Global_Data.myCitySortList.clear();
	}

	@Test
	public void managerListsReordersDeletesAndAddsCities() {
		String uid = TestSupport.login();
		TestSupport.loadHomes(uid);
		TestSupport.bindCity(uid, "101010100"); // 北京
		TestSupport.bindCity(uid, "101020100"); // 上海
		TestSupport.bindCity(uid, "101030100"); // 天津
		ActivityController<City_ManagerActivity> controller = Robolectric.buildActivity(City_ManagerActivity.class).setup();
		City_ManagerActivity manager = controller.get();
		DragSortListView list = manager.findViewById(R.id.cityManagerListView);
		// The child count is awaited as well as the adapter, because the drag below needs rows
		// that have a position on screen.
		TestSupport.waitFor(() -> names(list).size() == 3 && list.getChildCount() == 3);
		assertEquals(Arrays.asList("北京", "上海", "天津"), names(list));
		// Entries of the saved order also carry each city's weather, here for 上海 at index 1.
		assertEquals("多云", Global_Data.myCitySortList.get(1).get("weather"));

		// Drag 北京 below 天津.
		View first = list.getChildAt(0);
		// The finger goes down in the middle of the first row, and the main looper then runs for
		// one simulated second with it held, before any move is sent.
		touch(list, MotionEvent.ACTION_DOWN, first.getTop() + first.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The move and the release both land in the middle of the third row, which moves 北京 to the
		// end.
		float lastRow = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2;
		touch(list, MotionEvent.ACTION_MOVE, lastRow);
		touch(list, MotionEvent.ACTION_UP, lastRow);
		// The drop updates the adapter and the saved order, where 北京 is now at index 2.
		assertEquals(Arrays.asList("上海", "天津", "北京"), names(list));
		assertEquals("北京", Global_Data.myCitySortList.get(2).get("area_name"));

		// Delete 上海: the icon turns into the delete label, which unbinds it.
		View row = list.getChildAt(0);
		// The first click only swaps the icon for the delete label, and the second click on that
		// label sends the unbind.
		row.findViewById(R.id.cityManager_item_deleteImageView).performClick();
		row.findViewById(R.id.cityManager_item_deteleTextView).performClick();
		// The wait covers both the server-backed city list of the first home and the adapter,
		// since they update separately.
		TestSupport.waitFor(() -> AppInforBean.homes.get(0).citys.size() == 2 && names(list).size() == 2);
		assertEquals(Arrays.asList("天津", "北京"), names(list));

		// Add: the add row opens the catalogue; a city bound there is appended after the kept order.
		manager.findViewById(R.id.cityManagerAddLayout).performClick();
		// The add row only starts City_ListActivity, so the test binds 沈阳 directly instead of
		// driving that screen.
		assertEquals(City_ListActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		TestSupport.bindCity(uid, "101070101"); // 沈阳
		// A pause and resume makes the screen reload, and the new city shows up after the three
		// kept names.
		controller.pause().resume();
		TestSupport.waitFor(() -> names(list).size() == 3);
		assertEquals(Arrays.asList("天津", "北京", "沈阳"), names(list));
	}

	@Test
	public void managerShowsNoCitiesWhenTheServerRefuses() {
		String uid = TestSupport.login();
		TestSupport.loadHomes(uid);
		TestSupport.bindCity(uid, "101010100");
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), "0"); // no such user: ret Fail
		City_ManagerActivity manager = Robolectric.buildActivity(City_ManagerActivity.class).setup().get();
		DragSortListView list = manager.findViewById(R.id.cityManagerListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// A refused request yields an empty adapter and also empties the first home's city list.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppInforBean.homes.get(0).citys.isEmpty());
	}

	@Test
	public void aSavedCityUnboundElsewhereTakesNoOtherCitysId() {
		String uid = TestSupport.login();
		TestSupport.loadHomes(uid);
		TestSupport.bindCity(uid, "101010100"); // 北京
		TestSupport.bindCity(uid, "101020100"); // 上海
		City_ManagerActivity first = Robolectric.buildActivity(City_ManagerActivity.class).setup().get();
		TestSupport.waitFor(() -> names(first.findViewById(R.id.cityManagerListView)).size() == 2);
		first.findViewById(R.id.cityManagerBackImage).performClick(); // saves the order
		boolean[] done = {false}; // elsewhere, 北京 is unbound and two cities are bound
		XinSerManager.unbinduser_area(null, uid, "101010100", json -> done[0] = true);
		TestSupport.waitFor(() -> done[0]);
		TestSupport.bindCity(uid, "101030100"); // 天津
		TestSupport.bindCity(uid, "101040100"); // 重庆

		City_ManagerActivity manager = Robolectric.buildActivity(City_ManagerActivity.class).setup().get();
		DragSortListView list = manager.findViewById(R.id.cityManagerListView);
		TestSupport.waitFor(() -> names(list).size() == 4 && list.getChildCount() == 4);
		// The list still shows four names although the server now holds three bound cities,
		// because 北京 is kept from the saved order.
		assertEquals(Arrays.asList("北京", "上海", "天津", "重庆"), names(list));
		List<City> before = AppInforBean.homes.get(0).citys;
		list.getChildAt(0).findViewById(R.id.cityManager_item_deleteImageView).performClick();
		list.getChildAt(0).findViewById(R.id.cityManager_item_deteleTextView).performClick();
		// The city list object is compared by reference, so the wait ends once the reload after
		// the delete replaces it.
		TestSupport.waitFor(() -> AppInforBean.homes.get(0).citys != before);
		List<String> bound = new ArrayList<String>();
		AppInforBean.homes.get(0).citys.forEach(c -> bound.add(c.area_name));
		// All three cities still bound survive, so deleting the stale 北京 row unbound no other
		// city.
		assertEquals(Arrays.asList("上海", "天津", "重庆"), bound);
		assertEquals(bound, names(list));
	}

	private static List<String> names(DragSortListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list rather than failing, so waitFor can poll before the
		// screen has set its adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The event uses x = 20 and the given y, with the down time equal to the event time, and
		// is recycled after dispatch because obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
