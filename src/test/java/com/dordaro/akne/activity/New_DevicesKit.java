package com.dordaro.akne.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.service.MyService;
import com.dordaro.akne.utils.NearFieldConnectionMatchUtils;

/** Shared steps of the device control screen tests: a user owning one device, the screens opened as the list opens them. */
final class New_DevicesKit {
	static final String SHENZHEN = "101280601"; // PM2.5 20: clean air
	private static int count;
	static String user;
	private static final List<ServiceController<?>> services = new ArrayList<>();
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	private New_DevicesKit() {
	}

	/** A fresh SN of the class MatchSNUtils gives: 1 (19 chars), 2 (the KH model) or 3 (a 1408 sensor). */
	static String sn(int num) {
		String n = String.format("%08d", (System.nanoTime() / 1000 + ++count) % 100000000);
		return num == 3 ? "1408" + n.substring(4) : num == 2 ? n + "-M-K1-KH-12345-P1-TT-" + n : "A" + n + "0123456789";
	}

	/** A fresh user owning the device (living in the city areaId, or the default one); the list loaded as it loads. */
	static void own(String sn, String areaId) {
		user = TestSupport.login();
		if (areaId != null) {
			post("binduser_area", "userid", user, "areaid", areaId);
		}
		TestSupport.server().addDevice(user, sn);
		TestSupport.loadHomes(user);
		Global_Data.currentControlDevicePosition = 0;
	}

	/** A cloud request made as MyService makes it; returns the answer. */
	static String post(String endpoint, String... params) {
		List<NameValuePair> p = new ArrayList<>();
		for (int i = 0; i < params.length; i += 2) {
			p.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		try {
			return MyService.GetStringForHttpPost(p, "http://server.example/android/" + endpoint);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The owner's other phone sets a device field ("switch", "speed", "ds", "ctrl1") through the cloud. */
	static void remote(String field, String sn, String value) {
		post("setxiaoxin_" + field, "userid", user, "sn", sn, field, value);
	}

	/** The owner removes the device from the home (on another phone). */
	static void unbind() {
		post("unbindhome_xiaoxin", "userid", user, "homeid", AppInforBean.homes.get(0).homeid, "xiaoxinid",
				AppInforBean.homes.get(0).xiaoxins.get(0).id);
	}

	/** Three of MyService's polls in a row, broadcast as it does them, for a device gone from the cloud. */
	static void failedPolls(String sn) {
		String poll = post("checkxiaoxin_exist", "userid", user, "sn", sn);
		for (int i = 0; i < 3; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.justel.serviceDetail").putExtra("infor", poll));
		}
	}

	/** Waits for the device's state on the stand-in (as checkxiaoxin_exist reports it) to show the value. */
	static void waitState(String sn, String key, String value) {
		TestSupport.waitFor(() -> value.equals(TestSupport.server().status(sn).get(key)));
	}

	static void waitText(TextView v, String text) {
		TestSupport.waitFor(() -> v.getText().toString().equals(text));
	}

	static void waitImage(ImageView v, int drawable) {
		TestSupport.waitFor(() -> shadowOf(v.getDrawable()).getCreatedFromResId() == drawable);
	}

	/** The device-list intent for position 0 of the first home. */
	static Intent intent(Class<? extends Activity> screen, int num, boolean socket) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("position", 0)
				.putExtra("antivityNum", num).putExtra("isSocket", socket);
	}

	/** The list's LAN route (DevicesListAdapter on Wi-Fi): discovery, connection, handshake (1001 on, 1000 off). */
	static int lan(String sn) {
		String ip = NearFieldConnectionMatchUtils.getNearFieldDeviceIP(sn);
		if (ip == null || NearFieldConnectionMatchUtils.startSocketConnection(ip) != 1) {
			return -1;
		}
		return NearFieldConnectionMatchUtils.getSocketStream("sn=" + sn
				+ "&switch=9&speed=9&mode=9&zn=9&jn=9&ds=9&virus=9&jy=9&disp=9&sleep=9&ctrl1=9&ctrl2=9&");
	}

	/** Starts the screen and, unless bare, the service its onResume asks for (one instance a service, as Android). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent, boolean bare) {
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) load(intent), intent).setup();
		screens.add(c);
		Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (s != null && !bare) {
			for (ServiceController<?> sc : services) {
				if (sc.get().getClass() == load(s)) {
					sc.startCommand(0, 2);
					return c;
				}
			}
			services.add(Robolectric.buildService((Class<? extends Service>) load(s), s).create().startCommand(0, 1));
		}
		return c;
	}

	static <T extends Activity> T open(Intent intent) {
		return New_DevicesKit.<T>start(intent, false).get();
	}

	/** The screen created as Android creates one that onCreate finishes (no resume), then destroyed; true if it finished. */
	static boolean closedAtOnce(Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(load(intent).asSubclass(Activity.class), intent).create();
		boolean finishing = c.get().isFinishing();
		c.destroy();
		return finishing;
	}

	private static Class<?> load(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next start of that screen, waited for (other screens started before it are passed over). */
	static Intent next(Class<? extends Activity> screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/**
	 * A tap (none on a disabled view) once the screen's 500 ms click locks are free. The looper runs on only when
	 * the threads the tap started have ended or gone to sleep: the screens' senders read the shared command
	 * (builder) when they run, and a report handled before that would replace it.
	 */
	static void tap(View v) {
		ShadowLooper.idleMainLooper();
		sleep(650);
		TestSupport.waitFor(() -> unlocked(v.getContext()));
		if (v.isEnabled()) {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			v.performClick();
			long end = System.currentTimeMillis() + 15000;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				while (!before.contains(t) && busy(t) && System.currentTimeMillis() < end) {
					sleep(2);
				}
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** A started thread not yet in its task, or at work in it. */
	private static boolean busy(Thread t) {
		if (TestSupport.busy(t)) {
			return true;
		}
		for (StackTraceElement e : t.getStackTrace()) {
			if (!e.getClassName().equals(Thread.class.getName())) {
				return false;
			}
		}
		return t.getState() == Thread.State.RUNNABLE;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The control screens' own click lock (ifAllButtonCanClick, freed 500 ms after a click by a thread). */
	private static boolean unlocked(Object screen) {
		try {
			Field lock = screen.getClass().getDeclaredField("ifAllButtonCanClick");
			lock.setAccessible(true);
			return lock.getBoolean(screen);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return true;
		}
	}

	/** A tap on the dial at (x, y), as a finger makes it. */
	static void tapDial(View dial, int x, int y) {
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tap(dial);
	}

	/**
	 * Once the screen shows its air grade: a tap below the dial's centre sets the speed for it (PM 121: 4), a tap
	 * above opens the PM chart.
	 */
	static void dialSetsSpeedThenOpensChart(Activity a, String sn) {
		TextView beat = a.findViewById(R.id.beatPercentPeopleTextView);
		TestSupport.waitFor(() -> beat.getText().length() > 0);
		View dial = a.findViewById(R.id.rotateView);
		int w = Global_ScreenData.getScreen_width(), y = w / 4 + Global_ScreenData.getScreen_height() / 15;
		tapDial(dial, w / 2, y + w / 8);
		waitState(sn, "d_speed", "4");
		tapDial(dial, w / 2, y - w / 8);
		next(BarChartActivity.class);
	}

	/** From the reported speed and timer shown, a speed tap wraps to 1 and a timer tap steps to nextDs. */
	static void stepSpeedAndTimer(Activity a, String sn, String speed, String ds, String nextDs) {
		waitText(a.findViewById(R.id.new_speedTextView), "风量" + speed);
		waitText(a.findViewById(R.id.new_vTextView), ds + "小时");
		tap(a.findViewById(R.id.new_speedImageView));
		waitState(sn, "d_speed", "1");
		tap(a.findViewById(R.id.new_vImageView));
		waitState(sn, "d_ds", nextDs);
	}

	/** The mode row: zn 1, zn 2, back to manual (zn 0, once its tap is wired), then virus and sleep on. */
	static void modesReachTheDevice(Activity a, String sn) {
		tap(a.findViewById(R.id.new_Image2));
		waitState(sn, "d_zn", "1");
		tap(a.findViewById(R.id.new_Image3));
		waitState(sn, "d_zn", "2");
		View manual = a.findViewById(R.id.new_Image1);
		TestSupport.waitFor(() -> shadowOf(manual).getOnClickListener() != null);
		tap(manual);
		waitState(sn, "d_zn", "0");
		tap(a.findViewById(R.id.new_Image4));
		waitState(sn, "d_virus", "1");
		tap(a.findViewById(R.id.new_Image5));
		waitState(sn, "d_sleep", "1");
	}

	/** Ends the screens, the services and the LAN session the test started. */
	static void stop() {
		for (ActivityController<?> c : screens) {
			c.close();
		}
		screens.clear();
		Global_Data.powerSocketflag = false;
		Global_Data.detailSocketflag = false;
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		services.clear();
	}
}
