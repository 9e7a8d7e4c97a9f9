/*
 * Stand-in for the app's cloud server and the purifiers (not part of the app, a test and run aid).
 * The HTTP side: POST /android/<endpoint> with a form-encoded UTF-8 body, answered with one JSON object
 * ({"ret":"Ok",...} or {"ret":"Fail","errmsg":...}) from the shared State; GET /download/akne.apk serves
 * the app update that getapp_version names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.State.Device;
import standin.State.Home;
import standin.State.User;

final class Api implements HttpHandler {

	static final String APK_PATH = "/download/akne.apk";
	private static final List<String> IDS = Arrays.asList("userid", "sn", "xiaoxinid", "homeid");

	private final State st;
	private final String apkUrl;

	Api(State st, int port) {
		this.st = st;
		this.apkUrl = "http://server.example" + (port == 80 ? "" : ":" + port) + APK_PATH;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(APK_PATH)) {
				String ver;
				synchronized (st) {
					ver = st.appVersion;
				}
				send(ex, 200, "application/vnd.android.package-archive", apk(ver));
				return;
			}
			Map<String, Object> r = null;
			if (path.startsWith("/android/")) {
				Map<String, String> p = new HashMap<>();
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String piece : body.split("&")) {
					if (!piece.isEmpty()) {
						String[] kv = piece.split("=", 2);
						p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
								kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
					}
				}
				String name = path.substring("/android/".length()).toLowerCase(Locale.ROOT);
				synchronized (st) {
					r = call(name, p);
				}
			}
			int code = 200;
			if (r == null) {
				r = fail("未知接口");
				code = 404;
			}
			send(ex, code, "application/json;charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** A small package (a zip, as an APK is) naming the version it carries. */
	private static byte[] apk(String ver) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionName=" + ver + "\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return bytes.toByteArray();
	}

	static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "Ok");
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "Fail");
		m.put("errmsg", msg);
		return m;
	}

	/** The value of a command: its own name, else "value", else any parameter that is not an id. */
	private static String val(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.containsKey(n)) {
				return p.get(n);
			}
		}
		if (p.containsKey("value")) {
			return p.get("value");
		}
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!IDS.contains(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	/** d if user u may see it (owner, or listed in one of u's homes), else null. */
	private static Device seen(User u, Device d) {
		return u != null && d != null && d.owner != null && (d.owner == u || State.homeOf(u, d) != null) ? d : null;
	}

	private Map<String, Object> city(Map<String, String> c, User u) {
		Map<String, Object> m = new LinkedHashMap<>(c);
		m.put("sortseq", String.valueOf(u == null ? 0 : u.areas.indexOf(c.get("area_id")) + 1));
		return m;
	}

	private Map<String, Object> call(String name, Map<String, String> p) {
		long now = System.currentTimeMillis();
		User u = st.users.get(p.get("userid"));
		Device bySn = st.devices.get(p.get("sn"));
		Device byId = p.containsKey("xiaoxinid") ? st.byId(p.get("xiaoxinid")) : null;
		Map<String, Object> r = ok();
		switch (name) {

		// ---- account ----
		case "login": {
			User m = st.byMobile(String.valueOf(p.get("mobile")));
			if (m == null || !m.pwd.equals(p.get("pwd"))) {
				return fail("用户名或密码错误");
			}
			return account(m, "old");
		}
		case "mobilereg": {
			String mobile = String.valueOf(p.get("mobile")), pwd = String.valueOf(p.get("pwd"));
			if (!mobile.matches("^1\\d{10}$")) {
				return fail("手机号码格式不正确");
			}
			if (!pwd.matches("^[a-zA-Z0-9]{6,10}$")) {
				return fail("密码格式不正确");
			}
			User m = st.byMobile(mobile);
			if (m == null) {
				return account(st.newUser(mobile, pwd, mobile), "new");
			}
			return m.pwd.equals(pwd) ? account(m, "old") : fail("用户名已经存在");
		}
		case "resetpwd": {
			User m = st.byMobile(String.valueOf(p.get("mobile")));
			if (m == null) {
				return fail("用户不存在");
			}
			m.pwd = p.get("pwd");
			return r;
		}
		case "modifypwd": {
			User m = st.byMobile(String.valueOf(p.get("mobile")));
			if (m == null || !m.pwd.equals(p.get("oldpwd"))) {
				return fail("旧密码不正确");
			}
			m.pwd = p.get("newpwd");
			return r;
		}
		case "setuser_nickname":
			if (u == null) {
				return fail("用户不存在");
			}
			u.nick = val(p, "nickname");
			return r;
		case "setuserportrait":
			if (u == null) {
				return fail("用户不存在");
			}
			u.portrait = val(p, "portrait");
			return r;

		// ---- homes and devices ----
		case "gethome_structdata": {
			if (u == null) {
				return fail("用户不存在");
			}
			List<Object> homes = new ArrayList<>();
			for (Home h : u.homes) {
				Map<String, Object> hm = new LinkedHashMap<>();
				hm.put("homeid", h.id);
				hm.put("homename", "我的家");
				hm.put("xiaoxin", devices(u, h));
				homes.add(hm);
			}
			r.put("home", homes);
			return r;
		}
		case "gethome_detailweather": {
			Home h = u == null ? null : State.home(u, String.valueOf(p.get("homeid")));
			if (h == null) {
				return fail("家庭不存在");
			}
			r.put("xiaoxin", devices(u, h));
			return r;
		}
		case "getxiaoxin_detailweather": {
			Device d = seen(u, bySn);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			Home h = State.homeOf(u, d);
			r.put("xiaoxin", Collections.singletonList(st.deviceJson(d, u, h)));
			return r;
		}
		case "checkxiaoxin_exist":
		case "getdetectdevice_status":
			if (bySn == null || bySn.owner == null || bySn.owner != u) {
				return fail(State.NO_DEVICE);
			}
			return st.status(bySn);
		case "checksn_exist":
			if (bySn == null || bySn.owner == null) {
				return fail(State.NO_DEVICE);
			}
			r.put("xiaoxinid", bySn.id);
			return r;
		case "checkxiaoxin_settings":
			if (bySn == null || bySn.owner == null || bySn.owner != u) {
				return fail(State.NO_DEVICE);
			}
			// "1" once the device is back online with settings it was given in the last two minutes
			r.put("status", bySn.status == 1 && now - bySn.configAt < 120000 ? "1" : "0");
			return r;
		case "bindhome_xiaoxin": {
			Home h = u == null ? null : State.home(u, String.valueOf(p.get("homeid")));
			if (h == null) {
				return fail("家庭不存在");
			}
			if (byId == null || byId.owner == null) {
				return fail(State.NO_DEVICE);
			}
			if (State.homeOf(u, byId) != null) {
				return fail("设备已添加");
			}
			st.link(h, byId, "我的设备");
			st.log(byId, u, "关注设备");
			return r;
		}
		case "unbindhome_xiaoxin": {
			Home h = u == null ? null : State.home(u, String.valueOf(p.get("homeid")));
			if (h == null || byId == null || !h.links.containsKey(byId.id)) {
				return fail(State.NO_DEVICE);
			}
			st.log(byId, u, "解绑设备");
			if (byId.owner == u) {
				st.release(byId);
			} else {
				h.links.remove(byId.id);
			}
			return r;
		}
		case "setxiaoxin_nickname":
		case "setxiaoxin_sortseq": {
			Home h = u == null ? null : State.home(u, String.valueOf(p.get("homeid")));
			if (h == null || byId == null || !h.links.containsKey(byId.id)) {
				return fail(State.NO_DEVICE);
			}
			String v = name.endsWith("nickname") ? val(p, "nickname", "name") : val(p, "sortseq");
			if (v == null || name.endsWith("sortseq") && !v.matches("\\d+")) {
				return fail("参数错误");
			}
			h.links.get(byId.id)[name.endsWith("nickname") ? 0 : 1] = v;
			return r;
		}
		case "setxiaoxin_update": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			if (d.status != 1) {
				return fail("设备不在线");
			}
			st.advance(d, now);
			d.upgradeTo = d.ver;
			d.upgradeAt = now + 5000;
			st.log(d, u, "固件升级");
			return r;
		}
		case "setxiaoxin_switch":
		case "setxiaoxin_speed":
		case "setxiaoxin_zn":
		case "setxiaoxin_virus":
		case "setxiaoxin_sleep":
		case "setxiaoxin_ds":
		case "setxiaoxin_ctrl1": {
			Device d = seen(u, bySn);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			if (d.status != 1) {
				return fail("设备不在线");
			}
			String field = name.substring("setxiaoxin_".length());
			Map<String, String> cmd = new HashMap<>();
			cmd.put(field, String.valueOf(val(p, field)));
			return st.command(d, u, cmd, true) ? r : fail("参数错误");
		}
		case "setlight_switch":
		case "setlight_timeswitch":
		case "setlight_timeonoff":
		case "setlight_color": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			st.advance(d, now);
			try {
				if (name.equals("setlight_switch")) {
					d.lightSw = Integer.parseInt(val(p, "switch"));
					st.log(d, u, d.lightSw == 1 ? "灯光开启" : "灯光关闭");
				} else if (name.equals("setlight_timeswitch")) {
					d.lightTimeSw = Integer.parseInt(val(p, "timeswitch"));
					st.log(d, u, d.lightTimeSw == 1 ? "定时灯光开启" : "定时灯光关闭");
				} else if (name.equals("setlight_timeonoff")) {
					d.lightOn = String.valueOf(p.get("timeon"));
					d.lightOff = String.valueOf(p.get("timeoff"));
					st.log(d, u, "定时灯光时间");
				} else {
					d.r = Integer.parseInt(p.containsKey("r") ? p.get("r") : p.get("red"));
					d.g = Integer.parseInt(p.containsKey("g") ? p.get("g") : p.get("green"));
					d.b = Integer.parseInt(p.containsKey("b") ? p.get("b") : p.get("blue"));
					st.log(d, u, "灯光颜色");
				}
			} catch (NumberFormatException e) {
				return fail("参数错误");
			}
			return r;
		}

		// ---- cities ----
		case "getarea_structlist": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : st.cities) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("area_id", c.get("area_id"));
				m.put("area_name", c.get("area_name"));
				l.add(m);
			}
			r.put("area", l);
			return r;
		}
		case "getarealist_briefweather": {
			if (u == null) {
				return fail("用户不存在");
			}
			List<Object> l = new ArrayList<>();
			for (String a : u.areas) {
				l.add(city(st.city(a, "area_id"), u));
			}
			r.put("area", l);
			return r;
		}
		case "getarea_briefweather":
		case "binduser_area":
		case "unbinduser_area": {
			String a = p.containsKey("areaid") ? p.get("areaid") : p.get("area_id");
			Map<String, String> c = st.city(String.valueOf(a), "area_id");
			if (c == null) {
				return fail("城市不存在");
			}
			if (name.equals("getarea_briefweather")) {
				r.put("area", Collections.singletonList(city(c, u)));
				return r;
			}
			if (u == null) {
				return fail("用户不存在");
			}
			if (name.equals("unbinduser_area")) {
				return u.areas.remove(a) ? r : fail("城市未添加");
			}
			if (!u.areas.contains(a)) {
				u.areas.add(a);
			}
			return r;
		}
		case "getarealist_pm25order": {
			List<Map<String, String>> l = new ArrayList<>(st.cities);
			boolean worstFirst = "1".equals(p.get("order"));
			l.sort((x, y) -> (worstFirst ? -1 : 1)
					* Double.compare(Double.parseDouble(x.get("pm25_cn")), Double.parseDouble(y.get("pm25_cn"))));
			List<Object> out = new ArrayList<>();
			for (Map<String, String> c : l) {
				out.add(city(c, u));
			}
			r.put("area", out);
			return r;
		}
		case "getbaiduarea_detailweather": {
			Map<String, String> c = st.city(String.valueOf(p.get("baiducode")), "baiducode");
			if (c == null) {
				return fail("城市不存在");
			}
			Map<String, Object> m = city(c, u);
			SimpleDateFormat f = new SimpleDateFormat("HH:00", Locale.ROOT);
			f.setTimeZone(TimeZone.getDefault());
			m.put("publish_time", f.format(new Date(now)));
			r.put("area", Collections.singletonList(m));
			return r;
		}

		// ---- logs, history, supplies ----
		case "getxiaoxin_oprtlog": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			int size = num(p.get("pagesize"), 40), index = Math.max(1, num(p.get("pageindex"), 1));
			List<Object> l = new ArrayList<>();
			for (int i = d.logs.size() - 1 - (index - 1) * size; i >= 0 && l.size() < size; i--) {
				String[] e = d.logs.get(i);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("time", e[0]);
				m.put("memo", e[1]);
				m.put("user_name", e[2]);
				m.put("pm25", e[3]);
				l.add(m);
			}
			r.put("oprtlog", l);
			return r;
		}
		case "getxiaoxin_histdata": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			String unit = String.valueOf(p.get("timetype"));
			State.Series s = unit.equals("s") ? d.sec : unit.equals("mi") ? d.min : unit.equals("h") ? d.hour : null;
			if (s == null) {
				return fail("参数错误");
			}
			st.advance(d, now);
			r.put("histdata", s.newest(num(p.get("count"), 60)));
			return r;
		}
		case "getxiaoxin_histdaydata": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			st.advance(d, now);
			long today = (now + TimeZone.getDefault().getOffset(now)) / 86400000;
			List<Object> rows = new ArrayList<>();
			for (int day = 1; day <= 31; day++) {
				List<Object> row = new ArrayList<>();
				for (int h = 0; h < 24; h++) {
					row.add(Math.round(d.hour.avg((today - day) * 24 + h)));
				}
				rows.add(row);
			}
			r.put("histdaydata", rows);
			return r;
		}
		case "getxiaoxin_partstatus":
		case "initxiaoxin_partstatus": {
			Device d = seen(u, byId);
			if (d == null) {
				return fail(State.NO_DEVICE);
			}
			st.advance(d, now);
			if (name.startsWith("init")) {
				d.filterS = 0;
			}
			r.put("worktime", String.valueOf((long) (d.workS / 3600)));
			r.put("lefttime", String.valueOf((long) Math.ceil(Math.max(0, State.FILTER_LIFE_H - d.filterS / 3600))));
			return r;
		}

		// ---- app update ----
		case "getapp_version":
			r.put("vername", st.appVersion);
			r.put("url", apkUrl);
			return r;
		default:
			return null;
		}
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Map<String, Object> account(User m, String type) {
		Map<String, Object> r = ok();
		r.put("userid", m.id);
		r.put("usernickname", m.nick);
		r.put("portrait", m.portrait);
		r.put("usertype", type);
		return r;
	}

	/** Home h's devices as user u sees them, ordered by sortseq. */
	private List<Object> devices(User u, Home h) {
		List<Map.Entry<String, String[]>> links = new ArrayList<>(h.links.entrySet());
		links.sort((x, y) -> Integer.compare(Integer.parseInt(x.getValue()[1]), Integer.parseInt(y.getValue()[1])));
		List<Object> l = new ArrayList<>();
		for (Map.Entry<String, String[]> e : links) {
			l.add(st.deviceJson(st.byId(e.getKey()), u, h));
		}
		return l;
	}
}
