/*
 * Checks the commission list of the demo agent from TestEnv.loginDemo. The test waits for the
 * adapter to fill and compares each row's property, amount and state. It then taps the first row
 * and compares every field of the CommDetailActivity that row starts. DealActivityTest also uses
 * rows.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

import melmetix.system.R;
import melmetix.system.TestEnv;

/** 我的佣金 lists the customers whose commission is due or paid; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class CommissionActivityTest {

	/** The texts of each row's views with those ids, joined by spaces. */
	static List<String> rows(ListView listView, int... ids) {
		// Passing null as convertView makes the adapter build each row afresh, so rows off the
		// screen are read too, and the trailing space is trimmed. With three ids a row reads as
		// property, amount and state, separated by single spaces.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				s.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
			rows.add(s.toString().trim());
		}
		return rows;
	}

	@Test
	public void listsDueAndPaidCommissionsAndOpensDetail() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		CommissionActivity a = Robolectric.buildActivity(CommissionActivity.class).setup().get();
		ListView listView = (ListView) a.findViewById(R.id.list_commission);
		// The list fills after loading finishes, so the count is polled before the rows are
		// compared.
		TestEnv.waitFor("the commissions", () -> listView.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("宽窄院子 9000元 待结算", "桐梓林花园 5500元 已结算", "金融城壹号 7500元 已结算"),
				rows(listView, R.id.list_commission_property, R.id.list_commission_get_commission,
						R.id.list_commission_state));

		// Position 0 is the first expected row, the due commission, so the detail must match that
		// customer.
		listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CommDetailActivity.class.getName(), intent.getComponent().getClassName());
		CommDetailActivity detail = Robolectric.buildActivity(CommDetailActivity.class, intent).setup().get();
		int[] ids = { R.id.customer_name, R.id.customer_phone, R.id.customer_subject, R.id.recommend_money,
				R.id.customer_get_commission, R.id.customer_state, R.id.customer_date };
		TestEnv.waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.customer_name)).length() > 0);
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			shown.append(((TextView) detail.findViewById(id)).getText()).append('|');
		}
		// The trailing bar is there because one is appended after every field, the last included.
		assertEquals("黄磊|13511110007|宽窄院子|2350000元|9000元|待结算|2026-09-28 11:40:00|", shown.toString());
	}
}
