/*
 * Checks the demo agent's collection screen against the backend. The list must first show the
 * server's house names. A house collected directly on the server must appear after a pull-down
 * drag. A tap on a row, or on its report button, must start the detail or report screen for that
 * house. The static ListScreens helpers read and change the server behind the screen's back, and
 * the finally block removes the added collection so the server keeps its starting list.
 */
package melmetix.system.person;

import static melmetix.system.ui.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;
import melmetix.system.ui.PullToRefreshListView;

/** The demo agent's collection. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {
	/**
	 * Collection endpoint, always queried with angentId=1, the agent that loginDemo signs in.
	 */
	private static final String LIST = "/view/prehouse/getCollection.action";

	@Test
	public void refreshOpenAndReport() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_collect);
		ListView list = pull.getRefreshableView();
		List<String> before = column(LIST, "angentId=1", "houseName");
		// The list loads after setup returns, so the test waits until the shown names equal the
		// server's, in the server's order.
		TestEnv.waitFor("collection", () -> names(list).equals(before));

		// a house collected meanwhile shows after a pull-down refresh
		int house = 1;
		// Picks the lowest house id not yet collected, so the POST below adds a new row; for
		// example, if houses 1 and 2 are collected, house ends as 3.
		while (column(LIST, "angentId=1", "houseAgentId").contains("" + house)) {
			house++;
		}
		backend("POST", "/view/prehouse/addCollection.action", "houseId=" + house + "&angentId=1");
		// The delete in finally runs even when an assertion fails, so the collection is left as it
		// was found.
		try {
			List<String> after = column(LIST, "angentId=1", "houseName");
			// Confirms the server took the new collection before the screen's refresh is tested.
			assertEquals(before.size() + 1, after.size());
			// Drags from near the top down to 80% of the view's height, far enough to set off the
			// pull-to-refresh.
			drag(pull, 10, pull.getHeight() * 0.8f);
			TestEnv.waitFor("refresh", () -> names(list).equals(after));

			// a tap opens the house; the row's report button opens ReportActivity with it
			list.performItemClick(list.getChildAt(0), 0, 0);
			// getNextStartedActivity also removes the intent, so the report click below is checked
			// against an empty queue.
			Intent detail = shadowOf(activity).getNextStartedActivity();
			assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("" + house, detail.getStringExtra("house_id"));
			list.getChildAt(0).findViewById(R.id.iv_report).performClick();
			// The report start arrives asynchronously; peek polls without consuming the intent
			// that the next line takes.
			TestEnv.waitFor("report", () -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent report = shadowOf(activity).getNextStartedActivity();
			assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
			assertEquals(after.get(0), report.getStringExtra("recommend_name"));
			assertEquals("" + house, report.getStringExtra("report_id"));
		} finally {
			backend("POST", "/view/prehouse/deleteCollection.action", "houseId=" + house + "&angentId=1");
		}
	}
}
