package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request of the backend stand-in: the query string, a UTF-8 form body or a multipart body. */
final class Request {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
	private static final Pattern DISPOSITION_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=([^;\\s]+)");

	final Map<String, String> params = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	boolean multipart;

	String get(String name) {
		return params.get(name);
	}

	static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] body = Backend.readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				Matcher m = BOUNDARY.matcher(type);
				if (!m.find()) {
					throw new IOException("multipart without boundary");
				}
				request.multipart = true;
				request.parseMultipart(body, m.group(1));
			} else {
				request.parseUrlEncoded(new String(body, StandardCharsets.US_ASCII));
			}
		}
		return request;
	}

	private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	/** Splits the body at "--boundary"; each part is headers, an empty line, then its bytes. */
	private void parseMultipart(byte[] body, String boundary) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				throw new IOException("unterminated multipart body");
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			if (headerEnd < 0 || headerEnd > next) {
				throw new IOException("multipart part without headers");
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			Matcher name = DISPOSITION_NAME.matcher(headers);
			if (name.find()) {
				if (DISPOSITION_FILE.matcher(headers).find()) {
					files.put(name.group(1), data);
				} else {
					Matcher charset = CHARSET.matcher(headers);
					Charset cs = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
					params.put(name.group(1), new String(data, cs));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
