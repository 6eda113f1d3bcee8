/*
 * Drives AuthenticationActivity under Robolectric against the backend from TestEnv.backend(). One
 * test enters from MainActivity's person tab, fills the form, picks a camera front photo and a
 * gallery back photo, then checks the server record and that the centre's entry turns to the
 * pending text. The other tests build the activity directly: confirmAgainst points
 * ServerUrl.AUTHEN at a canned reply for a non-JSON answer and for a failure message, and the last
 * test checks the ID field's local validation.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.customview.LoadingDialog;
import melmetix.system.homepage.MainActivity;

/** Real-name authentication from the person centre. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
	/**
	 * Set by each test or by confirmAgainst, so assertions made after the helper returns see the
	 * same activity.
	 */
	private AuthenticationActivity auth;

	@Before
	public void setUp() {
		TestEnv.backend();
	}

	private void fill(int id, String text) {
		((EditText) auth.findViewById(id)).setText(text);
	}

	@Test
	public void uploadsBothPhotosThenCentreShowsPending() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String phone = "17722000022";
		Agents.registerAndLogin(app, phone);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((RadioButton) main.findViewById(R.id.rb_person)).performClick();
		ShadowLooper.idleMainLooper();
		View centre = PersonFragment.getInstance().getView();
		centre.findViewById(R.id.perosn_authentication).performClick();
		// The centre starts the screen with this Intent, and the same Intent is used to build the
		// activity and later to deliver its result.
		Intent request = shadowOf(main).getNextStartedActivity();
		auth = Robolectric.buildActivity(AuthenticationActivity.class, request).setup().get();

		fill(R.id.authen_realname, "赵六");
		fill(R.id.authen_idcard, "51010119900101123x");
		fill(R.id.authen_bankcard_name, "招商银行");
		fill(R.id.authen_bankcard, "6225880000001234");
		fill(R.id.authen_bankcard_real_name, "赵六");
		Bitmap front = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		front.eraseColor(Color.GREEN);
		// Source 1 is the camera, whose result carries a Bitmap under "data"; source 0 below is
		// the gallery, which returns a content URI.
		ModifyInfoActivityTest.pick(auth, R.id.ll_positive, 1, new Intent().putExtra("data", front));
		ModifyInfoActivityTest.pick(auth, R.id.ll_negative, 0,
				new Intent().setData(ModifyInfoActivityTest.galleryImage(Color.YELLOW)));
		auth.findViewById(R.id.authen_confirm).performClick();
		final LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The answer arrives later, so the test polls until the activity finishes instead of
		// asserting right after the click.
		TestEnv.waitFor("the upload", () -> auth.isFinishing());
		assertEquals("感谢您的提交，认证信息审核中...", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
		JSONObject kept = Agents.info(phone);
		assertEquals(1, kept.getInt("status"));
		assertEquals("赵六", kept.getString("realName"));

		// Hands the activity's result back to MainActivity as onActivityResult would, so the
		// centre can refresh its status text.
		shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		final TextView state = (TextView) centre.findViewById(R.id.perosn_authentication);
		TestEnv.waitFor("认证中 in the centre", () -> "认证中".equals(state.getText().toString()));
		state.performClick();
		assertEquals("实名信息审核中，请耐心等待...", ShadowToast.getTextOfLatestToast());
		// Tears down MainActivity so its fragment does not outlive the test.
		controller.pause().stop().destroy();
	}

	/** Fills the fields, picks the front photo if given and confirms against a server answering reply. */
	private void confirmAgainst(String reply, Intent front) {
		// ServerUrl.AUTHEN is a static field that every test shares, so the real value is kept
		// here and restored in finally, even when an assertion or a wait throws.
		String real = ServerUrl.AUTHEN;
		ServerUrl.AUTHEN = TestEnv.serving(reply);
		try {
			auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
			fill(R.id.authen_realname, "赵六");
			fill(R.id.authen_idcard, "51010119900101123x");
			fill(R.id.authen_bankcard_name, "招商银行");
			fill(R.id.authen_bankcard, "6225880000001234");
			fill(R.id.authen_bankcard_real_name, "赵六");
			if (front != null) {
				ModifyInfoActivityTest.pick(auth, R.id.ll_positive, 0, front);
			}
			auth.findViewById(R.id.authen_confirm).performClick();
			LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
			// Only the dialog closing is awaited; callers then check whether the activity finished
			// and which toast appeared.
			TestEnv.waitFor("the dialog to close", () -> !loading.isShowing());
		} finally {
			ServerUrl.AUTHEN = real;
		}
	}

	@Test
	public void replyThatIsNotJsonClosesTheDialog() {
		confirmAgainst("<html>busy</html>", null);
		assertFalse(auth.isFinishing());
	}

	@Test
	public void onlyTheFrontPhotoIsStillUploaded() {
		confirmAgainst("{\"success\":false,\"message\":\"no back\"}",
				new Intent().setData(ModifyInfoActivityTest.galleryImage(Color.BLUE)));
		// The gallery image is a PNG, yet the received body must contain the JFIF marker, so the
		// front photo goes out as JPEG even when the server then refuses.
		assertTrue(TestEnv.received.contains("JFIF"));
		assertEquals("no back", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrBadIdNumberIsRefused() {
		auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		EditText id = (EditText) auth.findViewById(R.id.authen_idcard);
		auth.findViewById(R.id.authen_confirm).performClick();
		assertEquals("不能为空", String.valueOf(id.getError()));
		// The number accepted above has 18 characters; these have 10, 17 and 19, and each must set
		// the same error.
		for (String bad : new String[] { "5101011990", "51010119900101123", "5101011990010112345" }) {
			id.setText(bad);
			auth.findViewById(R.id.authen_confirm).performClick();
			assertEquals(bad, "请输入正确的身份证号码", String.valueOf(id.getError()));
		}
		// No loading dialog was ever shown, so every refusal happened locally, before anything was
		// submitted.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertFalse(auth.isFinishing());
	}
}
