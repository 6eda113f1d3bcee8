/*
 * Checks the settings screen: the version label, the update dialog and its download intent,
 * clearing the cache directory, the entries that open other screens, the dial intent and the back
 * button. setUp builds a fresh SetActivity before each test. threePartVersionIsNewer points the
 * static ServerUrl.APP_VERSION at a served reply and restores it in finally, so other tests still
 * use the usual endpoint.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.altavik.system.common.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.customview.UpdateDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private SetActivity set;

	@Before
	public void setUp() {
		TestEnv.backend();
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	/**
	 * Clicks an entry and returns the class name of the screen it started, consuming that intent.
	 */
	private String opens(int id) {
		set.findViewById(id).performClick();
		return shadowOf(set).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void versionUpdateCacheAndEntries() throws Exception {
		assertEquals("检查更新(1.0)", ((TextView) set.findViewById(R.id.check_update)).getText().toString());
		set.findViewById(R.id.check_update).performClick();
		// The version check is asynchronous; the dialog shows only once the reply names a newer
		// version.
		TestEnv.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		update.findViewById(R.id.dialog_yes).performClick();
		// The yes button must start a VIEW intent on the download URL from the version reply.
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(TestEnv.backend().baseUrl() + "/download/melmetix-1.1.apk", download.getDataString());
		update.findViewById(R.id.dialog_no).performClick();
		// The no button must dismiss the dialog.
		assertFalse(update.isShowing());

		// Writes a 1536-byte file under the cache directory so there is something to count; 1536 /
		// 1024 = 1.5, which gives the 1.5KB in the toast.
		File cached = new File(set.getCacheDir(), "images/one.bin");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1536]);
		}
		set.findViewById(R.id.clear_cache).performClick();
		assertEquals("共清除了1.5KB缓存数据", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		assertEquals(HelpUseActivity.class.getName(), opens(R.id.help_use));
		assertEquals(AboutUsActivity.class.getName(), opens(R.id.about_us));
		assertEquals(FeedBckAvtivity.class.getName(), opens(R.id.feedback));
		assertEquals(ModifyPasswordActivity.class.getName(), opens(R.id.modify_password));
		set.findViewById(R.id.server_phone).performClick();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		set.findViewById(R.id.ib_back).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void threePartVersionIsNewer() {
		String url = ServerUrl.APP_VERSION;
		// The served version 1.0.1 has three parts and must still count as newer than 1.0, so the
		// dialog must appear.
		ServerUrl.APP_VERSION = TestEnv.serving("{\"success\":true,\"data\":{\"version\":\"1.0.1\",\"url\":\"u\"}}");
		try {
			set.findViewById(R.id.check_update).performClick();
			TestEnv.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		} finally {
			// APP_VERSION is static, so it is restored even if the wait fails.
			ServerUrl.APP_VERSION = url;
		}
	}

	@Test
	public void nothingToClear() {
		// No file has been written into the cache, so clearing reports that there is no cache
		// data.
		set.findViewById(R.id.clear_cache).performClick();
		assertEquals("暂时没有缓存数据", ShadowToast.getTextOfLatestToast());
	}
}
