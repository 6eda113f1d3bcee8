/*
 * Opens the house detail, taps its info line and builds DetailInfoActivity from the intent that
 * tap started. It then waits for the loaded house name and checks the opening words of the
 * introduction. The backend is prepared once for the whole class.
 */
package melmetix.system.reportCustomer;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmetix.system.R;
import melmetix.system.TestEnv;

/** The house information opened from the detail's info line. */
@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {
	@BeforeClass
	public static void backend() {
		TestEnv.backend();
	}

	@Test
	public void showsNameAndIntroduction() {
		HouseDetailActivity detail = HouseDetailActivityTest.open(true);
		// tap clicks the info line and returns the intent it started, so the screen gets exactly
		// the extras the detail sends.
		DetailInfoActivity info = Robolectric.buildActivity(DetailInfoActivity.class,
				HouseDetailActivityTest.tap(detail, R.id.house_detail_info)).setup().get();
		// The name fills asynchronously, so it serves as the sign that loading is done.
		TestEnv.waitFor("house information",
				() -> HouseDetailActivityTest.text(info, R.id.detail_info_name).equals("锦江滨河苑"));
		assertTrue(HouseDetailActivityTest.text(info, R.id.detail_info_introduction)
				.startsWith("锦江滨河苑位于锦江区滨江东路108号，均价14100元/㎡"));
	}
}
