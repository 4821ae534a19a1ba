/*
 * A loopback HttpServer that points the HTTP proxy properties at itself, so that downloads in
 * tests can be held mid-transfer or refused. It answers every request under "/" on a cached thread
 * pool, records the Range header of each .apk request, and holds whole-file answers on a one-shot
 * latch until release(). stop() releases that latch, clears the proxy properties and stops the
 * server.
 */
package com.gardevo.kuaikan.util.download;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A loopback server set as the device's HTTP proxy that answers any .apk file with SIZE bytes: a
 * whole request gets the first half at once and the rest only after release(); a range request
 * gets its range at once; while refuse is set, and for any other file, the answer is 404.
 */
public final class StallingServer {
	public static final int SIZE = 2000;

	/**
	 * One entry per .apk request, null when it carried no Range header; the list is in the order
	 * the requests arrived.
	 */
	public final List<String> ranges = new ArrayList<String>();
	/**
	 * Volatile because the test thread sets it while handler threads read it.
	 */
	public volatile boolean refuse;
	/**
	 * Has a count of one, so the first release() opens it for all stalled and later whole-file
	 * answers.
	 */
	private final CountDownLatch released = new CountDownLatch(1);
	private final HttpServer server;

	public StallingServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			boolean apk = exchange.getRequestURI().getPath().endsWith(".apk");
			if (apk) {
				ranges.add(range);
			}
			try {
				if (refuse || !apk) {
					exchange.sendResponseHeaders(404, -1);
				} else if (range != null) {
					// Every non-digit is stripped, so "bytes=1000-" becomes 1000, and the answer
					// is a 206 with the 1000 bytes from 1000 to 1999.
					int from = Integer.parseInt(range.replaceAll("\\D", ""));
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
					exchange.sendResponseHeaders(206, SIZE - from);
					exchange.getResponseBody().write(new byte[SIZE - from]);
				} else {
					// The header promises 2000 bytes, but only 1000 are written and flushed, so
					// the client has a partial body while the handler waits on the latch.
					exchange.sendResponseHeaders(200, SIZE);
					exchange.getResponseBody().write(new byte[SIZE / 2]);
					exchange.getResponseBody().flush();
					released.await();
					exchange.getResponseBody().write(new byte[SIZE / 2]);
				}
			} catch (Exception ignored) {
			} finally {
				// Closing in finally ends the exchange even when writing or waiting throws.
				exchange.close();
			}
		});
		// A thread pool lets one stalled handler sit on the latch without blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * Counting the latch down more than once has no further effect.
	 */
	public void release() {
		released.countDown();
	}

	public void stop() {
		// Releasing first lets a stalled handler finish before the server stops.
		release();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
