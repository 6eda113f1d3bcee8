/*
 * Drives the customer screen as the demo agent. Each of three tab fragments must list the
 * customers of its stage. Tapping the third tab must switch the pager and recolour the tab titles.
 * A tap on a row must start the customer detail with that customer's id. The second test destroys
 * the screen while its AsyncTask loads are held back, then runs them, so loads that finish after
 * the activity is gone are exercised.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.CustomerDetailActivity;

/** 我的客户's three tabs (已报备, 已带看, 已成交 and after) and a tap opening the customer. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomerActivityTest {
	/**
	 * Set by the first test; rowsOf reads its fragments.
	 */
	private MyCustomerActivity activity;

	/**
	 * Finds the added fragment of the given class and turns each list row into one string built
	 * from the name, phone, property and state views.
	 */
	private List<String> rowsOf(Class<? extends Fragment> tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				ListView listView = (ListView) f.getView().findViewById(R.id.tab_list);
				return CommissionActivityTest.rows(listView, R.id.my_customer_name, R.id.my_customer_phone,
						R.id.my_customer_property, R.id.my_customer_state);
			}
		}
		// An empty list rather than null lets the comparison in expect fail quietly and be
		// retried.
		return Arrays.asList();
	}

	private void expect(Class<? extends Fragment> tab, String... rows) {
		// Polls until the tab's rows equal the given ones in the same order, labelled with the
		// fragment's class name.
		TestEnv.waitFor(tab.getSimpleName(), () -> rowsOf(tab).equals(Arrays.asList(rows)));
	}

	@Test
	public void tabsSplitByStageAndTapOpensDetail() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
		expect(TabOneFragment.class, "陈静 13511110004 春熙华庭 已报备", "刘洋 13511110003 青羊府邸 已报备");
		expect(TabTwoFragment.class, "杨磊 13511110005 金牛新城 已带看");

		TextView third = (TextView) activity.findViewById(R.id.tab_3);
		third.performClick();
		// Runs the queued main-thread work so the pager page and the tab colours are updated
		// before they are read.
		ShadowLooper.idleMainLooper();
		// Pager items count from zero, so 2 is the third tab.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
		int pressed = activity.getResources().getColor(R.color.tab_title_pressed_color);
		assertEquals(pressed, third.getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.tab_title_normal_color),
				((TextView) activity.findViewById(R.id.tab_1)).getCurrentTextColor());
		expect(TabThreeFragment.class, "赵敏 13511110006 成华里 已成交", "黄磊 13511110007 宽窄院子 待结算",
				"吴刚 13511110009 桐梓林花园 已结算", "郑丽 13511110010 金融城壹号 已结算");

		// Clicks position 1, the second row, of the third tab's list; the started intent must
		// carry that row's customer id.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabThreeFragment) {
				((ListView) f.getView().findViewById(R.id.tab_list)).performItemClick(null, 1, 1);
			}
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("customerId"));
	}

	@Test
	public void leavingBeforeTheTabsLoadRun() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		List<Runnable> held = new ArrayList<Runnable>();
		// Sends every AsyncTask into held instead of running it, so no load runs until the loop
		// below.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Takes the activity through its whole lifecycle to destroyed while the loads wait.
		Robolectric.buildActivity(MyCustomerActivity.class).setup().pause().stop().destroy();
		// Setup must have queued at least one load, or the rest of the test would prove nothing.
		assertFalse(held.isEmpty());
		for (Runnable load : held) {
			load.run();
		}
		// Delivers whatever the loads posted to the main thread to the destroyed screen; nothing
		// is asserted afterwards, so the test passes if nothing throws.
		ShadowLooper.idleMainLooper();
	}
}
