/*
 * Checks the demo agent's browsing records against the server. A record added for this test must
 * lead the list. A tap on a row starts the house detail, and the row's report button starts
 * ReportActivity with that house. A long press, then the dialog's 确定 button, removes the record
 * both on screen and on the server. history reads one field of every record from the history
 * endpoint, so the expected rows always come from the backend.
 */
package melmetix.system.person;

import static melmetix.system.ui.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;
import melmetix.system.ui.PullToRefreshListView;

/** The demo agent's browsing records. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	/**
	 * One field of each of the demo agent's history records, in the server's order.
	 */
	private static List<String> history(String field) {
		return column("/view/prehouse/getHistory.action", "angentId=1", field);
	}

	@Test
	public void listOpenReportAndDeleteByLongPress() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		// a visit of this test's own, so it is the newest record
		int house = 1;
		// Chooses the lowest house id not already in the history, for example 3 when houses 1 and
		// 2 are there, so the added visit is a new record.
		while (history("houseAgentId").contains("" + house)) {
			house++;
		}
		backend("POST", "/view/prehouse/addHistory.action", "houseId=" + house + "&angentId=1");
		// Read after the add, so visited already holds the new record first.
		List<String> visited = history("houseName");
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.list_record)).getRefreshableView();
		TestEnv.waitFor("records", () -> names(rows).equals(visited));

		// a tap opens the house; the row's report button opens ReportActivity with it
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(history("houseAgentId").get(1), detail.getStringExtra("house_id"));
		// Row 0 is the record added above, so the report must name that house and id.
		rows.getChildAt(0).findViewById(R.id.iv_report).performClick();
		// Peek waits for the report intent without consuming it; the next line takes it.
		TestEnv.waitFor("report", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(visited.get(0), report.getStringExtra("recommend_name"));
		assertEquals("" + house, report.getStringExtra("report_id"));

		// a long press on the newest record, then 确定, deletes it here and on the server
		View first = rows.getChildAt(0);
		// Presses a quarter of the way across and halfway down the first row, inside that row, so
		// its long-press handler fires.
		longPress(rows, first.getWidth() / 4f, first.getTop() + first.getHeight() / 2f);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// No started activity means the long press was not also taken as a tap.
		assertEquals("a long press opens nothing", null, shadowOf(activity).getNextStartedActivity());
		// The confirming button is the dialog's negative button, labelled 确定.
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestEnv.waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list drops the first record in place and keeps the rest in their order.
		assertEquals(visited.subList(1, visited.size()), names(rows));
		assertFalse(history("houseAgentId").contains("" + house));
	}
}
