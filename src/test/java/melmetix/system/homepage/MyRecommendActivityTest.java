/*
 * Checks the 我的推荐 list for the demo agent using the row and spinner helpers borrowed from
 * CustomerFragmentTest. It waits for all ten expected names, checks one full row and the status
 * filter, and checks that tapping a row starts CustomerDetailActivity with that customer's id.
 */
package melmetix.system.homepage;

import static melmetix.system.mycustomer.CustomerFragmentTest.choose;
import static melmetix.system.mycustomer.CustomerFragmentTest.expect;
import static melmetix.system.mycustomer.CustomerFragmentTest.names;
import static melmetix.system.mycustomer.CustomerFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.ui.PullToRefreshListView;

/** 我的推荐 lists the agent's customers with their progress, filters by status, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MyRecommendActivityTest {

	@Test
	public void listsFiltersAndOpensDetail() {
		// The login comes before the activity is built, because the list is requested for the
		// logged-in agent when the activity starts.
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		MyRecommendActivity a = Robolectric.buildActivity(MyRecommendActivity.class).setup().get();
		ListView listView = ((PullToRefreshListView) a.findViewById(R.id.lv_mycustomer)).getRefreshableView();
		TestEnv.waitFor("the customer list", () -> names(listView).containsAll(Arrays.asList("张伟", "王芳", "刘洋",
				"陈静", "杨磊", "赵敏", "黄磊", "周婷", "吴刚", "郑丽")));
		// Asserts that 黄磊 appears exactly once: with first and last index both 6 the result is 6 -
		// 6 + 1 = 1, while a duplicate at 6 and 9 would give 4.
		assertEquals(1, names(listView).lastIndexOf("黄磊") - names(listView).indexOf("黄磊") + 1);
		// Row format from rows(): name, phone and house, the number of lit step icons, then the
		// four status labels.
		assertEquals("黄磊 13511110007 宽窄院子 | 3 | 已报备 已带看 已成交 待结算",
				rows(listView).get(names(listView).indexOf("黄磊")));

		// choose waits until the entry is in the spinner's adapter before selecting it, so it also
		// covers a status list that loads late.
		choose((Spinner) a.findViewById(R.id.customer_state), "已带看");
		expect(listView, "杨磊");
		assertEquals("杨磊 13511110005 金牛新城 | 2 | 已报备 已带看 未成交 未结算", rows(listView).get(0));
		// Clicks adapter position 0 with no view; the started intent is read back from the
		// activity's shadow instead of launching it.
		listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("customerId"));
	}
}
