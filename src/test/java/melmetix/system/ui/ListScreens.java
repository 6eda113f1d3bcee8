package melmetix.system.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import melmetix.system.R;
import melmetix.system.TestEnv;

/** What the list tests share: a finger's drag, waiting with animation frames, rows, the stand-in. */
public final class ListScreens {
	private ListScreens() {
	}

	/** A slow drag from fromY to toY over the view, held still before lifting (no fling); idles nothing. */
	public static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, fromY);
		long t = down;
		for (int i = 1; i <= 10; i++) {
			t += 30;
			touch(view, down, t, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10);
		}
		t += 500;
		touch(view, down, t, MotionEvent.ACTION_MOVE, x, toY);
		touch(view, down, t + 10, MotionEvent.ACTION_UP, x, toY);
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** TestEnv.waitFor, letting animation frames run too. */
	public static void waitFrames(String what, BooleanSupplier condition) {
		TestEnv.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	/** The house names the list's data rows show, as their views show them. */
	public static List<String> names(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount() - listView.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, listView);
			names.add(((TextView) row.findViewById(R.id.list_home_page_name)).getText().toString());
		}
		return names;
	}

	/** Every text shown in and under the view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The header (child 0 of the pull-to-refresh layout) and the footer (the list's last row). */
	public static ILoadingLayout header(PullToRefreshListView pull) {
		return (ILoadingLayout) pull.getChildAt(0);
	}

	public static ILoadingLayout footer(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		return (ILoadingLayout) adapter.getView(adapter.getCount() - 1, null, listView);
	}

	/** Calls the stand-in directly (GET with a query, or POST with a form) and returns its answer. */
	public static JSONObject backend(String method, String path, String params) {
		String all = params + "&sign=00000000000000000000000000000000";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.backend().baseUrl() + path
					+ ("GET".equals(method) ? "?" + all : "")).openConnection();
			c.setRequestMethod(method);
			if ("POST".equals(method)) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(all.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
				return new JSONObject(s.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** One field of each entry of the list a stand-in GET answers (e.g. houseName, houseAgentId). */
	public static List<String> column(String path, String params, String field) {
		JSONObject answer = backend("GET", path, params);
		List<String> values = new ArrayList<String>();
		for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
			JSONArray list = answer.optJSONArray(keys.next());
			for (int i = 0; list != null && i < list.length(); i++) {
				values.add(list.optJSONObject(i).optString(field));
			}
		}
		return values;
	}

	/** A finger held on the view long enough for a long press, then lifted. */
	public static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(view, down, down + 1000, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
