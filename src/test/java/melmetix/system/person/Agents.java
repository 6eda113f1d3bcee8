/*
 * Drives the backend from TestEnv.backend() over plain HTTP, so tests can set up agents and read
 * back what the server kept. registerAndLogin requests a code, registers with the code the backend
 * reports, logs in and writes the phone and id into SavaData. info and call share the same form
 * building and success check, and fetch returns raw bytes.
 */
package melmetix.system.person;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import melmetix.system.TestEnv;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.SavaData;

/** For the person-centre tests: a fresh agent of their own on the stand-in, so no test sees another's changes. */
final class Agents {
	private Agents() {
	}

	/** Registers the phone with the code "sent", logs in and stores the agent as LoginActivity does. */
	static int registerAndLogin(Context context, String phone) throws Exception {
		// Phone and password go over the wire DES3-encoded, and other tests log in again with this
		// same fixed password.
		String tel = DES3Utils.encode(phone);
		String psw = DES3Utils.encode("123456");
		// The code must be requested before codeFor can report it, and registering must come
		// before the login.
		call("GET", "/memmber/findUserVerifyCode.action", "telephone", tel, "typeCode", "2");
		call("POST", "/memmber/userRegister.action", "telephone", tel, "password", psw, "verifyCode",
				TestEnv.backend().codeFor(phone));
		int id = call("POST", "/memmber/userLogin.action", "telephone", tel, "password", psw)
				.getJSONObject("AgentUser").getInt("id");
		SavaData.savaUsername(context, phone);
		SavaData.savaId(context, id);
		return id;
	}

	/** What the stand-in keeps for the agent. */
	static JSONObject info(String phone) throws Exception {
		return call("GET", "/memmber/getPreUserInfo.action", "telephone", DES3Utils.encode(phone)).getJSONObject("preUser");
	}

	/**
	 * keyValues alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException at
	 * keyValues[i + 1]. Only the values are URL-encoded; the keys go in as given.
	 */
	static JSONObject call(String method, String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder("sign=0123456789abcdef0123456789ABCDEF");
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		String url = TestEnv.backend().baseUrl() + path;
		// GET sends the form as the query string and POST sends it as a UTF-8 body; any other
		// method goes to the bare URL with no form at all.
		HttpURLConnection c = (HttpURLConnection) new URL("GET".equals(method) ? url + "?" + form : url).openConnection();
		if ("POST".equals(method)) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		JSONObject answer = new JSONObject(new String(fetch(c), "UTF-8"));
		assertTrue(path + ": " + answer, answer.getBoolean("success"));
		return answer;
	}

	/**
	 * Returns the bytes with no success check, for files such as stored avatars.
	 */
	static byte[] fetch(String url) throws Exception {
		return fetch((HttpURLConnection) new URL(url).openConnection());
	}

	private static byte[] fetch(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		}
		return out.toByteArray();
	}
}
