package melmetix.system;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;
import melmetix.system.util.SavaData;

/** Shared by the tests: one backend stand-in per test JVM, and waiting for the app's requests. */
public final class TestEnv {
	public static final String DEMO_PHONE = "13800000000";
	public static final String DEMO_PASSWORD = "123456";
	public static final int DEMO_ID = 1;

	private static Backend backend;
	/** The body of the last request that a server from serving() took, read as UTF-8. */
	public static volatile String received;
	/** While set, servers from serving() take each request but answer only once it is counted down. */
	public static volatile CountDownLatch hold;

	private TestEnv() {
	}

	/** Starts the stand-in on a free port once and points ServerUrl at it; call before the app runs. */
	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("melmetix.server", backend.baseUrl());
		}
		return backend;
	}

	/** Runs the main looper until the condition holds, letting background requests finish; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores the demo agent as LoginActivity does after a successful login. */
	public static void loginDemo(Context context) {
		backend();
		SavaData.savaUsername(context, DEMO_PHONE);
		SavaData.savaId(context, DEMO_ID);
	}

	/** A server on this machine that answers every request with body, for replies the stand-in never gives; returns its address. */
	public static String serving(String body) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				CountDownLatch gate = hold;
				if (gate != null) {
					try {
						gate.await();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
