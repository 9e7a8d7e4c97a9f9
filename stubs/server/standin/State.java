/*
 * Stand-in for the app's cloud server and the purifiers (not part of the app, a test and run aid).
 * The state both sides share: users with their homes and bound cities, the city catalogue read from
 * cities.tsv, devices with their settings, simulated readings, recorded history and operation logs.
 * Every method is called with this object's lock held (synchronized here, or by Api around a request).
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

final class State {

	static final String NO_DEVICE = "小新不存在";
	static final String[] CMD_FIELDS = {"switch", "speed", "zn", "ds", "virus", "sleep", "ctrl1", "ctrl2"};
	/** latest firmware the cloud offers, and the one a new device ships with: [purifier, sensor] */
	static final String[] FW_LATEST = {"2.1", "1.3"}, FW_SHIPPED = {"2.0", "1.2"};
	static final double FLOOR = 5, FILTER_LIFE_H = 1500;

	static final class User {
		String id, mobile, pwd, nick, portrait = "1";
		final List<String> areas = new ArrayList<>();
		final List<Home> homes = new ArrayList<>();
	}

	static final class Home {
		String id;
		User user;
		/** device id -> {name, sortseq} as this home sees it */
		final Map<String, String[]> links = new LinkedHashMap<>();
	}

	static final class Device {
		String id, sn, type;
		User owner;
		int status = 1, sw = 1, speed = 1, zn, ds, virus, sleep, ctrl1, ctrl2;
		long dsEnd, lastT, configAt, upgradeAt;
		String dver, ver, upgradeTo;
		double pm25, temp = 22, humi = 45, pa = 101325, workS, filterS;
		int lightSw, lightTimeSw, r = 255, g = 255, b = 255;
		String lightOn = "", lightOff = "";
		final List<String[]> logs = new ArrayList<>(); // {time s, memo, user_name, pm25}, oldest first
		final Series sec = new Series(1, 120), min = new Series(60, 120), hour = new Series(3600, 33 * 24);
		Random rnd;

		boolean sensor() {
			return type.equals("2");
		}
	}

	/** Averages of the recorded PM2.5 per time bucket (local time), keyed by bucket number. */
	static final class Series {
		final long unit;
		final int keep;
		final TreeMap<Long, double[]> m = new TreeMap<>();

		Series(long unit, int keep) {
			this.unit = unit;
			this.keep = keep;
		}

		void add(long localS, double v) {
			double[] a = m.computeIfAbsent(localS / unit, k -> new double[2]);
			a[0] += v;
			a[1]++;
			while (m.size() > keep) {
				m.pollFirstEntry();
			}
		}

		double avg(long key) {
			double[] a = m.get(key);
			return a == null ? 0 : a[0] / a[1];
		}

		List<String> newest(int n) {
			List<String> l = new ArrayList<>();
			for (double[] a : m.descendingMap().values()) {
				if (l.size() >= n) {
					break;
				}
				l.add(fmt1(a[0] / a[1]));
			}
			return l;
		}
	}

	final List<Map<String, String>> cities = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Device> devices = new LinkedHashMap<>(); // by sn
	String appVersion = "1.1";
	private int nextUser = 10001, nextHome = 20001, nextDevice = 30001;

	State() throws IOException {
		String path = System.getProperty("standin.cities");
		InputStream in = path != null ? new FileInputStream(path) : State.class.getResourceAsStream("cities.tsv");
		if (in == null) {
			in = new FileInputStream("stubs/server/standin/cities.tsv");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String[] head = r.readLine().split("\t");
			for (String line; (line = r.readLine()) != null; ) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] v = line.split("\t");
				Map<String, String> c = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++) {
					c.put(head[i], i < v.length ? v[i] : "");
				}
				cities.add(c);
			}
		}
	}

	// ---- look-ups ----

	Map<String, String> city(String key, String column) {
		for (Map<String, String> c : cities) {
			if (c.get(column).equals(key)) {
				return c;
			}
		}
		return null;
	}

	Device byId(String id) {
		for (Device d : devices.values()) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	static Home home(User u, String homeid) {
		for (Home h : u.homes) {
			if (h.id.equals(homeid)) {
				return h;
			}
		}
		return null;
	}

	/** The home of u that lists d, or null. */
	static Home homeOf(User u, Device d) {
		for (Home h : u.homes) {
			if (h.links.containsKey(d.id)) {
				return h;
			}
		}
		return null;
	}

	// ---- users, homes, devices ----

	User newUser(String mobile, String pwd, String nick) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.mobile = mobile;
		u.pwd = pwd;
		u.nick = nick;
		Home h = new Home();
		h.id = String.valueOf(nextHome++);
		h.user = u;
		u.homes.add(h);
		users.put(u.id, u);
		return u;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** A device that has just come online; readings start at the outdoor level. */
	Device newDevice(String sn) {
		Device d = new Device();
		d.id = String.valueOf(nextDevice++);
		d.sn = sn;
		d.type = sn.matches("^1408\\d{4}$") ? "2" : "1";
		int t = d.sensor() ? 1 : 0;
		d.dver = FW_SHIPPED[t];
		d.ver = FW_LATEST[t];
		d.rnd = new Random(sn.hashCode());
		d.lastT = System.currentTimeMillis();
		devices.put(sn, d);
		return d;
	}

	/** Makes u the owner of d, listed in home h; the previous owner's and followers' links go. */
	void own(Device d, User u, Home h) {
		release(d);
		d.owner = u;
		link(h, d, "我的设备");
		d.pm25 = outdoor(d);
	}

	void link(Home h, Device d, String name) {
		int seq = 0;
		for (String[] l : h.links.values()) {
			seq = Math.max(seq, Integer.parseInt(l[1]));
		}
		h.links.put(d.id, new String[] {name, String.valueOf(seq + 1)});
	}

	void release(Device d) {
		for (User u : users.values()) {
			for (Home h : u.homes) {
				h.links.remove(d.id);
			}
		}
		d.owner = null;
	}

	void log(Device d, User u, String memo) {
		User by = u != null ? u : d.owner;
		d.logs.add(new String[] {String.valueOf(System.currentTimeMillis() / 1000), memo, by != null ? by.nick : "",
				String.valueOf(Math.round(d.pm25))});
		if (d.logs.size() > 1000) {
			d.logs.remove(0);
		}
	}

	/**
	 * Applies a command: each of CMD_FIELDS found in cmd, "9" meaning no change. From the cloud (logAll) every
	 * given field is logged, "9" too (memo ":9", which the app hides); from the LAN only real changes.
	 * Returns false, changing nothing, when a value is out of range.
	 */
	boolean command(Device d, User u, Map<String, String> cmd, boolean logAll) {
		long now = System.currentTimeMillis();
		advance(d, now);
		Map<String, Integer> set = new LinkedHashMap<>();
		for (String f : CMD_FIELDS) {
			String v = cmd.get(f);
			if (v == null || v.equals("9")) {
				continue;
			}
			int n;
			try {
				n = Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return false;
			}
			boolean ok = f.equals("speed") ? n >= 1 && n <= 6 : f.equals("zn") ? n >= 0 && n <= 2
					: f.equals("ds") ? n == 0 || n == 1 || n == 2 || n == 4 || n == 6 || n == 8 : n == 0 || n == 1;
			if (!ok) {
				return false;
			}
			set.put(f, n);
		}
		for (Map.Entry<String, Integer> e : set.entrySet()) {
			int n = e.getValue();
			switch (e.getKey()) {
			case "switch": d.sw = n; break;
			case "speed": d.speed = n; d.zn = 0; break;
			case "zn": d.zn = n; break;
			case "ds": d.ds = n; d.dsEnd = now + n * 3600000L; break;
			case "virus": d.virus = n; break;
			case "sleep": d.sleep = n; break;
			case "ctrl1": d.ctrl1 = n; break;
			default: d.ctrl2 = n;
			}
		}
		for (String f : CMD_FIELDS) {
			if (!f.equals("ctrl2") && (set.containsKey(f) || logAll && cmd.containsKey(f))) {
				log(d, u, memo(f, set.containsKey(f) ? String.valueOf(set.get(f)) : "9"));
			}
		}
		return true;
	}

	static String memo(String f, String v) {
		switch (f) {
		case "switch": return v.equals("1") ? "开启" : v.equals("0") ? "关闭" : "开关:" + v;
		case "speed": return "风速:" + v;
		case "zn": return "模式:" + v;
		case "ds": return "定时:" + v;
		case "virus": return "负离子:" + v;
		case "sleep": return "睡眠:" + v;
		default: return "极速净烟:" + v;
		}
	}

	/**
	 * The device's Wi-Fi provisioning payload, as the app builds it:
	 * sn=..&uid=..&flag=..&hid_vsn=..&ip=..&gateway=..&netmask=..&sum=S& (S = sum of the chars before "sum=", trimmed).
	 * The device joins the network (comes online) and registers with the cloud: flag 0 binds it to uid in home hid_vsn
	 * as a new device; flag 2 (already uid's) just reports the new settings. Returns false if the payload is not taken.
	 */
	synchronized boolean provision(String text) {
		int at = text.lastIndexOf("sum=");
		if (at < 0 || at > 0 && text.charAt(at - 1) != '&') {
			return false;
		}
		int sum = 0;
		for (char c : text.substring(0, at).trim().toCharArray()) {
			sum += c;
		}
		Map<String, String> p = pairs(text);
		User u = users.get(p.get("uid"));
		String sn = p.get("sn");
		if (!String.valueOf(sum).equals(p.get("sum")) || u == null || sn == null || sn.isEmpty()) {
			return false;
		}
		long now = System.currentTimeMillis();
		Device d = devices.get(sn);
		if (d == null) {
			d = newDevice(sn);
		}
		advance(d, now);
		d.status = 1;
		if ("0".equals(p.get("flag")) && d.owner != u) {
			Home h = home(u, String.valueOf(p.get("hid_vsn")));
			own(d, u, h != null ? h : u.homes.get(0));
			log(d, u, "添加设备");
		} else if ("2".equals(p.get("flag")) && d.owner == u) {
			if (now - d.configAt > 60000) {
				log(d, u, "wifi配置");
			}
			d.configAt = now;
		}
		return true;
	}

	static Map<String, String> pairs(String text) {
		Map<String, String> p = new HashMap<>();
		for (String piece : text.split("&")) {
			String[] kv = piece.split("=", 2);
			if (kv.length == 2) {
				p.put(kv[0].trim(), kv[1].trim());
			}
		}
		return p;
	}

	// ---- simulation ----

	/** The outdoor PM2.5 around d: its owner's first bound city, else the city with baidu code 131. */
	double outdoor(Device d) {
		Map<String, String> c = null;
		if (d.owner != null && !d.owner.areas.isEmpty()) {
			c = city(d.owner.areas.get(0), "area_id");
		}
		if (c == null) {
			c = city("131", "baiducode");
		}
		return c == null ? 50 : Double.parseDouble(c.get("pm25_cn"));
	}

	/** Moves d's simulation from its last tick up to now, one second at a time (a minute at a time across long gaps). */
	void advance(Device d, long now) {
		long t = Math.max(d.lastT, now - 32L * 86400000);
		while (t + 1000 <= now) {
			long step = now - t > 3600000 ? 60000 : 1000;
			t += step;
			tick(d, step / 1000.0, t);
		}
		d.lastT = t;
	}

	private void tick(Device d, double dt, long t) {
		double out = outdoor(d);
		if (d.upgradeTo != null && t >= d.upgradeAt) {
			d.dver = d.upgradeTo;
			d.upgradeTo = null;
		}
		double k = 0; // clean-air rate (1/s) from the fan
		boolean on = d.status == 1 && d.sw == 1 && !d.sensor();
		if (on && d.ds > 0 && t >= d.dsEnd) {
			d.sw = 0;
			d.ds = 0;
			on = false;
		}
		if (on) {
			if (d.zn == 1) {
				d.speed = d.pm25 <= 35 ? 1 : d.pm25 <= 75 ? 2 : d.pm25 <= 115 ? 3 : d.pm25 <= 150 ? 4 : 5;
			} else if (d.zn == 2) {
				d.speed = 1;
			}
			k = (d.ctrl1 == 1 ? 6 : d.speed) / 900.0;
			d.workS += dt;
			d.filterS += dt;
		}
		// indoor air leaks toward the outdoor level (time constant 30 min); the fan pulls it toward the floor
		double leak = 1 / 1800.0, target = (k * FLOOR + leak * out) / (k + leak);
		double keep = Math.exp(-dt / 3600), sq = Math.sqrt(dt);
		d.pm25 = Math.max(1, target + (d.pm25 - target) * Math.exp(-(k + leak) * dt) + d.rnd.nextGaussian() * 0.1 * sq);
		d.temp = 22 + (d.temp - 22) * keep + d.rnd.nextGaussian() * 0.02 * sq;
		d.humi = 45 + (d.humi - 45) * keep + d.rnd.nextGaussian() * 0.05 * sq;
		d.pa = 101325 + (d.pa - 101325) * keep + d.rnd.nextGaussian() * 1.5 * sq;
		if (d.status == 1) {
			long local = (t + TimeZone.getDefault().getOffset(t)) / 1000;
			d.sec.add(local, d.pm25);
			d.min.add(local, d.pm25);
			d.hour.add(local, d.pm25);
		}
	}

	// ---- answers ----

	static String fmt1(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	/** The device's status object (checkxiaoxin_exist); no '&' or '=' may appear in it. */
	Map<String, Object> status(Device d) {
		advance(d, System.currentTimeMillis());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "Ok");
		m.put("xiaoxinid", d.id);
		m.put("sn", d.sn);
		m.put("devicetype", d.type);
		m.put("status", String.valueOf(d.status));
		m.put("d_switch", d.sensor() ? "1" : String.valueOf(d.sw));
		m.put("d_speed", String.valueOf(d.speed));
		m.put("pm25", String.valueOf(Math.round(d.pm25)));
		m.put("pm25percent", String.format(Locale.ROOT, "%.2f", 100 * (1 - Math.min(d.pm25, 500) / 500)));
		m.put("temp", fmt1(d.temp));
		m.put("humi", fmt1(d.humi));
		m.put("pa", String.valueOf(Math.round(d.pa)));
		m.put("d_ds", String.valueOf(d.ds));
		m.put("d_zn", String.valueOf(d.zn));
		m.put("d_sleep", String.valueOf(d.sleep));
		m.put("d_virus", String.valueOf(d.virus));
		m.put("d_ctrl1", String.valueOf(d.ctrl1));
		long pm = Math.round(d.pm25); // ctrl2: the air grade 1-6 the device shows (the KH model's screen reads it)
		m.put("d_ctrl2", String.valueOf(pm <= 35 ? 1 : pm <= 75 ? 2 : pm <= 115 ? 3 : pm <= 150 ? 4 : pm <= 250 ? 5 : 6));
		m.put("ver", d.ver);
		m.put("d_ver", d.dver);
		m.put("update", d.ver.equals(d.dver) ? "0" : "1");
		return m;
	}

	/** The device as listed in home h of user u (gethome_detailweather). */
	Map<String, Object> deviceJson(Device d, User u, Home h) {
		Map<String, Object> m = status(d);
		m.remove("ret");
		String[] l = h.links.get(d.id);
		m.put("name", l[0]);
		m.put("sortseq", l[1]);
		m.put("isOwn", d.owner == u ? "1" : "0");
		m.put("bind_user_id", d.owner.id);
		m.put("bind_user_name", d.owner.nick);
		m.put("light_switch", String.valueOf(d.lightSw));
		m.put("light_timeswitch", String.valueOf(d.lightTimeSw));
		m.put("light_timeon", d.lightOn);
		m.put("light_timeoff", d.lightOff);
		m.put("light_rgb", d.r + "," + d.g + "," + d.b);
		return m;
	}

	/** The frame a device pushes on its LAN session, '#'-terminated. */
	synchronized String report(Device d) {
		advance(d, System.currentTimeMillis());
		if (d.sensor()) {
			return "dev_switch=1&temp=" + fmt1(d.temp) + "&humi=" + fmt1(d.humi) + "&pm25=" + fmt1(d.pm25) + "&pa="
					+ fmt1(d.pa) + "&#";
		}
		return "dev_switch=" + d.sw + "&pm25=" + Math.round(d.pm25) + "&dev_speed=" + d.speed + "&dev_ds=" + d.ds
				+ "&dev_zn=" + d.zn + "&dev_virus=" + d.virus + "&dev_sleep=" + d.sleep + "&dev_ctrl1=" + d.ctrl1 + "&#";
	}
}
