package com.dordaro.akne;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
