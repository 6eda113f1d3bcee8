/*
 * Drives MainActivity's bottom radio tabs under Robolectric and checks that the fragment for the
 * clicked tab is the only visible top-level fragment, then walks the back key through its three
 * outcomes. setUp starts the backend through TestEnv.backend() before building the activity, and
 * tearDown takes the same controller through pause, stop and destroy. The tab helper is the single
 * path for switching pages, so each switch is clicked, settled on the main looper and checked the
 * same way.
 */
package melmetix.system.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.mycustomer.CustomerFragment;
import melmetix.system.person.PersonFragment;
import melmetix.system.reportCustomer.ReportFragment;

/** The bottom tabs switch pages, and the back key returns home, then closes on a second press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept as a field so tearDown can finish the lifecycle of the same activity that setUp
	 * started.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		TestEnv.backend();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Clicks the radio button with the given id and asserts that shown is the only visible
	 * fragment among those with no parent fragment.
	 */
	private void tab(int id, Fragment shown) {
		((RadioButton) main.findViewById(id)).performClick();
		// Fragment transactions run on the main looper, so without this idle the visibility checks
		// would still see the previous tab.
		ShadowLooper.idleMainLooper();
		assertTrue(shown.isAdded() && shown.isVisible());
		for (Fragment other : main.getSupportFragmentManager().getFragments()) {
			// Nested fragments are skipped and only fragments without a parent are required to be
			// hidden; the shown fragment is matched by identity.
			if (other != shown && other.getParentFragment() == null) {
				assertFalse(other + " is hidden", other.isVisible());
			}
		}
	}

	@Test
	public void tabsSwitchAndBackKeyReturnsHomeThenCloses() {
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		assertTrue(home instanceof HomePageFragment);
		assertTrue(home.isVisible());
		// Compares against getInstance(), so the test relies on the activity showing the same
		// instance that getInstance() returns.
		tab(R.id.rb_report_customer, ReportFragment.getInstance());
		tab(R.id.rb_my_customer, CustomerFragment.getInstance());
		tab(R.id.rb_person, PersonFragment.getInstance());
		// Home is revisited and then left again, so the back key below starts from a non-home tab
		// after the home fragment has been shown once more.
		tab(R.id.rb_home_page, home);
		tab(R.id.rb_my_customer, CustomerFragment.getInstance());

		// First press from a non-home tab: it goes back to the home page, checks its radio button,
		// hides the customer page and does not finish.
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isVisible());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home_page)).isChecked());
		assertFalse(CustomerFragment.getInstance().isVisible());
		assertFalse(main.isFinishing());

		// Second press on the home page only shows the toast asking for a second press; the
		// activity is still not finishing.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The third press, right after the toast, finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
