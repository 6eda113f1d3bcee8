package melmetix.system.homepage;

import static melmetix.system.ui.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.person.CommissionActivity;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;

/** The home page as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
	/**
	 * The house list path, queried with the same area, sort and page parameters to get the
	 * expected names, ids and addresses page by page.
	 */
	private static final String HOUSES = "/view/prehouse/findHouseAgentList.action";

	/** The index of the one dot showing roll1 (the others show roll2). */
	private static int lit(LinearLayout dots) {
		// -1 means no roll1 dot has been seen yet, and -2 means a second one was found. Any result
		// other than a real index therefore fails the caller's assertEquals.
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// A drawable that is neither roll1 nor roll2 fails here, because the expected value
			// falls back to roll2.
			assertEquals(res == R.drawable.roll1 ? R.drawable.roll1 : R.drawable.roll2, res);
			// Trace for dots showing roll2, roll1, roll2: lit goes -1, 1, 1 and the result is 1.
			// For roll1, roll1 it goes 0, then -2.
			lit = res != R.drawable.roll1 ? lit : lit == -1 ? i : -2;
		}
		return lit;
	}

	@Test
	public void headerEntriesOpenTheirScreens() {
		TestEnv.backend();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = { R.id.main_avatar, R.id.recommend, R.id.my_commission, R.id.my_recommend };
		Class<?>[] screens = { LoginActivity.class, ReportActivity.class, CommissionActivity.class,
				MyRecommendActivity.class };
		// Before login, the avatar's click must lead to LoginActivity. getNextStartedActivity
		// consumes each intent, so every pass checks only its own click.
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// After TestEnv.loginDemo, the same avatar must open PersonInfoActivity instead.
		TestEnv.loginDemo(activity);
		activity.findViewById(R.id.main_avatar).performClick();
		assertEquals(PersonInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerAreasPagesAndRows() throws Exception {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.media_path);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.gruop_change);
		ListView list = (ListView) activity.findViewById(R.id.lv_house);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.scroll);

		// banner: one image page and one dot per image; the rotation moves on, the one lit dot follows
		TestEnv.waitFor("banner", () -> pager.getAdapter() != null);
		// Three dots are expected, and 3 is the modulus used below to map the pager's page to its
		// dot.
		assertEquals(3, dots.getChildCount());
		TestEnv.waitFor("banner images", () -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		int page = pager.getCurrentItem();
		// The lit dot is the current page modulo 3. For example, page 4 lights dot 1, and after
		// one rotation page 5 lights dot 2.
		assertEquals(page % 3, lit(dots));
		TestEnv.waitFor("rotation", () -> pager.getCurrentItem() == page + 1);
		assertEquals((page + 1) % 3, lit(dots));

		// the city spinner (成都) loads that city's areas, after 区域不限
		assertEquals("成都", ((Spinner) activity.findViewById(R.id.city)).getSelectedItem());
		// Reflection on the fragment's private sp_area_adapter field; renaming that field breaks
		// this test.
		Field field = HomePageFragment.class.getDeclaredField("sp_area_adapter");
		field.setAccessible(true);
		ArrayAdapter<?> areas = (ArrayAdapter<?>) field.get(activity.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment));
		List<String> expected = column("/view/prehouse/findAreaList.action", "cityId=1", "value");
		TestEnv.waitFor("areas", () -> areas.getCount() == expected.size() + 1);
		assertEquals("区域不限", areas.getItem(0));
		assertEquals(expected.get(0), areas.getItem(1));
		// The latest dialog must no longer be showing once the areas have loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// pull-up pages until the stand-in has no more
		List<String> all = column(HOUSES, "areaId=0&sortType=0&pageNo=1&pageCount=10", "houseName");
		TestEnv.waitFor("first page", () -> names(list).equals(all));
		List<String> firstIds = column(HOUSES, "areaId=0&sortType=0&pageNo=1&pageCount=10", "houseAgentId");
		List<String> addresses = column(HOUSES, "areaId=0&sortType=0&pageNo=1&pageCount=10", "address");
		// all now holds pages 1 and 2, which is the expected list after one pull-up.
		all.addAll(column(HOUSES, "areaId=0&sortType=0&pageNo=2&pageCount=10", "houseName"));
		toBottom(scroll);
		// The finger moves from 90% of the height to half a height above the top, after scrolling
		// to the end, so that the pull-up footer is reached.
		drag(scroll, scroll.getHeight() * 0.9f, -scroll.getHeight() * 0.5f);
		// waitFrames idles the main looper by 20 ms per check, so the pull animation can run.
		waitFrames("second page", () -> names(list).equals(all));
		// The second pull starts only after the first refresh has reset.
		waitFrames("pull reset", () -> !scroll.isRefreshing());
		toBottom(scroll);
		drag(scroll, scroll.getHeight() * 0.9f, -scroll.getHeight() * 0.5f);
		// A third pull brings no new rows: the toast must say 没有更多了, and the list must still equal
		// pages 1 and 2.
		waitFrames("end of the list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, names(list));

		// a row's address line starts with the location icon
		TextView address = (TextView) list.getChildAt(0).findViewById(R.id.list_home_page_address);
		ImageSpan[] icons = ((Spanned) address.getText()).getSpans(0, address.length(), ImageSpan.class);
		assertEquals(1, icons.length);
		assertEquals(R.drawable.loc_log, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
		// substring(1) drops the single character that the location ImageSpan covers, leaving the
		// plain address.
		assertEquals(addresses.get(0), address.getText().toString().substring(1));

		// the row's report button opens ReportActivity with that house
		list.getChildAt(0).findViewById(R.id.iv_report).performClick();
		// The report screen is waited for rather than expected at once after the click.
		TestEnv.waitFor("report", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(all.get(0), report.getStringExtra("recommend_name"));
		assertEquals(firstIds.get(0), report.getStringExtra("report_id"));

		// a tap on a row of the second page opens that house and records the visit
		int row = all.size() - 2;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		TestEnv.waitFor("visit recorded", () -> detail.getStringExtra("house_id").equals(
				column("/view/prehouse/getHistory.action", "angentId=1", "houseAgentId").get(0)));
		assertEquals(all.get(row), column("/view/prehouse/getHistory.action", "angentId=1", "houseName").get(0));
	}

	/** The whole list stands in the scroll view: scroll to its end before pulling up. */
	private static void toBottom(PullToRefreshScrollView scroll) {
		ScrollView view = scroll.getRefreshableView();
		view.scrollTo(0, view.getChildAt(0).getHeight());
	}

	/** Live threads of scheduled executors, such as the banner's rotation. */
	private static long schedulers() {
		// Counts live threads with a ScheduledThreadPoolExecutor frame on their stack, whatever
		// created them.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().contains("ScheduledThreadPoolExecutor"))).count();
	}

	@Test
	public void theBannerRotationEndsWithItsView() {
		TestEnv.backend();
		long before = schedulers();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.media_path);
		TestEnv.waitFor("banner", () -> pager.getAdapter() != null);
		// Exactly one such thread is expected to have been added since the baseline, once the
		// banner is up.
		assertEquals(before + 1, schedulers());
		controller.pause().stop().destroy();
		// After the full pause, stop and destroy, the count must fall back to the baseline.
		TestEnv.waitFor("the rotation to end", () -> schedulers() == before);
	}

	@Test
	public void anEmptyBannerListShowsNoBanner() throws Exception {
		TestEnv.backend();
		String images = ServerUrl.GET_IMAGE;
		// Points GET_IMAGE at a one-off reply with an empty houseImageList. The finally block
		// restores this static field, because it outlives this test.
		ServerUrl.GET_IMAGE = TestEnv.serving("{\"success\":true,\"houseImageList\":[]}");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Field dots = HomePageFragment.class.getDeclaredField("mImageView");
			dots.setAccessible(true);
			Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
			// mImageView turning non-null is the signal that the fragment has handled the banner
			// reply, so the checks below do not run too early.
			TestEnv.waitFor("the banner reply", () -> {
				try {
					return dots.get(fragment) != null;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
			// The empty list must leave the pager with no adapter and the dot row with no
			// children.
			assertNull(((ViewPager) activity.findViewById(R.id.media_path)).getAdapter());
			assertEquals(0, ((LinearLayout) activity.findViewById(R.id.gruop_change)).getChildCount());
		} finally {
			ServerUrl.GET_IMAGE = images;
		}
	}
}
