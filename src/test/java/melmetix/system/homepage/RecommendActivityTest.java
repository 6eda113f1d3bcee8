package melmetix.system.homepage;

import static melmetix.system.ui.ListScreens.backend;
import static melmetix.system.ui.ListScreens.drag;
import static melmetix.system.ui.ListScreens.footer;
import static melmetix.system.ui.ListScreens.header;
import static melmetix.system.ui.ListScreens.names;
import static melmetix.system.ui.ListScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

/** Job 10: choosing a house for ReportActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@BeforeClass
	public static void startBackend() {
		TestEnv.backend();
	}

	/** The house names of one page of the stand-in's list. */
	private static List<String> page(int area, int sort, int page) throws Exception {
		JSONArray houses = backend("GET", "/view/prehouse/findHouseAgentList.action", "areaId=" + area
				+ "&sortType=" + sort + "&pageNo=" + page + "&pageCount=10").getJSONArray("agentHouseList");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < houses.length(); i++) {
			names.add(houses.getJSONObject(i).getString("houseName"));
		}
		return names;
	}

	private static void scrollToEnd(PullToRefreshListView pull, ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
		}
		drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
	}

	@Test
	public void filtersRefreshLoadAndPickForReport() throws Exception {
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		report.findViewById(R.id.chose_my_intention).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(RecommendActivity.class.getName(), opened.intent.getComponent().getClassName());

		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, opened.intent)
				.setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_recomend);
		final ListView list = pull.getRefreshableView();
		final Spinner area = (Spinner) activity.findViewById(R.id.choice_area);
		final Spinner sort = (Spinner) activity.findViewById(R.id.choice_house);
		final List<String> all = page(0, 0, 1);
		TestEnv.waitFor("first page", () -> names(list).equals(all));
		TestEnv.waitFor("areas", () -> area.getAdapter().getCount() > 2);

		// the first area of the stand-in, then the first sort (commission high to low)
		final List<String> inArea = page(1, 0, 1);
		area.setSelection(2);
		TestEnv.waitFor("area filter", () -> names(list).equals(inArea));
		final List<String> sorted = page(1, 1, 1);
		assertTrue(!sorted.equals(inArea));
		sort.setSelection(1);
		TestEnv.waitFor("sort", () -> names(list).equals(sorted));

		// pull-down refresh reloads the same filter
		drag(pull, 10, pull.getHeight() * 0.8f);
		assertEquals(State.REFRESHING, header(pull).getState());
		assertTrue(names(list).isEmpty());
		TestEnv.waitFor("refresh", () -> header(pull).getState() == State.RESET && names(list).equals(sorted));
		assertTrue(texts(pull.getChildAt(0)).get(1).startsWith("最后更新："));

		// back to every area: scrolling to the last row loads the next page, then says there is no more
		area.setSelection(1);
		final List<String> sortedAll = page(0, 1, 1);
		TestEnv.waitFor("all areas", () -> names(list).equals(sortedAll));
		sortedAll.addAll(page(0, 1, 2));
		scrollToEnd(pull, list);
		TestEnv.waitFor("next page", () -> names(list).equals(sortedAll));
		scrollToEnd(pull, list);
		TestEnv.waitFor("end", () -> footer(list).getState() == State.NO_MORE_DATA);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(sortedAll, names(list));

		// a row's report button hands that house back to ReportActivity
		int row = list.getFirstVisiblePosition();
		list.getChildAt(0).findViewById(R.id.iv_report).performClick();
		TestEnv.waitFor("pick", activity::isFinishing);
		Intent picked = shadowOf(activity).getResultIntent();
		shadowOf(report).receiveResult(opened.intent, shadowOf(activity).getResultCode(), picked);
		ListView chosen = (ListView) report.findViewById(R.id.lv_report);
		assertTrue(texts(chosen.getAdapter().getView(0, null, chosen)).contains(sortedAll.get(row)));
	}
}
