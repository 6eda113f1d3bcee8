/*
 * Tests the house detail screen for one fixed house, and holds the open, tap and text helpers that
 * the package's floor-plan and info tests reuse. open builds the activity with the house id, plus
 * the flag extra when asked, and returns only once the floor-plan grid has its three items. The
 * main test checks the shown fields, the thumbnail, collecting and uncollecting, and the intents
 * for report, map, info and plans, then shows that without the flag the report button sends the
 * house back to the caller. Two more tests cover collecting while logged out and on a page opened
 * with no house id.
 */
package melmetix.system.reportCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.ReportActivity;

/** The house detail shows the house, collects it, reports it and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailActivityTest {
	/** 锦江滨河苑, not collected by the demo agent in the seed. */
	static final String HOUSE = "13";

	@BeforeClass
	public static void backend() {
		// Prepared once for the class; tests that need a login call loginDemo themselves.
		TestEnv.backend();
	}

	/** Opens the detail as the home list does (with "flag" when flag) and waits until it has loaded. */
	static HouseDetailActivity open(boolean flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class)
				.putExtra("house_id", HOUSE);
		if (flag) {
			intent.putExtra("flag", "1");
		}
		HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
		GridView grid = detail.findViewById(R.id.gv_apartment);
		// Three grid items mark a finished load; that count belongs to HOUSE.
		TestEnv.waitFor("house detail", () -> grid.getChildCount() == 3);
		return detail;
	}

	/** Taps the view and returns the intent of the screen it opened. */
	static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Also removes the intent from the started queue, so each later call sees only its own.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity) {
		// The collect button's state is read from the drawable resource its background was created
		// from.
		return shadowOf(activity.findViewById(R.id.collect_house).getBackground()).getCreatedFromResId();
	}

	private static void collectTap(Activity activity, String toast) {
		activity.findViewById(R.id.collect_house).performClick();
		// The wait matches a prefix, because the toast may carry more text after it;
		// String.valueOf turns a missing toast into "null", so startsWith is never called on null.
		TestEnv.waitFor(toast, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
	}

	@Test
	public void showsCollectsReportsAndOpensPages() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		HouseDetailActivity detail = open(true);
		assertEquals("锦江滨河苑（锦江区）", text(detail, R.id.house_name));
		assertEquals("5200佣金", text(detail, R.id.money));
		assertEquals("佣金：5200", text(detail, R.id.house_descrip));
		assertEquals("开盘：2026年3月开盘", text(detail, R.id.house_time));
		assertEquals("均价14100/㎡", text(detail, R.id.house_price));
		assertEquals("楼盘位置（锦江区滨江东路108号）", text(detail, R.id.house_address));
		assertEquals("房源类型：住宅高层", text(detail, R.id.house_info));
		GridView grid = detail.findViewById(R.id.gv_apartment);
		assertEquals("三室两厅两卫 约118㎡",
				((TextView) grid.getChildAt(1).findViewById(R.id.grid_apartment_text)).getText().toString());
		// the thumbnail (96 px wide) replaces the 120 px placeholder
		ImageView thumb = detail.findViewById(R.id.house_detail_path);
		// Only the loaded thumbnail is 96 px wide, so the wait ends when it replaces the
		// placeholder.
		TestEnv.waitFor("thumbnail", () -> thumb.getDrawable().getIntrinsicWidth() == 96);

		// Collecting and then uncollecting leaves the house uncollected, as it started.
		assertEquals(R.drawable.collect, background(detail));
		collectTap(detail, "收藏成功");
		assertEquals(R.drawable.already_collect, background(detail));
		collectTap(detail, "已取消收藏");
		assertEquals(R.drawable.collect, background(detail));

		Intent report = tap(detail, R.id.house_report_customer);
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("锦江滨河苑", report.getStringExtra("recommend_name"));
		assertEquals(HOUSE, report.getStringExtra("launch_id"));
		Intent map = tap(detail, R.id.house_address);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map gets the house's latitude and longitude as double extras, compared to within
		// 1e-9.
		assertEquals(30.648, map.getDoubleExtra("houseLau", 0), 1e-9);
		assertEquals(104.088, map.getDoubleExtra("houseLon", 0), 1e-9);
		Intent info = tap(detail, R.id.house_detail_info);
		assertEquals(DetailInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(HOUSE, info.getStringExtra("house_id"));
		// Tapping plan 2 passes the plan count and the tapped position to the pager.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent apart = shadowOf(detail).getNextStartedActivity();
		assertEquals(ApartActivity.class.getName(), apart.getComponent().getClassName());
		assertEquals(3, apart.getIntExtra("count", 0));
		assertEquals(2, apart.getIntExtra("position", -1));
		// url2 is the extra for position 2, the tapped plan.
		assertTrue(apart.getStringExtra("url2").endsWith("plan4.png"));

		// without "flag" (chosen from RecommendActivity) the house goes back to the caller
		HouseDetailActivity chooser = open(false);
		// Without flag, the report button must finish with RESULT_OK and return the house name and
		// id instead of starting ReportActivity.
		chooser.findViewById(R.id.house_report_customer).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("锦江滨河苑", shadowOf(chooser).getResultIntent().getStringExtra("house_name"));
		assertEquals(HOUSE, shadowOf(chooser).getResultIntent().getStringExtra("detail_id"));
	}

	@Test
	public void collectingWhenLoggedOutAsksToLogIn() {
		HouseDetailActivity detail = open(true);
		detail.findViewById(R.id.collect_house).performClick();
		// The toast is read at once, without waiting, and the background stays uncollected.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect, background(detail));
	}

	@Test
	public void collectingOnAPageOpenedWithoutAHouseReportsTheServersAnswer() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		// Built with no intent extras, so no house_id is set; the collect tap must then show the
		// server's error text as its toast.
		HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class).setup().get();
		collectTap(detail, "参数错误");
		assertEquals(R.drawable.collect, background(detail));
	}
}
