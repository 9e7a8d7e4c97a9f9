// Stand-in for the EasyLink Wi-Fi provisioning SDK (not served by any registry). The real SDK sends the Wi-Fi
// settings and the app's payload over the air to a purifier waiting for its network. This one sends the payload
// as a UDP datagram, again and again until stopTransmitting(), to the purifier stand-in at the host and port of
// the settings akne.easylink.host (default 127.0.0.1) and akne.easylink.port (default 9997).
package com.easylink.android;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import com.easylink.android.FirstTimeConfigListener.FtcEvent;

public class FirstTimeConfig2 {
	private final FirstTimeConfigListener listener;
	private final byte[] payload;
	private volatile boolean transmitting;

	public FirstTimeConfig2(FirstTimeConfigListener listener, String key, byte[] iv, String gateway, String ssid,
			String extraData) {
		this.listener = listener;
		this.payload = extraData.getBytes(StandardCharsets.UTF_8);
	}

	public void transmitSettings() {
		transmitting = true;
		new Thread() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					InetAddress host = InetAddress.getByName(System.getProperty("akne.easylink.host", "127.0.0.1"));
					int port = Integer.getInteger("akne.easylink.port", 9997);
					boolean reported = false;
					while (transmitting) {
						socket.send(new DatagramPacket(payload, payload.length, host, port));
						if (!reported) {
							reported = true;
							listener.onFirstTimeConfigEvent(FtcEvent.FTC_SUCCESS, null);
						}
						Thread.sleep(500);
					}
				} catch (Exception e) {
					listener.onFirstTimeConfigEvent(FtcEvent.FTC_ERROR, e);
				}
			}
		}.start();
	}

	public void stopTransmitting() {
		transmitting = false;
	}
}
