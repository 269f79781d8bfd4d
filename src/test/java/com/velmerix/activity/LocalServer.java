/*
 * Wraps the JDK's com.sun HttpServer for the tests: one server per test on a free loopback port,
 * handlers added per path, and a polling helper that drains the Robolectric main looper while
 * background threads finish.
 */
package com.velmerix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The tests' HTTP server on 127.0.0.1: serves bytes at a path and notes every request. */
class LocalServer {
	final HttpServer server;
	/** Each request's URI. */
	final List<String> requests = new CopyOnWriteArrayList<String>();

	LocalServer() throws IOException {
		// Port 0 lets the system pick a free port; url reads back the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool()); // a handler may wait while another answers
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves body at path; with ranges, a "bytes=start-end" request gets just those bytes (206). */
	void serve(String path, byte[] body, boolean ranges) {
		server.createContext(path, exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Recorded before answering, query string included, so tests can read what a client
			// sent.
			requests.add(exchange.getRequestURI().toString());
			int start = 0;
			int end = body.length - 1;
			if (ranges && range != null) {
				// Needs both bounds: bytes=100-199 gives start 100, end 199 and 100 bytes, while
				// an open range like bytes=100- fails on bounds[1].
				String[] bounds = range.substring("bytes=".length()).split("-");
				start = Integer.parseInt(bounds[0]);
				end = Integer.parseInt(bounds[1]);
			}
			// For an empty body the length is 0, which HttpServer takes as a chunked reply;
			// writing nothing then still sends an empty body.
			exchange.sendResponseHeaders(ranges && range != null ? 206 : 200, end - start + 1);
			try {
				exchange.getResponseBody().write(body, start, end - start + 1);
			} finally {
				exchange.close();
			}
		});
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Runs at most 200 rounds of 50 ms, about 10 s; each round drains the main looper so that
		// messages posted from worker threads run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
