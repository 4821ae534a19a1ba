/*
 * Sends GET requests through HttpExecutor to a loopback HttpServer that is set up as the HTTP
 * proxy. The server records each request line and answers the test body as it is, gzip- or
 * deflate-encoded, or with 404, depending on the path. Recorder serves as both the parser and the
 * callback, recording what it was given and the looper it ran on. send() submits a request and
 * waits until either callback has fired. The proxy properties are set before each test and cleared
 * after it.
 */
package com.gardevo.kuaikan.net;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.gardevo.kuaikan.model.parser.ResponseParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests go to a loopback server set as the device's HTTP proxy, so they name another host.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
	/**
	 * The body holds non-ASCII text, so the comparisons also check that it is decoded as UTF-8.
	 */
	private static final String BODY = "{\"书名\":\"小说\"}";
	private HttpServer server;
	/**
	 * The request URIs seen through the proxy are absolute, so they still name the example host.
	 */
	private final List<String> seenUris = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then published as the proxy port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seenUris.add(exchange.getRequestURI().toString());
			String path = exchange.getRequestURI().getPath();
			byte[] body = BODY.getBytes("UTF-8");
			int status = 200;
			// The body is compressed in the encoding named by the last path segment, and that
			// segment is sent as Content-Encoding.
			if (path.endsWith("/gzip") || path.endsWith("/deflate")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				OutputStream os = path.endsWith("/gzip") ? new GZIPOutputStream(bos) : new DeflaterOutputStream(bos);
				os.write(body);
				// Closing the stream writes the compressed trailer before the bytes are taken out.
				os.close();
				body = bos.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", path.substring(path.lastIndexOf('/') + 1));
			} else if (path.endsWith("/missing")) {
				status = 404;
			}
			// The declared length matches the bytes written, including for the 404 answer, which
			// still carries the body.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// The properties are cleared so that later tests in the same JVM do not go through a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Records the callback, the looper it ran on and what the parser was given. */
	static class Recorder implements HttpRequest.ResponseCallback, ResponseParser {
		HttpRequest succeeded;
		HttpRequest failed;
		/**
		 * Set by whichever callback runs, so send() can wait on it for both outcomes.
		 */
		Looper looper;
		String parsed;
		Object cached;

		@Override
		public Object parse(String data) {
			parsed = data;
			// The prefix lets the test tell the parser's output apart from the raw body.
			return "parsed:" + data;
		}

		@Override
		public void cache(String key, String data, Object result) {
			cached = result;
		}

		@Override
		public void onSuccess(HttpRequest request) {
			succeeded = request;
			looper = Looper.myLooper();
		}

		@Override
		public void onFailure(HttpRequest request) {
			failed = request;
			looper = Looper.myLooper();
		}
	}

	/**
	 * Returns as soon as onSuccess or onFailure has run, recording the looper it ran on.
	 */
	private Recorder send(String path) throws Exception {
		Recorder recorder = new Recorder();
		HttpExecutor.submitRequest(HttpRequest.newGetRequest("http://bookshelf.example" + path, recorder, recorder));
		waitFor(() -> recorder.looper != null);
		return recorder;
	}

	@Test
	public void responseReachesParserAndCallbackOnCallingLooper() throws Exception {
		Recorder recorder = send("/ajax?m=show_bookcatalog");

		assertEquals("http://bookshelf.example/ajax?m=show_bookcatalog", seenUris.get(0));
		assertEquals(BODY, recorder.parsed);
		assertEquals("parsed:" + BODY, recorder.succeeded.result);
		assertSame(Looper.getMainLooper(), recorder.looper);
	}

	/**
	 * Any status but 200 is reported as 504 (no data). More errors than the client has connections
	 * per host still each get their answer.
	 */
	@Test
	public void errorStatusReachesOnFailureWithCode() throws Exception {
		// Each of the eleven requests has to get its own failure. If connections were not
		// returned, later requests would stall and waitFor would not finish.
		for (int i = 0; i < 11; i++) {
			Recorder recorder = send("/missing");

			assertNull(recorder.succeeded);
			assertEquals("request " + i, 504, recorder.failed.error.code);
			assertSame(Looper.getMainLooper(), recorder.looper);
		}
	}

	/** A request without a callback, such as a prefetch, still caches what its parser made. */
	@Test
	public void requestWithoutCallbackCachesTheParsedResult() throws Exception {
		Recorder recorder = new Recorder();
		// With a null callback, only the parser's cache() call can show the result, so the test
		// waits on that.
		HttpExecutor.submitRequest(HttpRequest.newGetRequest("http://bookshelf.example/ajax?m=list_book", null, recorder));
		waitFor(() -> recorder.cached != null);

		assertEquals("parsed:" + BODY, recorder.cached);
	}

	@Test
	public void gzipAndDeflateBodiesAreDecoded() throws Exception {
		for (String encoding : new String[] {"gzip", "deflate"}) {
			Recorder recorder = send("/" + encoding);
			assertTrue(encoding, recorder.succeeded != null);
			assertEquals(encoding, BODY, recorder.parsed);
		}
	}
}
