/*
 * A JUnit rule that, before each test, starts ContentServer on a free port and sets it as the
 * JVM's proxy. After the test it waits for `ThreadPoolUtil`'s pool to go idle, stops the server,
 * clears the promo file and removes all four proxy properties. `networkDown` lets a test cut the
 * network while the server keeps running.
 */
package com.gardevo.kuaikan;

import com.gardevo.libs.util.ThreadPoolUtil;
import com.gardevo.stubs.server.ContentServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;

/**
 * Starts the content server replacement for a test, points the JVM at it as the device's HTTP
 * proxy, and stops it and clears the proxy afterwards.
 */
public class ContentServerRule extends ExternalResource {
	private static final String[] PROXY_KEYS = { "http.proxyHost", "http.proxyPort", "https.proxyHost",
			"https.proxyPort" };

	/** Points the device proxy at a port nobody listens on; returns the port to restore. */
	public static String networkDown() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port, and closing the socket right away leaves nothing
		// listening there, so requests sent through the proxy are refused. The returned previous
		// port may be null if it was never set.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		return port;
	}

	@Override
	protected void before() throws Throwable {
		ContentServer.start(0);
		ContentServer.useAsProxy();
	}

	@Override
	protected void after() {
		// A download still running would post its notification into the next test, so its work ends first.
		try {
			Field f = ThreadPoolUtil.class.getDeclaredField("POOL");
			f.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			// Waits at most 500 rounds of 10 ms (about five seconds) and then goes on even if work
			// is still running.
			for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ContentServer.stop();
		ContentServer.setPromoFile(null);
		// All four keys are cleared so that the next test's proxy comes only from its own rule.
		for (String key : PROXY_KEYS) {
			System.clearProperty(key);
		}
	}
}
