/*
 * Builds a bare PullToRefreshListView over 40 text rows in a blank activity. It drives the view
 * with ListScreens.drag and counts the pull-down and pull-up callbacks it fires. The first test
 * covers the header: a short pull springs back and a long one refreshes once. It also checks that
 * nothing refreshes below the top or while pull refresh is disabled. The second test covers
 * loading from the last row, which depends on scroll load being on, on no load already running,
 * and on setHasMoreData.
 */
package melmetix.system.ui;

import static melmetix.system.ui.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmetix.system.R;
import melmetix.system.ui.ILoadingLayout.State;

/** The list's own rules, on a list of 40 rows that counts the refreshes it asks for. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView pull;
	private ListView list;
	/**
	 * Callback counts; they start at zero for every test, since JUnit makes a new instance per
	 * test method.
	 */
	private int downs, ups;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pull = new PullToRefreshListView(activity);
		list = pull.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_simple_item_2, rows));
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downs++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ups++;
			}
		});
		activity.setContentView(pull);
		// Idling lets layout run, so rows exist before the first drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drags up from y 400 to 50 at most 20 times until the last row is visible. It then asserts it
	 * got there, so a list that never reaches the end fails here rather than in a later count.
	 */
	private void scrollToEnd() {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, 400, 50);
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
	}

	@Test
	public void pullDownRefreshesPastTheHeaderOnlyAtTheTopAndWhenEnabled() {
		// A 60-pixel pull, which the assert message expects to fall short of the header.
		drag(pull, 50, 110);
		assertEquals("a pull shorter than the header springs back", 0, downs);
		assertEquals(State.RESET, header(pull).getState());
		assertEquals(0, pull.getScrollY());

		// A 350-pixel pull, long enough to pass the header and start a refresh.
		drag(pull, 50, 400);
		assertEquals(1, downs);
		assertEquals(State.REFRESHING, header(pull).getState());
		assertTrue(texts(pull.getChildAt(0)).contains("正在刷新..."));
		drag(pull, 50, 400);
		assertEquals("no second refresh while one runs", 1, downs);
		pull.setLastUpdatedLabel("12-17 11:00");
		assertTrue(texts(pull.getChildAt(0)).contains("最后更新：12-17 11:00"));
		pull.onPullDownRefreshComplete();
		assertEquals(State.RESET, header(pull).getState());
		assertEquals(0, pull.getScrollY());

		// Scrolling up first moves the list away from its top, so the next pull down only scrolls
		// it back.
		drag(pull, 400, 50);
		drag(pull, 50, 400);
		assertEquals("the list scrolls back instead of refreshing below its top", 1, downs);
		pull.setPullRefreshEnabled(false);
		drag(pull, 50, 400);
		assertEquals(1, downs);
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void lastRowLoadsOnlyWithScrollLoadOnAndMoreData() {
		scrollToEnd();
		// Scroll load is off by default, so a drag at the end must fire nothing.
		drag(pull, 400, 50);
		assertEquals("scroll load is off", 0, ups);

		pull.setScrollLoadEnabled(true);
		scrollToEnd();
		drag(pull, 400, 50);
		assertEquals(1, ups);
		assertEquals(State.REFRESHING, footer(list).getState());
		drag(pull, 400, 50);
		assertEquals("no second load while one runs", 1, ups);
		pull.onPullUpRefreshComplete();
		assertEquals(State.RESET, footer(list).getState());

		// setHasMoreData(false) shows once onPullUpRefreshComplete runs, which puts the footer in
		// NO_MORE_DATA.
		pull.setHasMoreData(false);
		pull.onPullUpRefreshComplete();
		assertEquals(State.NO_MORE_DATA, footer(list).getState());
		assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).contains("没有更多了"));
		drag(pull, 400, 50);
		assertEquals("no load without more data", 1, ups);

		// Turning more data back on lets the very next drag load again, with no further complete
		// call needed.
		pull.setHasMoreData(true);
		drag(pull, 400, 50);
		assertEquals(2, ups);
	}
}
