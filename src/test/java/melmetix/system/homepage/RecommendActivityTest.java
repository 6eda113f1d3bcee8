/*
 * Opens RecommendActivity with the intent that ReportActivity's choose button starts, and compares
 * its rows with house names fetched directly from the backend for the same area, sort and page.
 * Along one path it checks the area and sort spinners, pull-down refresh, loading the next page on
 * scroll until no data is left, and a row's report button that returns the house to
 * ReportActivity. The backend is started once for the class, so every expected page is read from
 * the same data the screen loads.
 */
package melmetix.system.homepage;

import static melmetix.system.ui.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.ui.ILoadingLayout.State;
import melmetix.system.ui.PullToRefreshListView;

/** Choosing a house for ReportActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@BeforeClass
	public static void startBackend() {
		TestEnv.backend();
	}

	/** The house names of one page of the stand-in's list. */
	private static List<String> page(int area, int sort, int page) {
		// Builds the same query the screen's list uses, e.g. page(1, 1, 2) asks for
		// areaId=1&sortType=1&pageNo=2&pageCount=10 and keeps only the houseName column.
		return column("/view/prehouse/findHouseAgentList.action", "areaId=" + area + "&sortType=" + sort
				+ "&pageNo=" + page + "&pageCount=10", "houseName");
	}

	/**
	 * Flicks up from 80% to 10% of the height, at most 20 times, until the last row is visible.
	 * Then it adds one more drag so the gesture happens at the end of the list, where loading is
	 * triggered.
	 */
	private static void scrollToEnd(PullToRefreshListView pull, ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
		}
		drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
	}

	@Test
	public void filtersRefreshLoadAndPickForReport() {
		// ReportActivity is built first so that the intent under test is the one it starts itself,
		// extras included.
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		report.findViewById(R.id.chose_my_intention).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(RecommendActivity.class.getName(), opened.intent.getComponent().getClassName());

		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, opened.intent)
				.setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_recomend);
		ListView list = pull.getRefreshableView();
		Spinner area = (Spinner) activity.findViewById(R.id.choice_area);
		// Area 0 with sort 0 is the unfiltered first page the screen should show on opening.
		List<String> all = page(0, 0, 1);
		waitFrames("first page", () -> names(list).equals(all));
		// Index 2 is used below, so the wait needs more than the first two spinner entries.
		waitFrames("areas", () -> area.getAdapter().getCount() > 2);

		// the first area of the stand-in, then the first sort (commission high to low)
		List<String> inArea = page(1, 0, 1);
		area.setSelection(2, false);
		waitFrames("area filter", () -> names(list).equals(inArea));
		List<String> sorted = page(1, 1, 1);
		// The sort must change the order, or the next wait would pass without the sort doing
		// anything.
		assertNotEquals(inArea, sorted);
		((Spinner) activity.findViewById(R.id.choice_house)).setSelection(1, false);
		waitFrames("sort", () -> names(list).equals(sorted));

		// pull-down refresh reloads the same filter
		drag(pull, 10, pull.getHeight() * 0.8f);
		// Right after the pull the header is REFRESHING and the rows have been cleared, so the
		// later match proves a fresh load.
		assertEquals(State.REFRESHING, header(pull).getState());
		assertTrue(names(list).isEmpty());
		waitFrames("refresh",
				() -> header(pull).getState() == State.RESET && names(list).equals(sorted));
		// The first child of the pull view is its header; its second text shows the last-update
		// time.
		assertTrue(texts(pull.getChildAt(0)).get(1).startsWith("最后更新："));

		// every area again: scrolling onto the last row loads the next page, then says there is no more
		area.setSelection(1, false);
		List<String> sortedAll = page(0, 1, 1);
		waitFrames("all areas", () -> names(list).equals(sortedAll));
		// The expected list becomes page 1 followed by page 2, the order in which the list appends
		// them.
		sortedAll.addAll(page(0, 1, 2));
		scrollToEnd(pull, list);
		waitFrames("next page", () -> names(list).equals(sortedAll));
		// A second scroll finds no third page: the footer turns to NO_MORE_DATA, a toast appears,
		// and the rows stay the same.
		scrollToEnd(pull, list);
		waitFrames("end", () -> footer(list).getState() == State.NO_MORE_DATA);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(sortedAll, names(list));

		// a row's report button hands that house back to ReportActivity
		int row = list.getFirstVisiblePosition();
		list.getChildAt(0).findViewById(R.id.iv_report).performClick();
		waitFrames("pick", activity::isFinishing);
		// The two activities run under separate controllers, so RecommendActivity's result has to
		// be delivered to ReportActivity by hand.
		shadowOf(report).receiveResult(opened.intent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		ListView chosen = (ListView) report.findViewById(R.id.lv_report);
		assertTrue(texts(chosen.getAdapter().getView(0, null, chosen)).contains(sortedAll.get(row)));
	}
}
