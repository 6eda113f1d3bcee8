/*
 * Logs in as the demo agent, waits for DealActivity's list to load and compares its rows in order
 * with CommissionActivityTest.rows.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmetix.system.R;
import melmetix.system.TestEnv;

/** 我的成交 lists the customers who bought (成交, 待结算, 已结算) with house and deal date. */
@RunWith(RobolectricTestRunner.class)
public class DealActivityTest {

	@Test
	public void listsDealsWithTheirDates() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		DealActivity a = Robolectric.buildActivity(DealActivity.class).setup().get();
		ListView listView = (ListView) a.findViewById(R.id.list_deal);
		TestEnv.waitFor("the deals", () -> listView.getAdapter().getCount() > 0);
		// The row layout reuses the commission ids, which here hold name, phone, house and deal
		// date in that order, so each expected string has four parts separated by spaces.
		assertEquals(Arrays.asList("赵敏 13511110006 成华里 2026-10-30", "黄磊 13511110007 宽窄院子 2026-09-28",
				"吴刚 13511110009 桐梓林花园 2026-07-03", "郑丽 13511110010 金融城壹号 2026-06-18"),
				CommissionActivityTest.rows(listView, R.id.list_commission_property,
						R.id.list_commission_get_commission, R.id.list_commission_taxdeduction,
						R.id.list_commission_state));
	}
}
