package com.gardevo.stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for every content server the app asks: bookshelf.html5.qq.com, book.soso.com,
 * offline.html5.qq.com, the fixed address 203.0.113.1:8080, the ad command hosts m.bookapp.example
 * and m.app.example, and the https promo host 3g.if.qidian.com. It is reached as the device's HTTP
 * proxy (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort) on one loopback port and
 * never connects to any outside host.
 *
 * The port is a small front listener: a CONNECT (https through the proxy) is answered
 * "200 Connection established" and tunnelled into an in-process HttpsServer that shows a
 * self-signed certificate for the https host (see SelfSignedCert); every other request is passed
 * to an in-process HttpServer. Both hand the request to ContentHandler, which routes on the host,
 * path and m= of the absolute URI (or the Host header for origin-form requests).
 *
 * In a test or the start command: ContentServer.start(0); ContentServer.useAsProxy(); ... ContentServer.stop();
 */
public final class ContentServer {

	/** The hosts the app asks over https (the certificate names them). */
	static final String[] HTTPS_HOSTS = { ContentHandler.PROMO };

	private static ContentServer running;
	private static File promoFile;

	private final ServerSocket front;
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool;
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

	/**
	 * Starts the server on 127.0.0.1:port (0 picks a free port) unless it runs already, and returns
	 * its port. The data set is read from stubs/data (or the directory named by the system
	 * property content.server.data).
	 */
	public static synchronized int start(int port) throws IOException {
		if (running == null) {
			running = new ContentServer(port);
		}
		return running.front.getLocalPort();
	}

	/** Stops the server and closes every connection it holds; the uploaded shelves are dropped. */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	/** The port of the running server, or -1. */
	public static synchronized int getPort() {
		return running == null ? -1 : running.front.getLocalPort();
	}

	/**
	 * Points this JVM at the running server: the HTTP and HTTPS proxy properties, and the trust
	 * store that holds the server's certificate.
	 */
	public static synchronized void useAsProxy() throws IOException {
		if (running == null) {
			throw new IllegalStateException("ContentServer is not running");
		}
		String port = String.valueOf(getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", SelfSignedCert.PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
	}

	/** The JKS trust store (password "changeit") that holds the server's certificate. */
	public static File trustStore() throws IOException {
		try {
			return SelfSignedCert.get().trustStore;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The promo config file served to the https promo request; null gives the default, stubs/data/promo_none.json. */
	public static synchronized void setPromoFile(File file) {
		promoFile = file;
	}

	static synchronized File promoFile(File dataDir) {
		return promoFile != null ? promoFile : new File(dataDir, "promo_none.json");
	}

	private ContentServer(int port) throws IOException {
		File dataDir = new File(System.getProperty("content.server.data", "stubs/data")).getAbsoluteFile();
		File books = new File(dataDir, "books.json");
		if (!books.isFile()) {
			throw new IOException("no data set at " + books + " (run from the project directory or set -Dcontent.server.data)");
		}
		ContentHandler handler = new ContentHandler(BookData.load(books), dataDir);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress loopback = InetAddress.getLoopbackAddress();

		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", handler);
		http.setExecutor(pool);

		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		try {
			https.setHttpsConfigurator(new HttpsConfigurator(SelfSignedCert.get().serverContext()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		https.createContext("/", handler);
		https.setExecutor(pool);

		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(loopback, port));
		http.start();
		https.start();
		pool.execute(this::accept);
	}

	private void close() {
		try {
			front.close();
		} catch (IOException e) {
			// closing anyway
		}
		Socket[] open;
		synchronized (sockets) {
			open = sockets.toArray(new Socket[0]);
		}
		for (Socket s : open) {
			closeQuietly(s);
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One proxy connection: a CONNECT goes to the HttpsServer, anything else to the HttpServer. */
	private void relay(Socket client) {
		sockets.add(client);
		Socket server = null;
		try {
			InputStream in = client.getInputStream();
			byte[] first = readLine(in);
			if (first == null) {
				closeQuietly(client);
				return;
			}
			String line = new String(first, StandardCharsets.ISO_8859_1);
			int target;
			// The CONNECT target after "CONNECT " is never read: every tunnel ends at the local
			// HttpsServer whatever host and port the client named, where a real HTTP proxy would
			// connect to that target.
			if (line.regionMatches(true, 0, "CONNECT ", 0, 8)) {
				for (byte[] header = readLine(in); header != null && header.length > 2; header = readLine(in)) {
					// skip the CONNECT request's headers
				}
				OutputStream out = client.getOutputStream();
				// The 200 goes out before the socket to the HttpsServer is opened. If that
				// connection then fails, the client only sees the tunnel close, where a real proxy
				// answers with an error status when it cannot reach the target.
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				target = https.getAddress().getPort();
				first = new byte[0];
			} else {
				// Plain requests go to the local HttpServer whatever host their URI names, where a
				// real proxy would forward them to that host.
				target = http.getAddress().getPort();
			}
			server = new Socket(InetAddress.getLoopbackAddress(), target);
			sockets.add(server);
			server.getOutputStream().write(first);
			server.getOutputStream().flush();
			final Socket upstream = server;
			pool.execute(() -> pump(in, upstream, upstream, null));
			pump(server.getInputStream(), client, client, upstream);
		} catch (IOException e) {
			closeQuietly(client);
			if (server != null) {
				closeQuietly(server);
			}
		}
	}

	/**
	 * Copies from to the socket "to" until the end of the stream. A client that stops sending only
	 * half-closes the way in (other == null); the end of an answer closes both sockets.
	 */
	private void pump(InputStream from, Socket to, Socket toClose, Socket other) {
		byte[] buffer = new byte[16384];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = from.read(buffer)) >= 0;) {
				out.write(buffer, 0, n);
				out.flush();
			}
			if (other == null) {
				to.shutdownOutput();
				return;
			}
		} catch (IOException e) {
			// either side went away
		}
		closeQuietly(toClose);
		if (other != null) {
			closeQuietly(other);
		}
	}

	private static byte[] readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			line.write(b);
			if (b == '\n' || line.size() > 65536) {
				return line.toByteArray();
			}
		}
		return line.size() > 0 ? line.toByteArray() : null;
	}

	private void closeQuietly(Socket s) {
		sockets.remove(s);
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
