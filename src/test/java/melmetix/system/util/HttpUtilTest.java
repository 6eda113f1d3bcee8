/*
 * Checks two parts of HttpUtil. A CONN_FAILED message carrying no object still dismisses the
 * ProgressDialog given to the constructor and shows no toast. postJsonContent1 sends a JSON body
 * with Chinese text that the receiving server reads back unchanged.
 */
package melmetix.system.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.TestEnv;

/** The requests every job goes through. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void aTimeoutReportedWithoutAContextClosesTheDialogAndShowsNoToast() {
		ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		HttpUtil util = new HttpUtil(dialog);
		// what getJsonContent sends on a connect timeout for a fragment already detached
		Message.obtain(util.handler, HttpUtil.CONN_FAILED, null).sendToTarget();
		// Running the main looper delivers the message to the handler before the asserts.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aJsonBodyGoesAsTheUtf8ItsHeaderNames() throws Exception {
		String url = TestEnv.serving("{}");
		HttpUtil.postJsonContent1(url, new JSONObject().put("customerName", "张伟"), null);
		assertEquals("{\"customerName\":\"张伟\"}", TestEnv.received);
	}
}
