/*
 * Tests ModifyInfoActivity with a freshly registered agent. Details seeded through Agents.call
 * must appear in the form, and a gallery pick and a camera shot must each upload a new avatar that
 * the backend keeps as a JPEG. The edited nickname, email and gender must be saved both in
 * SavaData and on the server. galleryImage and pick are shared with AuthenticationActivityTest,
 * where the same choose-source dialog appears.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.SavaData;

/** Edit info and avatar. */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoActivityTest {
	/**
	 * The application context, the same one registerAndLogin is given to store the agent's values
	 * in SavaData.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private ModifyInfoActivity modify;

	@Before
	public void setUp() {
		TestEnv.backend();
	}

	/** A picture as a gallery's content provider hands it over. */
	static Uri galleryImage(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The path ends in the colour's low 24 bits, so different colours get different URIs:
		// Color.RED, 0xFFFF0000, becomes 0xFF0000, which is 16711680.
		Uri uri = Uri.parse("content://media/external/images/media/" + (colour & 0xFFFFFF));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	/** Taps the row, picks the source (0 gallery, 1 camera) and returns its result. */
	static void pick(Activity activity, int row, int source, Intent result) {
		// The row opens a dialog whose items pick the source. The activity then asks for a result,
		// and that request is taken and answered with RESULT_OK so onActivityResult runs.
		activity.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(source == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}

	private String text(int id) {
		return ((TextView) modify.findViewById(id)).getText().toString();
	}

	/** Waits for a new stored avatar, kept by the stand-in as a JPEG. */
	private String uploadedAvatar(String phone, String before) throws Exception {
		// Comparing with before makes the second upload wait for a new URL instead of accepting
		// the first one, which is still stored.
		TestEnv.waitFor("the avatar upload", () -> SavaData.getAvatar(app) != null && !SavaData.getAvatar(app).equals(before));
		String url = SavaData.getAvatar(app);
		assertEquals(url, Agents.info(phone).getString("faceUrl"));
		byte[] kept = Agents.fetch(url);
		// Bytes are signed in Java, so & 0xFF turns -1 into 255 before the comparison with the
		// JPEG start marker 0xFF 0xD8.
		assertTrue("a JPEG", kept.length > 100 && (kept[0] & 0xFF) == 0xFF && (kept[1] & 0xFF) == 0xD8);
		return url;
	}

	@Test
	public void loadsEditsSavesAndUploadsAvatars() throws Exception {
		String phone = "17722000021";
		int id = Agents.registerAndLogin(app, phone);
		// Seeds the record first, so the form has known values to show when the activity loads
		// them.
		Agents.call("POST", "/memmber/preUserModif.action", "id", id + "", "nickName", "阿明", "realName", "陈明",
				"email", "ming@example.com", "address", "成都市青羊区", "sex", "男", "companyName", "明日地产");
		modify = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		// The fields fill only after the info request is answered, hence the wait.
		TestEnv.waitFor("the agent's info", () -> "阿明".equals(text(R.id.modify_nickname)));
		assertEquals("陈明", text(R.id.modify_name));
		assertEquals("男", text(R.id.modify_gender));

		pick(modify, R.id.ll_modify_avatar, 0, new Intent().setData(galleryImage(Color.RED)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) modify.findViewById(R.id.modify_avatar)).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(10, 10));
		String gallery = uploadedAvatar(phone, null);
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// A camera result carries its Bitmap under "data" rather than a URI.
		pick(modify, R.id.ll_modify_avatar, 1, new Intent().putExtra("data", photo));
		assertNotEquals(gallery, uploadedAvatar(phone, gallery));

		modify.findViewById(R.id.ll_modify_nickname).performClick();
		((EditText) modify.findViewById(R.id.modify_nickname)).setText("明哥");
		modify.findViewById(R.id.ll_modify_email).performClick();
		((EditText) modify.findViewById(R.id.modify_email)).setText("ming.chen@example.com");
		modify.findViewById(R.id.ll_modify_gender).performClick();
		// Item 1 of the gender dialog is expected to set 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(R.id.modify_gender));
		modify.findViewById(R.id.modify_save).performClick();
		TestEnv.waitFor("the save", () -> modify.isFinishing());
		assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		assertEquals("明哥", SavaData.getNick(app));
		JSONObject kept = Agents.info(phone);
		assertEquals("明哥", kept.getString("nickName"));
		assertEquals("ming.chen@example.com", kept.getString("email"));
		assertEquals("女", kept.getString("sex"));
		// The address was not edited, so it must come through the save unchanged.
		assertEquals("成都市青羊区", kept.getString("address"));
	}

	@Test
	public void badEmailIsNotSaved() {
		modify = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		EditText email = (EditText) modify.findViewById(R.id.modify_email);
		for (String bad : new String[] { "", "ming@", "a b@example.com" }) {
			email.setText(bad);
			// Clearing the error before each click stops an error left from the previous value
			// from passing the check.
			email.setError(null);
			modify.findViewById(R.id.modify_save).performClick();
			assertEquals(bad, "邮箱格式不正确", String.valueOf(email.getError()));
		}
		assertFalse(modify.isFinishing());
		// No result intent means the save never reported success.
		assertNull(shadowOf(modify).getResultIntent());
	}
}
