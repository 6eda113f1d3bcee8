package melmetix.system.homepage;

import static melmetix.system.ui.ListScreens.backend;
import static melmetix.system.ui.ListScreens.drag;
import static melmetix.system.ui.ListScreens.ids;
import static melmetix.system.ui.ListScreens.names;
import static melmetix.system.ui.ListScreens.waitFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.reportCustomer.HouseDetailActivity;

/** Job 4: the home page as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestEnv.backend();
	}

	/** The index of the one dot showing roll1 (the others show roll2), or -1. */
	private static int lit(LinearLayout dots) {
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.roll1) {
				lit = lit == -1 ? i : -2;
			} else {
				assertEquals(R.drawable.roll2, res);
			}
		}
		return lit;
	}

	@Test
	public void bannerAreasPagesAndRows() throws Exception {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.media_path);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.gruop_change);
		final ListView list = (ListView) activity.findViewById(R.id.lv_house);
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.scroll);

		// banner: one image page and one dot per image; the rotation moves on, the one lit dot follows
		TestEnv.waitFor("banner", () -> pager.getAdapter() != null);
		assertEquals(3, dots.getChildCount());
		TestEnv.waitFor("banner images", () -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		int page = pager.getCurrentItem();
		assertEquals(page % 3, lit(dots));
		TestEnv.waitFor("rotation", () -> pager.getCurrentItem() == page + 1);
		assertEquals((page + 1) % 3, lit(dots));
		TestEnv.waitFor("first page", () -> list.getCount() == 10);

		// the city spinner (成都) loads that city's areas, after 区域不限
		assertEquals("成都", ((Spinner) activity.findViewById(R.id.city)).getSelectedItem());
		HomePageFragment fragment = (HomePageFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment);
		Field field = HomePageFragment.class.getDeclaredField("sp_area_adapter");
		field.setAccessible(true);
		final ArrayAdapter<?> areas = (ArrayAdapter<?>) field.get(fragment);
		JSONArray expected = backend("GET", "/view/prehouse/findAreaList.action", "cityId=1")
				.getJSONArray("areaList");
		TestEnv.waitFor("areas", () -> areas.getCount() == expected.length() + 1);
		assertEquals("区域不限", areas.getItem(0));
		assertEquals(expected.getJSONObject(0).getString("value"), areas.getItem(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// pull-up pages until the stand-in has no more
		JSONObject page1 = backend("GET", "/view/prehouse/findHouseAgentList.action",
				"areaId=0&sortType=0&pageNo=1&pageCount=10");
		List<String> firstNames = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			firstNames.add(page1.getJSONArray("agentHouseList").getJSONObject(i).getString("houseName"));
		}
		assertEquals(firstNames, names(list));
		int all = 10 + backend("GET", "/view/prehouse/findHouseAgentList.action",
				"areaId=0&sortType=0&pageNo=2&pageCount=10").getJSONArray("agentHouseList").length();
		drag(scroll, scroll.getHeight() * 0.9f, -scroll.getHeight() * 0.5f);
		waitFrames("second page", () -> list.getCount() == all);
		waitFrames("pull reset", () -> !scroll.isRefreshing());
		drag(scroll, scroll.getHeight() * 0.9f, -scroll.getHeight() * 0.5f);
		waitFrames("end of the list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, list.getCount());

		// a row's address line starts with the location icon, drawable 2130837574
		TextView address = (TextView) list.getChildAt(0).findViewById(R.id.list_home_page_address);
		ImageSpan[] icons = ((Spanned) address.getText()).getSpans(0, address.length(), ImageSpan.class);
		assertEquals(1, icons.length);
		assertEquals(2130837574, R.drawable.loc_log);
		assertEquals(R.drawable.loc_log, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
		assertEquals(page1.getJSONArray("agentHouseList").getJSONObject(0).getString("address"),
				address.getText().toString().substring(1));

		// the row's report button opens ReportActivity with that house
		list.getChildAt(0).findViewById(R.id.iv_report).performClick();
		TestEnv.waitFor("report", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(firstNames.get(0), report.getStringExtra("recommend_name"));
		assertEquals(ids(page1, "agentHouseList").get(0), report.getStringExtra("report_id"));

		// a tap on a row of the second page opens that house and records the visit
		String tapped = names(list).get(all - 2);
		list.performItemClick(list.getAdapter().getView(all - 2, null, list), all - 2, all - 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		TestEnv.waitFor("visit recorded", () -> {
			try {
				JSONObject first = backend("GET", "/view/prehouse/getHistory.action", "angentId=1")
						.getJSONArray("agentHistoryList").getJSONObject(0);
				return first.getString("houseName").equals(tapped)
						&& first.getString("houseAgentId").equals(detail.getStringExtra("house_id"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
