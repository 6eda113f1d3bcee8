/*
 * Checks the 客户 tab of MainActivity against the demo agent's customers: the house and status
 * filters, pull-to-refresh, the four-step progress of each status, opening a customer, and a list
 * reply that lacks its list. Before each test the agent is logged in, the tab's static instance is
 * cleared, and the customer tab is opened and waited on until 郑丽 is listed. The public helpers
 * rows, names, choose and expect read rows and spinners through their adapters, and
 * MyRecommendActivityTest reuses them.
 */
package melmetix.system.mycustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.CustomerDetailActivity;
import melmetix.system.homepage.MainActivity;
import melmetix.system.ui.ListScreens;
import melmetix.system.ui.PullToRefreshListView;
import melmetix.system.util.DES3Utils;

/** The 客户 tab lists the demo agent's customers, filtered by house and status, with four-step progress. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFragmentTest {
	private ActivityController<MainActivity> controller;
	private View page;
	private ListView listView;

	@Before
	public void openCustomerTab() throws Exception {
		// Login happens before the activity is built, so the tab's first load is done for the demo
		// agent.
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		// a fresh process: the tab's singleton (and its first-load flag) from an earlier test is dropped
		Field single = CustomerFragment.class.getDeclaredField("fragment");
		single.setAccessible(true);
		single.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) controller.get().findViewById(R.id.rb_my_customer)).performClick();
		ShadowLooper.idleMainLooper();
		page = CustomerFragment.getInstance().getView();
		listView = ((PullToRefreshListView) page.findViewById(R.id.lv_mycustomer)).getRefreshableView();
		// 郑丽 is used as the sign that the unfiltered list has arrived before any test starts
		// filtering.
		TestEnv.waitFor("the customer list", () -> names(listView).contains("郑丽"));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Each row as "name phone house | steps lit | four labels". */
	public static List<String> rows(ListView listView) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			int lit = 0;
			for (int id : new int[] { R.id.step1_list, R.id.step2_list, R.id.step3_list, R.id.step4_list }) {
				int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
				// Counts icons whose drawable is not the plain step, e.g. a row with two lit steps
				// gives "| 2 |".
				lit += res == R.drawable.step ? 0 : 1;
			}
			StringBuilder s = new StringBuilder();
			for (int id : new int[] { R.id.list_customer_name, R.id.list_customer_phone, R.id.list_customer_address }) {
				// Each of the three texts is followed by a space, giving "name phone house | n | a
				// b c d".
				s.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
			s.append("| ").append(lit).append(" |");
			for (int id : new int[] { R.id.reported, R.id.guide, R.id.dealed, R.id.the_end }) {
				s.append(' ').append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	public static List<String> names(ListView listView) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(listView)) {
			// The name is the text before the first space, so this assumes names contain no space.
			names.add(row.substring(0, row.indexOf(' ')));
		}
		return names;
	}

	/** Picks the spinner entry with that text, as a tap in its drop-down does. */
	public static void choose(Spinner spinner, String entry) {
		TestEnv.waitFor(entry + " in the spinner", () -> position(spinner, entry) >= 0);
		// false selects without animation; the spinner's listener still reloads the list.
		spinner.setSelection(position(spinner, entry), false);
	}

	private static int position(Spinner spinner, String entry) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (entry.equals(spinner.getAdapter().getItem(i))) {
				return i;
			}
		}
		// -1 keeps choose waiting until the entry is in the adapter.
		return -1;
	}

	public static void expect(ListView listView, String... names) {
		// Requires exactly these names in this order, not just that they are present.
		TestEnv.waitFor(Arrays.toString(names), () -> names(listView).equals(Arrays.asList(names)));
	}

	@Test
	public void filtersRefreshAndOpenDetail() throws Exception {
		Spinner house = (Spinner) page.findViewById(R.id.fragment_choice_house);
		Spinner state = (Spinner) page.findViewById(R.id.customer_state);
		choose(state, "审核中");
		TestEnv.waitFor("审核中 only", () -> names(listView).contains("张伟") && !names(listView).contains("郑丽"));
		// a customer reported meanwhile shows only after a pull, which keeps the status filter
		JSONObject added = ListScreens.backend("POST", "/view/prehouse/addRecomment.action", "houseId=3&agentId=1"
				+ "&agentName=a&agentTelephone=" + enc(DES3Utils.encode(TestEnv.DEMO_PHONE)) + "&customerName="
				+ enc("钱刷新") + "&customerTelephone=" + enc(DES3Utils.encode("13599990012")));
		assertTrue(added.toString(), added.getBoolean("success"));
		assertFalse(names(listView).contains("钱刷新"));
		// Drags down from y 50 to y 400 on the pull view to start a refresh.
		ListScreens.drag(page.findViewById(R.id.lv_mycustomer), 50, 400);
		TestEnv.waitFor("the refreshed list", () -> names(listView).contains("钱刷新") && names(listView).contains("张伟"));
		for (String row : rows(listView)) {
			assertTrue(row, row.endsWith("| 1 | 审核中 未带看 未成交 未结算"));
		}
		// A set of the names is the same size as the list, so the refresh did not add rows twice.
		assertEquals(new HashSet<String>(names(listView)).size(), names(listView).size());

		choose(state, "已报备");
		// Under 已报备 the list must be 陈静 then 刘洋, in that order.
		expect(listView, "陈静", "刘洋");
		choose(house, "青羊府邸");
		expect(listView, "刘洋");
		assertEquals("刘洋 13511110003 青羊府邸 | 1 | 已报备 未带看 未成交 未结算", rows(listView).get(0));
		listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("customerId"));

		// 不限 clears the house filter but keeps 已报备, so both customers return.
		choose(house, "不限");
		expect(listView, "陈静", "刘洋");
		choose(state, "显示所有");
		TestEnv.waitFor("all statuses", () -> names(listView).containsAll(Arrays.asList("张伟", "王芳", "吴刚", "周婷")));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void eachStatusLightsItsStepsAndLabels() {
		Map<String, String> shown = new HashMap<String, String>();
		for (String row : rows(listView)) {
			// Maps each name to its row from the '|' on, i.e. the lit count and the labels.
			shown.put(row.substring(0, row.indexOf(' ')), row.substring(row.indexOf('|')));
		}
		assertEquals("| 1 | 审核中 未带看 未成交 未结算", shown.get("张伟"));
		assertEquals("| 1 | 未通过 未带看 未成交 未结算", shown.get("王芳"));
		assertEquals("| 1 | 已报备 未带看 未成交 未结算", shown.get("陈静"));
		assertEquals("| 2 | 已报备 已带看 未成交 未结算", shown.get("杨磊"));
		assertEquals("| 3 | 已报备 已带看 已成交 未结算", shown.get("赵敏"));
		assertEquals("| 3 | 已报备 已带看 已成交 待结算", shown.get("黄磊"));
		assertEquals("| 1 | 报备过期 未带看 未成交 未结算", shown.get("周婷"));
		// Only the settled status lights all four steps.
		assertEquals("| 4 | 已报备 已带看 已成交 已结算", shown.get("吴刚"));
	}

	@Test
	public void aListReplyMissingItsListClosesTheDialog() {
		// The original URL is saved so the finally block can put it back for later tests.
		String customers = ServerUrl.REPORT_CUSTOMER_LIST;
		ServerUrl.REPORT_CUSTOMER_LIST = TestEnv.serving("{\"success\":true}");
		TestEnv.hold = new CountDownLatch(1);
		try {
			choose((Spinner) page.findViewById(R.id.customer_state), "显示所有");
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The latch is opened only after the dialog has been seen showing; the reply lacking
			// customerList must still close it.
			TestEnv.hold.countDown();
			TestEnv.waitFor("the dialog to close", () -> !dialog.isShowing());
		} finally {
			// These static fields outlive the test, so they are restored even when an assertion
			// fails.
			ServerUrl.REPORT_CUSTOMER_LIST = customers;
			TestEnv.hold = null;
		}
	}
}
