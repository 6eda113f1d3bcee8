/*
 * Tests ForgetActivity, opened the way the login screen's link opens it. It checks how the field
 * watcher colours the get-code and confirm buttons, then runs a full reset with the code the
 * backend reports. It also covers the refusals for an unregistered phone, an empty field,
 * mismatched passwords and a wrong code. Each outcome is read from a toast, and afterwards a login
 * through Agents confirms which password is in force.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.DES3Utils;

/** Forgot password, and MyTextWatcher on its fields. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
	private ForgetActivity forget;

	private void open() {
		Intent intent = LoginActivityTest.open(R.id.login_forget_psw);
		assertEquals(ForgetActivity.class.getName(), intent.getComponent().getClassName());
		forget = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((EditText) forget.findViewById(id)).setText(text);
	}

	private String click(int id) {
		// Clearing old toasts first means the wait below sees only the answer to this click;
		// otherwise an earlier toast would end the wait at once.
		ShadowToast.reset();
		forget.findViewById(id).performClick();
		TestEnv.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void fill(String code, String psw, String again) {
		type(R.id.forget_input_code, code);
		type(R.id.forget_psw, psw);
		type(R.id.forget_confirm_psw, again);
	}

	private int colour(int id) {
		// Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
		return ((ColorDrawable) forget.findViewById(id).getBackground()).getColor();
	}

	private static void login(String phone, String password) throws Exception {
		Agents.call("POST", "/memmber/userLogin.action", "telephone", DES3Utils.encode(phone), "password",
				DES3Utils.encode(password));
	}

	@Test
	public void resetsThePasswordWithTheCodeSent() throws Exception {
		String phone = "15850160011";
		Agents.registerAndLogin(RuntimeEnvironment.getApplication(), phone);
		open();
		int click = forget.getResources().getColor(R.color.click);
		int unclick = forget.getResources().getColor(R.color.unclick);
		type(R.id.forget_phone, phone);
		assertEquals(click, colour(R.id.forget_get_code));
		assertEquals(click, colour(R.id.forget_confirm));
		// Clearing the phone greys both buttons again, so the colour follows the field both ways.
		type(R.id.forget_phone, "");
		assertEquals(unclick, colour(R.id.forget_get_code));
		assertEquals(unclick, colour(R.id.forget_confirm));
		type(R.id.forget_phone, phone);

		assertEquals("验证码已发送", click(R.id.forget_get_code));
		Button code = (Button) forget.findViewById(R.id.forget_get_code);
		// Once a code is sent, the button stops taking clicks for the countdown.
		assertFalse(code.isClickable());
		fill(TestEnv.backend().codeFor(phone), "newpass1", "newpass1");
		// during the countdown only the confirm button follows the fields
		assertEquals(unclick, colour(R.id.forget_get_code));
		assertEquals(click, colour(R.id.forget_confirm));

		assertEquals("密码重置成功", click(R.id.forget_confirm));
		assertTrue(forget.isFinishing());
		// Agents.call asserts success, so this login fails the test unless the new password took
		// effect.
		login(phone, "newpass1");
	}

	@Test
	public void unknownPhoneMissingCodeEmptyFieldAndMismatchAreRefused() throws Exception {
		String phone = "15850160012";
		Agents.registerAndLogin(RuntimeEnvironment.getApplication(), phone);
		open();
		type(R.id.forget_phone, "15850169998");
		assertEquals("该手机号未注册", click(R.id.forget_get_code));
		// The refusal comes before any code is issued for the unknown number.
		assertNull(TestEnv.backend().codeFor("15850169998"));

		type(R.id.forget_phone, phone);
		fill("", "newpass2", "newpass2");
		assertEquals("输入信息不能为空", click(R.id.forget_confirm));
		fill("123456", "newpass2", "newpass3");
		assertEquals("两次密码不一致", click(R.id.forget_confirm));
		// no code was asked for this phone
		fill("123456", "newpass2", "newpass2");
		assertEquals("验证码错误", click(R.id.forget_confirm));
		assertFalse(forget.isFinishing());
		// The original password still works, so none of the refused attempts changed it.
		login(phone, "123456");
	}
}
