/*
 * Exercises ReportActivity: the house list, the sliding process panel, picking a contact, the
 * input checks made before sending, and a duplicate report being refused. A ContentProvider
 * registered under the contacts authority answers the activity's contact queries. Results that the
 * activity expects from RecommendActivity and the contact picker are fed in through receiveResult.
 * Submissions are judged by the toast or field error they produce, and in one case by reading the
 * stored customer back from the backend.
 */
package melmetix.system.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.ui.ListScreens;
import melmetix.system.ui.PullToRefreshListView;

/** Reporting a customer, and the rules of a report. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	/** The phone's contacts: contact 7 has one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A lookup by contact URI returns one row whose _ID is the URI's last segment and
			// which always has a phone number; any other URI is answered as a phone query.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				contact.addRow(new Object[] { uri.getLastPathSegment(), 1 });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME });
			// Matches the selection text exactly: "contact_id=7" returns the one number, while a
			// selection such as "contact_id=?" with 7 in args gets an empty cursor.
			if ((Phone.CONTACT_ID + "=7").equals(selection)) {
				phones.addRow(new Object[] { 7, "13912340901", "王小明" });
			}
			return phones;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		TestEnv.backend();
	}

	/** Opened as the home page's report button opens it (house given), or with no house. */
	private static ReportActivity open(String houseName, String houseId) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("recommend_name", houseName);
		intent.putExtra("report_id", houseId);
		return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	private static void submit(ReportActivity report, String name, String phone) {
		((EditText) report.findViewById(R.id.report_name)).setText(name);
		((EditText) report.findViewById(R.id.report_number)).setText(phone);
		report.findViewById(R.id.report_confirm).performClick();
	}

	private static String toastAfterSubmit(ReportActivity report, String name, String phone) {
		// Clears earlier toasts so the wait below can only be satisfied by a toast from this
		// submit.
		ShadowToast.reset();
		submit(report, name, phone);
		TestEnv.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String error(ReportActivity report, int id) {
		// String.valueOf turns a missing error into the text "null" instead of throwing, so the
		// assertion reports the mismatch.
		return String.valueOf(((EditText) report.findViewById(id)).getError());
	}

	/** The houses the report shows, from the rows on screen. */
	private static String houses(ReportActivity report) {
		ListView houses = (ListView) report.findViewById(R.id.lv_report);
		// Lets the adapter change lay out, then waits until every adapter row is a child, so
		// texts() reads every house and "[]" means none.
		shadowOf(Looper.getMainLooper()).idle();
		ListScreens.waitFrames("the house rows", () -> houses.getChildCount() == houses.getCount());
		return ListScreens.texts(houses).toString();
	}

	/** A finger on the handle: a tap, or a quick flick downwards. */
	private static void touch(View handle, boolean fling) {
		// All events share the down time t. A tap is DOWN then UP at y 0; a fling moves to y 80
		// after 10 ms and lifts at y 160 after 20 ms.
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		if (fling) {
			handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 80, 0));
		}
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, fling ? 160 : 0, 0));
	}

	@Test
	public void reportsACustomerFromAContactForAChosenHouse() throws Exception {
		// Registering under ContactsContract.AUTHORITY routes the activity's contact queries to
		// the Contacts provider above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ReportActivity report = open("锦城雅苑", "1");
		TestEnv.loginDemo(report);
		assertEquals("[锦城雅苑]", houses(report));

		// the process panel: hidden by a tap on its handle, shown again by a flick on the other one
		View panel = report.findViewById(R.id.process_ll);
		View show = report.findViewById(R.id.fram_show);
		// The tap on fram_hide hides process_ll and shows fram_show; the downward flick on
		// fram_show reverses both.
		touch(report.findViewById(R.id.fram_hide), false);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, show.getVisibility());
		touch(show, true);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, show.getVisibility());

		// the given house is removed, another one chosen through RecommendActivity
		((ListView) report.findViewById(R.id.lv_report)).getChildAt(0)
				.findViewById(R.id.list_report_house_delete).performClick();
		assertEquals("[]", houses(report));
		report.findViewById(R.id.chose_my_intention).performClick();
		IntentForResult choose = shadowOf(report).getNextStartedActivityForResult();
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, choose.intent).setup().get();
		ListView list = ((PullToRefreshListView) recommend.findViewById(R.id.list_recomend)).getRefreshableView();
		// Row index 1 is used, so more than two children must be laid out.
		ListScreens.waitFrames("the houses to choose from", () -> list.getChildCount() > 2);
		String chosen = ((TextView) list.getChildAt(1).findViewById(R.id.list_home_page_name)).getText().toString();
		list.getChildAt(1).findViewById(R.id.iv_report).performClick();
		// Runs the click's queued work so the result code and intent are set before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(report).receiveResult(choose.intent, shadowOf(recommend).getResultCode(),
				shadowOf(recommend).getResultIntent());
		assertEquals("[" + chosen + "]", houses(report));

		// the customer is taken from a contact
		report.findViewById(R.id.report_call).performClick();
		Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned URI ends in 7, so the provider reports contact 7, and the phone query for
		// contact_id=7 gives 王小明 and 13912340901.
		shadowOf(report).receiveResult(pick, ReportActivity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		EditText name = (EditText) report.findViewById(R.id.report_name);
		EditText phone = (EditText) report.findViewById(R.id.report_number);
		assertEquals("王小明 13912340901", name.getText() + " " + phone.getText());

		assertEquals("报备成功", toastAfterSubmit(report, name.getText().toString(), phone.getText().toString()));
		// Reads the agent's list for every house and status and finds the new customer by phone,
		// to check what the backend stored.
		JSONArray customers = ListScreens.backend("GET", "/view/prehouse/myCustomerList.action",
				"agentId=1&houseId=0&statusId=0").getJSONArray("customerList");
		String stored = null;
		for (int i = 0; i < customers.length(); i++) {
			JSONObject c = customers.getJSONObject(i);
			if (c.getString("customerTelephone").equals("13912340901")) {
				JSONObject base = c.getJSONObject("houseAgentId").getJSONObject("houseBaseId");
				stored = c.getString("customerName") + " " + base.getString("subject") + " "
						+ base.getJSONObject("areaId").getString("value") + "/" + base.getJSONObject("areaId").getInt("id");
			}
		}
		// Expects the chosen house's subject, plus the value/id pair stored under areaId for a new
		// report.
		assertEquals("王小明 " + chosen + " 审核中/181", stored);
	}

	@Test
	public void submitChecksLoginPhoneHouseAndNameBeforeSending() {
		// The checks run in this order: login, phone empty, phone format, house chosen, then name.
		// Each submit fixes only the one thing the previous check rejected.
		ReportActivity report = open(null, null);
		submit(report, "张三", "13912340902");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		TestEnv.loginDemo(report);
		submit(report, "张三", "");
		assertEquals("不能为空", error(report, R.id.report_number));
		// Ten digits, one short of a mobile number, fails the format check.
		submit(report, "张三", "1391234090");
		assertEquals("请输入正确的手机号", error(report, R.id.report_number));
		submit(report, "张三", "13912340902");
		assertEquals("请选择房源", ShadowToast.getTextOfLatestToast());

		// A second activity with a house already given, so that only the empty name is left to
		// reject.
		ReportActivity withHouse = open("金牛新城", "3");
		submit(withHouse, "", "13912340902");
		assertEquals("不能为空", error(withHouse, R.id.report_name));
		// No dialog appeared during any of these submits, which the test takes to mean no request
		// went out.
		assertNull("nothing was sent", ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCustomerAlreadyReportedForTheHouseIsRefused() {
		ReportActivity report = open("金牛新城", "3");
		TestEnv.loginDemo(report);
		assertEquals("报备成功", toastAfterSubmit(report, "李四", "13912340903"));
		// The same name, phone and house submitted again is refused by the backend and gets its
		// message as a toast.
		assertEquals("该客户已报备过此楼盘", toastAfterSubmit(report, "李四", "13912340903"));
	}
}
