/*
 * Drives registration, opened from the login screen. A code is requested for a phone and typed
 * back with matching passwords; success stores the username and closes the screen. Refusals are
 * checked for a malformed phone (a field error and no code sent), a phone already registered, a
 * wrong code, empty fields and mismatched passwords. click clears the last toast and waits for a
 * new one, so each step sees only its own answer, while the backend's codeFor exposes the code
 * sent to a phone.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.SavaData;

/** Register, code first. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	/**
	 * Built by open and used by every helper.
	 */
	private RegistActivity regist;

	private void open() {
		// Taps the login screen's register entry and builds the register screen from the intent it
		// started.
		Intent intent = LoginActivityTest.open(R.id.login_regist);
		assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());
		regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((EditText) regist.findViewById(id)).setText(text);
	}

	private String click(int id) {
		// Clearing first makes the wait below end only on this click's toast.
		ShadowToast.reset();
		regist.findViewById(id).performClick();
		TestEnv.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void fill(String code, String psw, String again) {
		type(R.id.regist_input_code, code);
		type(R.id.regist_psw, psw);
		type(R.id.regist_confirm_psw, again);
	}

	@Test
	public void registersWithTheCodeSent() throws Exception {
		open();
		String phone = "15850160001";
		type(R.id.regist_phone, phone);
		assertEquals("验证码已发送", click(R.id.regist_get_code));
		Button code = (Button) regist.findViewById(R.id.regist_get_code);
		assertFalse(code.isClickable());
		assertTrue(code.getText().toString(), code.getText().toString().endsWith("秒后重新获取验证码"));
		// The backend reports the code it sent to this phone, so the test can type the real code.
		fill(TestEnv.backend().codeFor(phone), "abc123", "abc123");
		assertEquals("注册成功", click(R.id.regist_confirm));
		assertTrue(regist.isFinishing());
		assertEquals(phone, SavaData.getUsername(regist));
		// Logs in on the server with the new phone and password, both encoded with DES3Utils, as a
		// check that the account was stored.
		Agents.call("POST", "/memmber/userLogin.action", "telephone", DES3Utils.encode(phone), "password",
				DES3Utils.encode("abc123"));
	}

	@Test
	public void badPhoneTakenPhoneAndWrongCodeAreRefused() throws Exception {
		open();
		type(R.id.regist_phone, "1234567");
		// The seven-digit number fails the phone check on the field itself, so the test reads the
		// error instead of waiting for a toast.
		regist.findViewById(R.id.regist_get_code).performClick();
		assertEquals("请输入正确的手机号", String.valueOf(((EditText) regist.findViewById(R.id.regist_phone)).getError()));
		assertNull(TestEnv.backend().codeFor("1234567"));

		type(R.id.regist_phone, TestEnv.DEMO_PHONE);
		assertEquals("该手机号已注册", click(R.id.regist_get_code));
		// For a taken phone the button stays clickable, unlike the countdown state after a code is
		// sent.
		assertTrue(regist.findViewById(R.id.regist_get_code).isClickable());
		assertNull(TestEnv.backend().codeFor(TestEnv.DEMO_PHONE));

		String phone = "15850160002";
		type(R.id.regist_phone, phone);
		assertEquals("验证码已发送", click(R.id.regist_get_code));
		String sent = TestEnv.backend().codeFor(phone);
		assertNotNull(sent);
		// Chooses a code that surely differs from the one sent: 000000, or 111111 if 000000 was
		// the code sent.
		fill("000000".equals(sent) ? "111111" : "000000", "abc123", "abc123");
		assertEquals("验证码错误", click(R.id.regist_confirm));
		assertFalse(regist.isFinishing());
		assertNull(SavaData.getUsername(regist));
	}

	@Test
	public void emptyFieldsAndMismatchedPasswordsStayOnScreen() {
		open();
		type(R.id.regist_phone, "15850160003");
		// An empty code alone is enough to trigger the empty-field refusal.
		fill("", "abc123", "abc123");
		assertEquals("注册信息不能有空", click(R.id.regist_confirm));
		// The passwords differ only in their last character.
		fill("123456", "abc123", "abc124");
		assertEquals("密码不一致", click(R.id.regist_confirm));
		assertFalse(regist.isFinishing());
	}
}
