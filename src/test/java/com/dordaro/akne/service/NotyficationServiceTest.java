/*
 * Tests the ongoing notification that NotyficationService posts under the id R.drawable.akne50:
 * the located city, its weather, and the indoor and outdoor air bands. The start helper creates
 * the service and sends it the userid and homeid broadcast. The located place comes from the
 * akne.location system properties, which stop clears along with the service. A notification
 * appears only once both a home id and a city code are known. Each round of the update cycle ends
 * by locating again, so a changed place shows in the round after.
 */
package com.dordaro.akne.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.SplashActivity;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotyficationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<NotyficationService> service;

	@After
	public void stop() {
		// The properties are JVM-wide state, so clearing them keeps one test's place out of the
		// next.
		System.clearProperty("akne.location.citycode");
		System.clearProperty("akne.location.city");
		System.clearProperty("akne.location.district");
		// The null check lets teardown finish when a test stopped before the service was built.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void notificationShowsTheLocatedCityAndTheIndoorAir() throws InterruptedException {
		String uid = TestSupport.login();
		TestSupport.bindCity(uid, "101110101"); // 西安: the device starts from its PM2.5, 172
		TestSupport.server().addDevice(uid, "1500" + System.nanoTime() % 100000000L);
		System.setProperty("akne.location.citycode", "315"); // 南京: 雷阵雨, 12℃, PM2.5 57
		start(uid);

		Notification n = waitForNotification();
		// Exactly these two flags: the notification cannot be cleared and stays as ongoing.
		assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, n.flags);
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The RemoteViews are inflated into a throwaway FrameLayout so the shown values can be
		// read.
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("南京", text(v, R.id.NotificationImageT1));
		assertEquals("12℃", text(v, R.id.NotificationImageT2));
		assertEquals("8~15ºC", text(v, R.id.NotificationImageT3));
		assertEquals("雷阵雨", text(v, R.id.NotificationImageT6));
		assertEquals(R.drawable.weather_chancetstorms, icon(v));
		assertEquals("室内:重度", shown(v, R.id.NotificationImageT41));
		assertEquals("室外:良", shown(v, R.id.NotificationImageT71));

		// The update cycle: each round ends by locating again, and the next round shows that place.
		System.setProperty("akne.location.citycode", "58"); // 沈阳
		n = nextRound(n);
		// The first round after the change still shows the old city, because the new place is only
		// located at the end of that round.
		assertEquals("南京", text(n.contentView.apply(app, new FrameLayout(app)), R.id.NotificationImageT1));
		// Running the main looper lets the location result be stored, which
		// ShareUtils.getCurrentCity then reads as "58".
		ShadowLooper.idleMainLooper();
		assertEquals("58", ShareUtils.getCurrentCity(app));
		n = nextRound(n);
		assertEquals("沈阳", text(n.contentView.apply(app, new FrameLayout(app)), R.id.NotificationImageT1));
	}

	@Test
	public void notificationWaitsForACityCodeAndShowsOutdoorAirOnlyWithoutDevices() {
		String uid = TestSupport.login();
		System.setProperty("akne.location.city", "沈阳市"); // a place found, but no city code
		System.setProperty("akne.location.district", "和平区");
		start(uid);
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// With only a city and district and no city code, nothing is posted within 1.5 s.
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.drawable.akne50));

		System.setProperty("akne.location.citycode", "58"); // 沈阳: 晴, PM2.5 24
		// Five seconds of main-looper time let the service see the code set above and post.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		View v = waitForNotification().contentView.apply(app, new FrameLayout(app));
		assertEquals("沈阳", text(v, R.id.NotificationImageT1));
		assertEquals(R.drawable.weather_clear, icon(v));
		// With no device, the first band group shows the outdoor band instead of the indoor one.
		assertEquals("室外:优", shown(v, R.id.NotificationImageT41));
		// The release time is the current hour with minutes 00.
		assertEquals(new SimpleDateFormat("HH:00").format(new Date()) + " 发布", text(v, R.id.NotificationImageT7));
	}

	@Test
	public void aBroadcastWithoutTheHomeLeavesTheServiceWaitingForOne() {
		String uid = TestSupport.login();
		System.setProperty("akne.location.citycode", "58"); // 沈阳
		service = Robolectric.buildService(NotyficationService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent("com.justel.serviceNotyfication").putExtra("userid", uid));
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// Without homeid the broadcast posts nothing; a second broadcast carrying it leads to the
		// notification.
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.drawable.akne50));

		app.sendBroadcast(new Intent("com.justel.serviceNotyfication").putExtra("userid", uid)
				.putExtra("homeid", TestSupport.server().homeId(uid)));
		assertEquals("沈阳", text(waitForNotification().contentView.apply(app, new FrameLayout(app)), R.id.NotificationImageT1));
	}

	/** Starts the service as DevicesActivity does, then feeds it the user and home as DevicesActivity's broadcast does. */
	private void start(String uid) {
		service = Robolectric.buildService(NotyficationService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent("com.justel.serviceNotyfication").putExtra("userid", uid)
				.putExtra("homeid", TestSupport.server().homeId(uid)));
		// Runs the main looper so the broadcast reaches the service's receiver.
		ShadowLooper.idleMainLooper();
	}

	private Notification waitForNotification() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		TestSupport.waitFor(() -> shadowOf(manager).getNotification(R.drawable.akne50) != null);
		return shadowOf(manager).getNotification(R.drawable.akne50);
	}

	/**
	 * Ends the service thread's 30 minute sleep (an interrupted sleep starts the next round at once) and waits,
	 * without running the main looper, for the notification that round posts.
	 */
	private Notification nextRound(Notification previous) throws InterruptedException {
		// Any thread in a timed wait with a frame from NotyficationService, or from a nested class
		// whose name shares that prefix, is interrupted, which starts the next round at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (t.getState() == Thread.State.TIMED_WAITING && e.getClassName().startsWith(NotyficationService.class.getName())) {
					t.interrupt();
				}
			}
		}
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		long end = System.currentTimeMillis() + 15000;
		// Polls every 20 ms for up to 15 s for a notification object other than previous; on
		// timeout it returns whatever is posted, possibly previous again.
		while (shadowOf(manager).getNotification(R.drawable.akne50) == previous && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return shadowOf(manager).getNotification(R.drawable.akne50);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View v) {
		// getCreatedFromResId gives the resource the drawable was made from, so the icon is
		// compared as a resource id.
		return shadowOf(((ImageView) v.findViewById(R.id.NotificationImage)).getDrawable()).getCreatedFromResId();
	}

	/** The label of the one band shown in the group holding the view id. */
	private static String shown(View v, int id) {
		ViewGroup group = (ViewGroup) v.findViewById(id).getParent();
		String label = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Every child of the group must be a TextView; the visible ones are joined in
				// order, so a visible label and band read as one string.
				label += ((TextView) group.getChildAt(i)).getText();
			}
		}
		return label;
	}
}
