/*
 * Stand-in for the app's cloud server and the purifiers (not part of the app, a test and run aid).
 * One program, all on 127.0.0.1: the cloud API over HTTP (Api), the purifiers on the LAN ports and the
 * receiving end of Wi-Fi provisioning (Lan), sharing one State.
 *
 * By itself:  java -cp <classes> standin.StandIn [httpPort [udpPort [tcpPort [provisioningPort]]]]
 *             (defaults 80, 9999, 9998, 9997; run from the project folder so stubs/server/standin/cities.tsv is found,
 *             or give -Dstandin.cities=<file>).
 * In tests:   StandIn s = StandIn.start(port); ... s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIn {

	public static final int HTTP_PORT = 80, UDP_PORT = 9999, TCP_PORT = 9998, PROVISIONING_PORT = 9997;

	private final State st;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Lan lan;

	private StandIn(int httpPort, int udpPort, int tcpPort, int provPort) throws IOException {
		st = new State();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", new Api(st, http.getAddress().getPort()));
		pool = Executors.newFixedThreadPool(16, r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		lan = new Lan(st, udpPort, tcpPort, provPort);
		http.start();
	}

	/** HTTP on httpPort (0 = any free port), the LAN side on its default ports. */
	public static StandIn start(int httpPort) throws IOException {
		return start(httpPort, UDP_PORT, TCP_PORT, PROVISIONING_PORT);
	}

	public static StandIn start(int httpPort, int udpPort, int tcpPort, int provisioningPort) throws IOException {
		return new StandIn(httpPort, udpPort, tcpPort, provisioningPort);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		lan.stop();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** A registered user with a default home; returns the userid. */
	public String addUser(String mobile, String pwd, String nickname) {
		synchronized (st) {
			return st.newUser(mobile, pwd, nickname).id;
		}
	}

	/** Takes every home from the user: gethome_structdata then answers Ok with an empty home list. */
	public void dropHomes(String userid) {
		synchronized (st) {
			st.users.get(userid).homes.clear();
		}
	}

	/** The user's default (first) home id. */
	public String homeId(String userid) {
		synchronized (st) {
			return st.users.get(userid).homes.get(0).id;
		}
	}

	/** A device that is online and owned by the user, listed in the user's default home; returns its xiaoxinid. */
	public String addDevice(String userid, String sn) {
		synchronized (st) {
			State.User u = st.users.get(userid);
			State.Device d = st.devices.containsKey(sn) ? st.devices.get(sn) : st.newDevice(sn);
			st.own(d, u, u.homes.get(0));
			return d.id;
		}
	}

	/** Powers a device's network on or off (offline: status "0", no LAN answers: its LAN sessions fall silent). */
	public void setOnline(String sn, boolean online) {
		synchronized (st) {
			State.Device d = st.devices.get(sn);
			st.advance(d, System.currentTimeMillis());
			d.status = online ? 1 : 0;
		}
	}

	/** Lets a device have been running for the given time: its readings over that span are simulated and recorded. */
	public void runFor(String sn, long millis) {
		synchronized (st) {
			State.Device d = st.devices.get(sn);
			d.lastT = System.currentTimeMillis() - millis;
			st.advance(d, System.currentTimeMillis());
		}
	}

	/** Runs r while the stand-in holds back its answers (they go out once r ends), as a slower network would. */
	public void holdAnswers(Runnable r) {
		synchronized (st) {
			r.run();
		}
	}

	/** The app version getapp_version offers (default "1.1"). */
	public void setAppVersion(String version) {
		synchronized (st) {
			st.appVersion = version;
		}
	}

	/** The device's current status object, as checkxiaoxin_exist gives it to its owner. */
	public Map<String, Object> status(String sn) {
		synchronized (st) {
			return st.status(st.devices.get(sn));
		}
	}

	public static void main(String[] args) throws Exception {
		int[] p = {HTTP_PORT, UDP_PORT, TCP_PORT, PROVISIONING_PORT};
		for (int i = 0; i < args.length && i < p.length; i++) {
			p[i] = Integer.parseInt(args[i]);
		}
		StandIn s = start(p[0], p[1], p[2], p[3]);
		System.out.println("stand-in server on 127.0.0.1: http " + s.httpPort() + ", discovery udp " + p[1] + ", device tcp "
				+ p[2] + ", provisioning udp " + p[3]);
		Thread.currentThread().join();
	}
}
