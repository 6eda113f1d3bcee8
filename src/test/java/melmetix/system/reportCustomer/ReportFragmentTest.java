/*
 * Drives the report-customer tab of MainActivity under Robolectric against the backend that
 * TestEnv starts. The first test checks the first page of houses against a direct query to that
 * backend. It then checks that the process panel sits above the list and that its handle hides it.
 * Finally it checks that both a row's report button and the house page's report button start
 * ReportActivity with that house's name and id. The second test holds the house request open until
 * the activity is destroyed, then checks that the late page still reaches the adapter without a
 * toast. Both tests begin with start(), which clears the static fragment fields first.
 */
package melmetix.system.reportCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.MainActivity;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.ui.ListScreens;
import melmetix.system.ui.PullToRefreshListView;

/** The 报备客户 tab. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

	/** Starts MainActivity as a fresh process does: the tab's and its list's singletons from an earlier test are dropped. */
	private static ActivityController<MainActivity> start() throws Exception {
		// Called before MainActivity is built, so the tab's first request has a backend to reach.
		TestEnv.backend();
		// Each fragment class keeps an instance in a static field named fragment; setting it to
		// null by reflection makes this test build new fragments rather than reuse ones from an
		// earlier test.
		for (Class<?> single : new Class<?>[] { ReportFragment.class, RecommendFragment.class }) {
			Field field = single.getDeclaredField("fragment");
			field.setAccessible(true);
			field.set(null, null);
		}
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void tabShowsTheProcessOverTheHousesAndReportsOneThroughMainActivity() throws Exception {
		ActivityController<MainActivity> controller = start();
		MainActivity main = controller.get();
		try {
			main.findViewById(R.id.rb_report_customer).performClick();
			// Idling the main looper runs the pending tab switch, so getInstance().getView() has a
			// view to search.
			shadowOf(Looper.getMainLooper()).idle();
			View tab = ReportFragment.getInstance().getView();
			View panel = tab.findViewById(R.id.process_ll);
			PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.fragment_list_recomend);
			ListView list = pull.getRefreshableView();
			// The page arrives asynchronously; waitFrames advances the looper 20 ms per poll until
			// the list shows more than two children.
			ListScreens.waitFrames("the first page", () -> list.getChildCount() > 2);
			// the first page of 5
			List<String> names = ListScreens.names(list);
			// The expected names come from a direct query for all areas (areaId 0), sort 0, page 1
			// with 5 per page, so the check holds for whatever the seed data contains.
			JSONArray houses = ListScreens.backend("GET", "/view/prehouse/findHouseAgentList.action",
					"areaId=0&sortType=0&pageNo=1&pageCount=5").getJSONArray("agentHouseList");
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < houses.length(); i++) {
				expected.add(houses.getJSONObject(i).getString("houseName"));
			}
			assertEquals(expected, names);

			// the panel sits over the list, and its handle hides it
			assertEquals(View.VISIBLE, panel.getVisibility());
			int[] panelAt = new int[2];
			int[] listAt = new int[2];
			panel.getLocationInWindow(panelAt);
			pull.getLocationInWindow(listAt);
			// These are window y coordinates: the panel's bottom edge must be at or above the
			// list's top, so the panel does not cover any rows.
			assertTrue(panelAt[1] + panel.getHeight() <= listAt[1]);
			long t = SystemClock.uptimeMillis();
			View hide = tab.findViewById(R.id.fram_hide);
			// A real DOWN then UP, 20 ms apart at (5, 5), instead of performClick, so the handle's
			// touch handling is what hides the panel.
			hide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			hide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(View.GONE, panel.getVisibility());
			assertEquals(View.VISIBLE, tab.findViewById(R.id.fram_show).getVisibility());

			// a row's report button opens ReportActivity with that house
			list.getChildAt(1).findViewById(R.id.iv_report).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(names.get(1), next.getStringExtra("recommend_name"));
			// The row button passes the id as report_id, while the house page below passes it as
			// launch_id.
			assertEquals(houses.getJSONObject(1).getString("houseAgentId"), next.getStringExtra("report_id"));

			// a tapped house opens its page, whose 报备客户 opens ReportActivity with that house
			list.performItemClick(list.getChildAt(2), 2, 2);
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(HouseDetailActivity.class.getName(), page.getComponent().getClassName());
			HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class, page).setup().get();
			// The page fills house_name from its own request, so the test waits until it starts
			// with the tapped row's name.
			TestEnv.waitFor("house page",
					() -> HouseDetailActivityTest.text(detail, R.id.house_name).startsWith(names.get(2)));
			Intent report = HouseDetailActivityTest.tap(detail, R.id.house_report_customer);
			assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
			assertEquals(names.get(2), report.getStringExtra("recommend_name"));
			assertEquals(houses.getJSONObject(2).getString("houseAgentId"), report.getStringExtra("launch_id"));
		} finally {
			// Torn down even when an assert fails, so the activity does not carry into the next
			// test.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aPageArrivingAfterTheScreenClosedIsTakenWithoutAToast() throws Exception {
		ActivityController<MainActivity> controller = start();
		// GET_HOUSE is a static URL; it is pointed at a server that answers an empty list, and the
		// saved value is restored in finally.
		String houses = ServerUrl.GET_HOUSE;
		// received is cleared so the wait below sees only this request; the latch of one is
		// counted down only after the activity is destroyed.
		TestEnv.received = null;
		TestEnv.hold = new CountDownLatch(1);
		ServerUrl.GET_HOUSE = TestEnv.serving("{\"success\":true,\"agentHouseList\":[]}");
		try {
			controller.get().findViewById(R.id.rb_report_customer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = ((PullToRefreshListView) ReportFragment.getInstance().getView()
					.findViewById(R.id.fragment_list_recomend)).getRefreshableView();
			boolean[] taken = new boolean[1];
			// The observer records the adapter's data change, which is how the test knows the
			// empty page was applied after the destroy.
			list.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					taken[0] = true;
				}
			});
			// Order matters: wait until the request has arrived, destroy the activity, then
			// release the answer, so the answer is handled with no live screen.
			TestEnv.waitFor("the page's request", () -> TestEnv.received != null);
			controller.pause().stop().destroy();
			TestEnv.hold.countDown();
			TestEnv.waitFor("the empty page", () -> taken[0]);
			assertNull(ShadowToast.getLatestToast());
		} finally {
			ServerUrl.GET_HOUSE = houses;
			// Cleared so the latch does not carry into later tests.
			TestEnv.hold = null;
		}
	}
}
