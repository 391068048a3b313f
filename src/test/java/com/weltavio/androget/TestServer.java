/*
 * Serves a fixed block of random bytes over HTTP on a free local port so the download tests can
 * check exact contents and count requests. Every request goes through handle, which picks a branch
 * by path prefix and by the Range header, counts what it saw in shared public fields, and streams
 * the body in 4096-byte chunks. Tests build the address with url(path) and close the server when
 * they are done.
 */
package com.weltavio.androget;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 for the tests: /files/NAME serves the same bytes under any name,
 * with Range; /noranges/NAME ignores Range; /slow/NAME sends slowly; /secret/NAME asks for
 * user:pass; /redirect/NAME redirects to /files/NAME; anything else is 404.
 */
public class TestServer implements AutoCloseable {
	public final byte[] data;
	/**
	 * These counters are atomic, and lastRangeFrom is volatile, because handle runs on the
	 * server's thread while the test reads them.
	 */
	public final AtomicInteger requests = new AtomicInteger();
	public final AtomicInteger rangeRequests = new AtomicInteger();
	/** Where the last Range request began. */
	public volatile int lastRangeFrom = -1;
	private final HttpServer server;

	public TestServer(int size) throws IOException {
		this.data = new byte[size];
		// Seeding with the size means the same size always yields the same bytes.
		new Random(size).nextBytes(this.data);
		// Port 0 lets the system choose a free port, and url() reads the chosen port back.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", this::handle);
		this.server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + this.server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		this.requests.incrementAndGet();
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (path.startsWith("/redirect/")) {
			// substring(10) drops the ten characters of "/redirect/", so /redirect/song.mp3 points
			// to /files/song.mp3. A length of -1 sends the headers with no body.
			exchange.getResponseHeaders().add("Location", "/files/" + path.substring(10));
			exchange.sendResponseHeaders(302, -1);
		} else if (path.startsWith("/secret/") && !"Basic dXNlcjpwYXNz".equals(
				exchange.getRequestHeaders().getFirst("Authorization"))) {
			// Only a /secret/ request without the expected Authorization header is refused here.
			// With the header it falls through to the serving branch, because secret is in the
			// pattern below.
			exchange.sendResponseHeaders(401, -1);
		} else if (!path.matches("/(files|noranges|slow|secret)/.+")) {
			// Any path outside the four prefixes, such as /missing/a.zip, gets 404.
			exchange.sendResponseHeaders(404, -1);
		} else {
			int from = 0, to = this.data.length - 1;
			// Only "bytes=N-" and "bytes=N-M" match. A suffix range such as "bytes=-500", or
			// several ranges, gets the whole body with 200.
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
			// A /noranges/ request still counts toward requests but is neither counted nor
			// answered as a range.
			boolean partial = m.matches() && !path.startsWith("/noranges/");
			if (partial) {
				this.rangeRequests.incrementAndGet();
				from = Integer.parseInt(m.group(1));
				this.lastRangeFrom = from;
				if (!m.group(2).isEmpty())
					to = Integer.parseInt(m.group(2));
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + this.data.length);
			}
			// The body length is to-from+1. With 5000 bytes and "bytes=1000-", from is 1000, to is
			// 4999, 4000 bytes are sent and the header reads "bytes 1000-4999/5000".
			exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				// The last chunk is cut short by the min. Under /slow/ each chunk waits 20 ms, so
				// 300000 bytes, which is 74 chunks, take about 1.5 s. That leaves the tests time
				// to pause mid-transfer.
				for (int i = from; i <= to; i += 4096) {
					out.write(this.data, i, Math.min(4096, to - i + 1));
					if (path.startsWith("/slow/"))
						Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}
		// The exchange is closed on every branch, including the replies that carry headers only.
		exchange.close();
	}

	@Override
	public void close() {
		// stop(0) does not wait for exchanges still in progress.
		this.server.stop(0);
	}
}
