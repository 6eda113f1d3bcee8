/*
 * Tests LoginActivity against the backend from TestEnv.backend(). A good login stores the agent in
 * SavaData and finishes with RESULT_OK. A wrong password and an unknown phone both show the same
 * toast and store nothing. open lets other tests reach the register and forgot-password screens
 * through the links.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.SavaData;

/** Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void setUp() {
		TestEnv.backend();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(String phone, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw)).setText(password);
		login.findViewById(R.id.login_login).performClick();
	}

	@Test
	public void loginStoresTheAgentAndReturnsOk() {
		logIn(TestEnv.DEMO_PHONE, TestEnv.DEMO_PASSWORD);
		TestEnv.waitFor("the login to finish", () -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The extra defaults to 0 here, so a missing extra fails the same way as a wrong one.
		assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("loginsuccess", 0));
		assertEquals(TestEnv.DEMO_PHONE, SavaData.getUsername(login));
		assertEquals(TestEnv.DEMO_ID, SavaData.getId(login));
		// The message is the stored avatar itself, so a failure shows what was kept.
		assertTrue(SavaData.getAvatar(login), SavaData.getAvatar(login).startsWith(TestEnv.backend().baseUrl() + "/"));
	}

	@Test
	public void wrongPasswordOrUnknownPhoneShowsWhy() {
		logIn(TestEnv.DEMO_PHONE, "wrong-password");
		TestEnv.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Reset so that the first toast cannot satisfy the second wait.
		ShadowToast.reset();
		logIn("15850169999", TestEnv.DEMO_PASSWORD);
		TestEnv.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed login must leave no id and no avatar behind.
		assertEquals(0, SavaData.getId(login));
		assertNull(SavaData.getAvatar(login));
	}

	/** The register and forgot-password links, as the app opens those screens. */
	static Intent open(int link) {
		TestEnv.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		// Returns null if the link started nothing; callers check the component class.
		return shadowOf(login).getNextStartedActivity();
	}
}
