/*
 * Stand-in for the app's cloud server and the purifiers (not part of the app, a test and run aid).
 * The purifiers' LAN side, all on 127.0.0.1: UDP discovery ("&Find Device?&sn=<sn>&" -> "ip=<address>"),
 * the TCP session (each command line applied, fields set to 9 unchanged, a report frame
 * "dev_switch=..&pm25=..&..&#" after each command and about once a second), and the receiving end of
 * Wi-Fi provisioning (one UDP datagram holding the app's payload string, sn=..&uid=..&flag=..&...&sum=..&).
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.State.Device;

final class Lan {

	private final State st;
	private final String ip;
	private final DatagramSocket find, prov;
	private final ServerSocket tcp;
	private final ScheduledExecutorService timer;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();

	private static final class Session {
		final Socket s;
		Device d;

		Session(Socket s) {
			this.s = s;
		}

		synchronized void send(String frame) throws IOException {
			s.getOutputStream().write(frame.getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
		}
	}

	Lan(State st, int udpPort, int tcpPort, int provPort) throws IOException {
		this.st = st;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ip = lo.getHostAddress();
		find = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		prov = new DatagramSocket(new InetSocketAddress(lo, provPort));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(lo, tcpPort));
		daemon(this::discovery, "standin-discovery");
		daemon(this::provisioning, "standin-provisioning");
		daemon(this::accept, "standin-tcp");
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-reports");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleAtFixedRate(this::reportAll, 1, 1, TimeUnit.SECONDS);
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		find.close();
		prov.close();
		try {
			tcp.close();
		} catch (IOException e) {
			// closing anyway
		}
		timer.shutdownNow();
		for (Session s : sessions) {
			close(s);
		}
	}

	/** A device that is online answers "ip=<its address>" to the sender of a discovery for its SN. */
	private void discovery() {
		byte[] buf = new byte[512];
		while (!find.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				find.receive(in);
				String sn = State.pairs(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).get("sn");
				boolean online;
				synchronized (st) {
					Device d = st.devices.get(sn);
					online = d != null && d.status == 1;
				}
				if (online) {
					byte[] out = ("ip=" + ip).getBytes(StandardCharsets.UTF_8);
					find.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed on stop, or one bad packet
			}
		}
	}

	private void provisioning() {
		byte[] buf = new byte[2048];
		while (!prov.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				prov.receive(in);
				st.provision(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// closed on stop
			}
		}
	}

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				Socket s = tcp.accept();
				daemon(() -> session(new Session(s)), "standin-session");
			} catch (IOException e) {
				// closed on stop
			}
		}
	}

	/** The first line names the device (sn=...); every line is a command, answered with a report. */
	private void session(Session ss) {
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(ss.s.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				Map<String, String> cmd = State.pairs(line);
				boolean online;
				synchronized (st) {
					Device d = st.devices.get(cmd.get("sn"));
					if (ss.d == null) {
						if (d == null || d.status != 1) {
							break;
						}
						ss.d = d;
					}
					online = ss.d.status == 1;
					if (d == ss.d && online) {
						st.command(d, null, cmd, false);
					}
				}
				if (!online) {
					continue;
				}
				ss.send(st.report(ss.d));
				if (!sessions.contains(ss)) {
					sessions.add(ss);
				}
			}
		} catch (IOException e) {
			// the app closed the socket
		}
		close(ss);
	}

	private void reportAll() {
		for (Session ss : sessions) {
			try {
				boolean online;
				synchronized (st) {
					online = ss.d.status == 1;
				}
				if (!online) {
					// a device that lost its network goes silent; the phone's read times out
					continue;
				}
				ss.send(st.report(ss.d));
			} catch (IOException e) {
				close(ss);
			}
		}
	}

	private void close(Session ss) {
		sessions.remove(ss);
		try {
			ss.s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
