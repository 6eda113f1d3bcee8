package melmetix.system.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import melmetix.system.ui.ILoadingLayout.State;

/**
 * A ListView with pull-down refresh and, when scroll load is on, loading of the next page once the
 * user's scroll stops on the last row. The footer row shows the loading and the end of the data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private ListView mListView;
	private FooterLoadingLayout mFooterLayout;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterLayout = new FooterLoadingLayout(context);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/** Whether the footer row, after the last data row, is in sight. */
	private boolean isReadyForPullUp() {
		int count = mListView.getCount();
		return count > 0 && mListView.getLastVisiblePosition() >= count - 1;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		if (scrollLoadEnabled == mScrollLoadEnabled) {
			return;
		}
		mScrollLoadEnabled = scrollLoadEnabled;
		if (scrollLoadEnabled) {
			mListView.addFooterView(mFooterLayout, null, false);
		} else {
			mListView.removeFooterView(mFooterLayout);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == State.NO_MORE_DATA) {
			mFooterLayout.setState(State.RESET);
		}
	}

	/** Ends a page load: the footer shows it can load again, or that there is no more data. */
	public void onPullUpRefreshComplete() {
		mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	private void startLoading() {
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollLoadEnabled && mHasMoreData && mFooterLayout.getState() != State.REFRESHING
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
