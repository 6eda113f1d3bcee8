/*
 * Tests ModifyPasswordActivity for a newly registered agent, whose password is the one
 * Agents.registerAndLogin sets. A valid change finishes the screen and the new password works. An
 * empty old password, mismatched new ones and a wrong old one are refused, and the original
 * password still works.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.DES3Utils;

/** Change password. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
	private ModifyPasswordActivity modify;

	@Before
	public void setUp() {
		TestEnv.backend();
	}

	/**
	 * Each test uses its own phone, so one test's password change cannot affect the other.
	 */
	private void open(String phone) throws Exception {
		Agents.registerAndLogin(RuntimeEnvironment.getApplication(), phone);
		modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
	}

	private void enter(String old, String psw, String again) {
		((EditText) modify.findViewById(R.id.old_password)).setText(old);
		((EditText) modify.findViewById(R.id.new_password)).setText(psw);
		((EditText) modify.findViewById(R.id.confirm_new_password)).setText(again);
		// Clearing toasts before the click lets later checks and waits see only this attempt's
		// answer.
		ShadowToast.reset();
		modify.findViewById(R.id.modify_confirm).performClick();
	}

	private static void login(String phone, String password) throws Exception {
		Agents.call("POST", "/memmber/userLogin.action", "telephone", DES3Utils.encode(phone), "password",
				DES3Utils.encode(password));
	}

	@Test
	public void changesThePassword() throws Exception {
		open("15850160031");
		enter("123456", "changed1", "changed1");
		TestEnv.waitFor("the change", () -> modify.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		login("15850160031", "changed1");
	}

	@Test
	public void wrongOldPasswordEmptyFieldAndMismatchAreRefused() throws Exception {
		open("15850160032");
		enter("", "changed2", "changed2");
		assertEquals("不能为空", String.valueOf(((EditText) modify.findViewById(R.id.old_password)).getError()));
		enter("123456", "changed2", "changed3");
		// The mismatch toast is checked without waiting, so it must appear during the click
		// itself.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		enter("654321", "changed2", "changed2");
		// This refusal arrives later, so the test waits for it.
		TestEnv.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		login("15850160032", "123456");
	}
}
