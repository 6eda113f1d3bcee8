package melmetix.system.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.customview.RoundProgressBar;

/** A customer's detail, the ring run up to the status's stage, and call / SMS to the customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {
	private static final int[] LABELS = { R.id.customer_detail_report, R.id.customer_detail_guide,
			R.id.customer_detail_deal, R.id.customer_detail_commission };

	@Before
	public void login() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
	}

	private static CustomerDetailActivity open(String customerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class);
		return Robolectric.buildActivity(CustomerDetailActivity.class, intent.putExtra("customerId", customerId))
				.setup().get();
	}

	private static String text(CustomerDetailActivity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) a.findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** How many stage labels carry their reached mark, and whether they are the first ones. */
	private static int marked(CustomerDetailActivity a) {
		int n = 0;
		for (int id : LABELS) {
			if (((TextView) a.findViewById(id)).getCompoundDrawables()[2] != null) {
				assertEquals("marks come in stage order", LABELS[n], id);
				n++;
			}
		}
		return n;
	}

	private static int progress(CustomerDetailActivity a) {
		return ((RoundProgressBar) a.findViewById(R.id.my_progressbar)).getProgress();
	}

	@Test
	public void settledCustomerShowsEveryStageAndCallsOrTexts() {
		CustomerDetailActivity a = open("9");
		TestEnv.waitFor("the full ring and four marks", () -> progress(a) == 400 && marked(a) == 4);
		assertEquals("吴刚 13511110009 桐梓林花园", text(a, R.id.customer_name, R.id.customer_phone, R.id.house_name_customer));
		assertEquals("2026-06-11 2026-06-15 2026-07-03 2026-08-05",
				text(a, R.id.step1_date, R.id.step2_date, R.id.step3_date, R.id.step4_date));

		a.findViewById(R.id.detail_call_customer).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13511110009", call.getDataString());
		a.findViewById(R.id.detail_message).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13511110009", sms.getDataString());
	}

	@Test
	public void ringStopsAtTheStageOfTheStatus() throws InterruptedException {
		// 184 已带看: two stages; 181 审核中: none
		CustomerDetailActivity guided = open("5");
		CustomerDetailActivity pending = open("1");
		long start = System.currentTimeMillis();
		TestEnv.waitFor("two marks", () -> marked(guided) == 2 && progress(guided) >= 200);
		TestEnv.waitFor("the pending customer", () -> text(pending, R.id.customer_name).equals("张伟"));
		Thread.sleep(Math.max(0, 3000 - (System.currentTimeMillis() - start)));
		ShadowLooper.idleMainLooper();
		assertEquals(2, marked(guided));
		assertTrue("ring at stage 2 of 4: " + progress(guided), progress(guided) >= 200 && progress(guided) < 300);
		assertEquals("2026-11-15 2026-11-20", text(guided, R.id.step1_date, R.id.step2_date, R.id.step3_date));
		assertEquals(0, marked(pending));
		assertTrue(progress(pending) <= 1);
		assertFalse(text(pending, R.id.step1_date).isEmpty());
	}
}
