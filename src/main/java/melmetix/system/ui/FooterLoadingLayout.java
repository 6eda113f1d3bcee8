/*
 * A list footer row built in code: a small spinner and a hint text, centred, with a fixed 48 dp
 * height. setState records the state and updates both views, showing the spinner only while
 * REFRESHING; onPull does nothing, so only setState changes the row.
 */
package melmetix.system.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer row of a list that loads more on scroll: loading, more to load, or no more data.
 */
public class FooterLoadingLayout extends LinearLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private int mHeight;

	public FooterLoadingLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 48 dp in pixels, so density 3.0 gives 144; getContentSize reports this same value.
		mHeight = (int) (48 * getResources().getDisplayMetrics().density);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		mHintView = new TextView(context);
		addView(mHintView);
		// Runs after both children exist, since setState uses them; it moves from the field's NONE
		// to RESET and shows the default hint.
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		return mHeight;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void onPull(float scrollValue) {
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case REFRESHING:
			mHintView.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			mHintView.setText("没有更多了");
			break;
		// Every other state, including RESET and NONE, shows the pull-up hint.
		default:
			mHintView.setText("上拉加载更多");
			break;
		}
	}
}
