/*
 * Checks that the person info screen shows what the server stores for a newly registered agent,
 * and that opening it logged out shows a login toast and leaves the fields empty. The first test
 * writes the profile through the modify endpoint before building the activity, so the screen's own
 * load reads those values back.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;

/** Person info. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

	/**
	 * Reads a TextView's text as a String, so it can be compared with equals.
	 */
	private static String text(PersonInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsWhatTheServerKeeps() throws Exception {
		String phone = "15850160021";
		int id = Agents.registerAndLogin(RuntimeEnvironment.getApplication(), phone);
		// Writes the profile on the server as key/value pairs before the screen opens.
		Agents.call("POST", "/memmber/preUserModif.action", "id", id + "", "nickName", "小周", "realName", "周杰",
				"email", "zhou@example.com", "address", "成都市青羊区", "sex", "男", "companyName", "蓉城地产");
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The phone field fills only once the asynchronous load finishes, so the wait ends when it
		// is no longer empty.
		TestEnv.waitFor("the info", () -> !text(info, R.id.info_number).isEmpty());
		assertEquals(phone, text(info, R.id.info_number));
		assertEquals("小周", text(info, R.id.info_nickname));
		assertEquals("周杰", text(info, R.id.info_name));
		assertEquals("男", text(info, R.id.info_gender));
		assertEquals("zhou@example.com", text(info, R.id.info_email));
		assertEquals("成都市青羊区", text(info, R.id.info_address));
		assertEquals("蓉城地产", text(info, R.id.info_commany));
	}

	@Test
	public void loggedOutAsksForLogin() {
		// Prepares the backend without logging in, so the screen has no agent to load.
		TestEnv.backend();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(text(info, R.id.info_number).isEmpty());
	}
}
