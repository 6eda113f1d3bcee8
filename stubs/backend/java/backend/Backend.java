/*
 * A STAND-IN for the app's server (ServerUrl.SERVER, http://www.app-server.example:8089/fbb),
 * which cannot be had here. It is not part of the app: it runs on the JDK's own HTTP server,
 * bound to 127.0.0.1, keeps its state in memory (seeded from /backend/seed.json on the class
 * path, i.e. stubs/backend/data/seed.json) and answers the endpoints the app calls with the key
 * names the app's callers send and read. It serves the placeholder
 * images it ships (stubs/backend/data/images) and the files uploaded to it.
 *
 * Plumbing only here; the endpoints are in Api, request parsing in Request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	static final String CONTEXT = "/fbb";

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;
	private final Api api;

	private Backend(int port) throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
		byte[] seed = readResource("/backend/seed.json");
		if (seed == null) {
			throw new IOException("/backend/seed.json is not on the class path");
		}
		api = new Api(baseUrl, new JSONObject(new String(seed, StandardCharsets.UTF_8)));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext(CONTEXT + "/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1 at the given port (0 = a free one). */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	/** "http://127.0.0.1:PORT/fbb", the value for ServerUrl.SERVER. */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code "sent" to that phone, or null. */
	public String codeFor(String phone) {
		return api.codeFor(phone);
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Backend backend = start(port);
		System.out.println("backend stand-in: " + backend.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			String method = exchange.getRequestMethod();
			if (path.endsWith(".action")) {
				Request request = Request.parse(exchange);
				JSONObject answer = api.call(method, path, request);
				if (answer == null) {
					send(exchange, 404, "application/json;charset=UTF-8",
							"{\"success\":false,\"message\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if ("GET".equals(method) && path.startsWith("/images/") && !path.contains("..")) {
				byte[] image = readResource("/backend" + path);
				if (image == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", image);
				}
			} else if ("GET".equals(method) && path.startsWith("/upload/")) {
				byte[] file = api.upload(path.substring(1));
				if (file == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/jpeg", file);
				}
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] readResource(String name) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
