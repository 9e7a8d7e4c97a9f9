package com.dordaro.akne;

import static org.junit.Assert.fail;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.view.WindowManager;

import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;

import standin.StandIn;

/** The stand-in server, started once per test JVM on its default loopback ports, and waiting helpers. */
public final class TestSupport {
	private static StandIn server;
	private static int users;

	private TestSupport() {
	}

	public static synchronized StandIn server() {
		if (server == null) {
			try {
				server = StandIn.start(StandIn.HTTP_PORT);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** A new user on the stand-in, stored as the app stores a logged-in user; returns the user id. */
	public static String login() {
		String mobile = String.valueOf(13900000000L + (++users) + System.nanoTime() % 1000000 * 100);
		String userId = server().addUser(mobile, "abc123", "tester");
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), userId);
		ShareUtils.setUserName(RuntimeEnvironment.getApplication(), mobile);
		return userId;
	}

	/** A phone number that no user on the stand-in has yet. */
	public static String newMobile() {
		return String.valueOf(13900000000L + (++users) + System.nanoTime() % 1000000 * 100);
	}

	/**
	 * Loads the user's homes into AppInforBean.homes as DevicesActivity does (gethome_structdata, getHomeFromJson)
	 * and records the screen width as it does.
	 */
	public static void loadHomes(String userId) {
		reset();
		Global_ScreenData.setScreen_width(((WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		AppInforBean.homes = null;
		XinSerManager.gethome_structdata(null, userId,
				json -> AppInforBean.homes = XinSerManager.getHomeFromJson(null, json.getJSONArray("home")));
		waitFor(() -> AppInforBean.homes != null);
	}

	/**
	 * Starts a test as a fresh process would: what earlier tests left in flight (requests, their answers' callbacks)
	 * is let finish first, so that none of it lands in this test; then the lists and the last tap time the app keeps
	 * in static fields are cleared.
	 */
	public static void reset() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t != Thread.currentThread() && busy(t))
				&& shadowMainLooper().isIdle());
		AppInforBean.homes = null;
		Global_Data.homes = null;
		Global_Data.devices = new ArrayList<Device>();
		try {
			Field lastTap = PresentHit.class.getDeclaredField("lastClickTime"); // the double-tap guard's
			lastTap.setAccessible(true);
			lastTap.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A thread at work (neither asleep, waiting nor ended) in the app's or its HTTP library's code. */
	public static boolean busy(Thread t) {
		if (t.getState() != Thread.State.RUNNABLE && t.getState() != Thread.State.BLOCKED) {
			return false;
		}
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getClassName().startsWith("com.dordaro.akne.") || e.getClassName().startsWith("com.loopj.")) {
				return true;
			}
		}
		return false;
	}

	/** Binds a catalogue city (its area_id) to the user on the stand-in, as City_ListActivity does. */
	public static void bindCity(String userId, String areaId) {
		boolean[] done = {false};
		XinSerManager.binduser_area(null, userId, areaId, json -> done[0] = true);
		waitFor(() -> done[0]);
	}

	/** Plays the QR screen the activity just started for a result: the code typed, OK tapped, the result handed back. */
	public static void scan(android.app.Activity from, String code) {
		android.content.Intent open = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
		android.app.Activity capture = org.robolectric.Robolectric
				.buildActivity(com.baozi.Zxing.CaptureActivity.class, open).setup().get();
		android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) capture
				.findViewById(android.R.id.content)).getChildAt(0);
		((android.widget.EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		org.robolectric.Shadows.shadowOf(from).receiveResult(open, org.robolectric.Shadows.shadowOf(capture).getResultCode(),
				org.robolectric.Shadows.shadowOf(capture).getResultIntent());
	}

	/** Runs the main looper until the condition holds, at most 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 15 s");
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
