package melmetix.system.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header of a pull-to-refresh view: a hint that follows the pull and the last update time.
 */
public class HeaderLoadingLayout extends LinearLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private TextView mTimeView;
	private int mHeight;

	public HeaderLoadingLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHintView = new TextView(context);
		mTimeView = new TextView(context);
		mTimeView.setTextSize(12);
		mTimeView.setVisibility(View.GONE);
		texts.addView(mHintView);
		texts.addView(mTimeView);
		addView(texts);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTimeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		mTimeView.setText("最后更新：" + label);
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
		// The hint fades in while the header is pulled out.
		mHintView.setAlpha(Math.min(1f, scrollValue));
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText("松开刷新");
			break;
		case REFRESHING:
			mHintView.setText("正在刷新...");
			break;
		default:
			mHintView.setText("下拉刷新");
			break;
		}
	}
}
