/*
 * Checks the person tab of MainActivity when logged out and when logged in as the demo agent.
 * openPersonTab builds MainActivity, clicks the person radio button and returns the fragment's
 * view, and it stores the controller so tearDown can close each activity. ENTRIES and SCREENS are
 * parallel arrays: when logged in, entry i must start screen i, and when logged out every entry
 * must only toast. The logged-in test then logs out through SetActivity's result and checks that
 * the tab returns to its logged-out look.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.MainActivity;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.util.SavaData;

/** The person centre as the 个人 tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
	/**
	 * Clickable entries, in the same order as SCREENS; the settings entry must stay first, because
	 * the logout step reuses the intent from index 0.
	 */
	private static final int[] ENTRIES = { R.id.set, R.id.person_info, R.id.perosn_edit, R.id.perosn_authentication,
			R.id.perosn_commission, R.id.my_customer, R.id.recommend_buy, R.id.my_deal, R.id.my_collect,
			R.id.browse_record };
	/**
	 * Screen expected from the entry at the same index in ENTRIES.
	 */
	private static final Class<?>[] SCREENS = { SetActivity.class, PersonInfoActivity.class, ModifyInfoActivity.class,
			AuthenticationActivity.class, CommissionActivity.class, MyCustomerActivity.class, ReportActivity.class,
			DealActivity.class, MyCollectActivity.class, RecordActivity.class };

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Only the backend is prepared here; the logged-out test relies on no login having been
		// made.
		TestEnv.backend();
	}

	@After
	public void tearDown() {
		// Each test calls openPersonTab, which sets controller before this runs.
		controller.pause().stop().destroy();
	}

	private View openPersonTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((RadioButton) main.findViewById(R.id.rb_person)).performClick();
		// Lets the tab switch finish on the main thread before the fragment's view is read.
		ShadowLooper.idleMainLooper();
		// The fragment is reached through its static getInstance, and its view holds the entries
		// clicked below.
		return PersonFragment.getInstance().getView();
	}

	@Test
	public void loggedOutShowsLoginAndAsksToLogInFirst() {
		View v = openPersonTab();
		assertEquals(View.VISIBLE, v.findViewById(R.id.person_login).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.person_info).getVisibility());
		for (int entry : ENTRIES) {
			// Reset for each entry so the assertion sees that entry's own toast, not one left over
			// from the previous entry.
			ShadowToast.reset();
			v.findViewById(entry).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// A logged-out click must start no activity at all.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		v.findViewById(R.id.person_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInShowsAgentOpensEveryEntryAndLogsOutFromSettings() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		final View v = openPersonTab();
		final TextView nickname = (TextView) v.findViewById(R.id.main_nickname);
		// The agent's info arrives asynchronously, so the test waits for the nickname before
		// checking the rest.
		TestEnv.waitFor("the agent's info", () -> "小美经纪人".equals(nickname.getText().toString()));
		assertEquals("实名认证", ((TextView) v.findViewById(R.id.perosn_authentication)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.person_login).getVisibility());
		final ImageView avatar = (ImageView) v.findViewById(R.id.person_info);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		// the stand-in's avatar (#546E7A) replaces the layout's placeholder (#78909C)
		TestEnv.waitFor("the avatar from faceUrl", () -> HelpUseActivityTest.centre(avatar.getDrawable()) == 0xFF546E7A);

		Intent setIntent = null;
		for (int i = 0; i < ENTRIES.length; i++) {
			v.findViewById(ENTRIES[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
			// Keeps the intent from index 0, the settings entry, to build SetActivity and to
			// return its result.
			setIntent = i == 0 ? started : setIntent;
		}
		SetActivity set = Robolectric.buildActivity(SetActivity.class, setIntent).setup().get();
		set.findViewById(R.id.cancellation).performClick();
		// Clicking cancellation must end SetActivity with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Hands SetActivity's result back to MainActivity as a return from that screen; that
		// result is what makes the tab clear the login.
		shadowOf(main).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("用户已退出", ShadowToast.getTextOfLatestToast());
		// After logout the stored username is null, the id is 0, the nickname is empty and the
		// login button replaces the avatar.
		assertNull(SavaData.getUsername(main));
		assertEquals(0, SavaData.getId(main));
		assertEquals("", nickname.getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.person_login).getVisibility());
		assertEquals(View.GONE, avatar.getVisibility());
	}
}
