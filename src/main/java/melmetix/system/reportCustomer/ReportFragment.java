/*
 * Shows the report-process panel above a nested list of projects, with two frames that act as
 * collapse and expand handles. A tap or fling on the collapse frame hides the panel and shows the
 * expand frame, and the same gestures on the expand frame do the reverse. Both handles use one
 * listener class, and the subclass changes only the answer of showsProcess.
 */
package melmetix.system.reportCustomer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import melmetix.system.R;

/**
 * 报备客户：上面是报备流程，下面是可报备的楼盘列表(RecommendFragment)
 */
public class ReportFragment extends Fragment {
	/**
	 * Shared by every getInstance call and never cleared here.
	 */
	private static ReportFragment fragment;
	private RelativeLayout relativeLayout;
	private FrameLayout frameHide;
	private FrameLayout frameShow;
	private GestureDetector mGestureDetector;
	private GestureDetector mGestureDetector_show;

	/**
	 * 单例设计模式
	 */
	public static ReportFragment getInstance() {
		// The first call creates the fragment, and every later call returns that same object.
		if (fragment == null) {
			fragment = new ReportFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adding the list in onCreate rather than in onCreateView runs the transaction once for
		// each fragment creation, not each time the view is rebuilt.
		super.onCreate(savedInstanceState);
		// 楼盘列表作为子碎片
		getChildFragmentManager().beginTransaction()
				.add(R.id.report_recommend, RecommendFragment.getInstance())
				.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report, null);
		relativeLayout = (RelativeLayout) v.findViewById(R.id.process_ll);
		frameHide = (FrameLayout) v.findViewById(R.id.fram_hide);
		frameShow = (FrameLayout) v.findViewById(R.id.fram_show);
		// Each frame gets its own detector, because a detector keeps state across the events of
		// one gesture, and sharing one between two views could mix their events.
		mGestureDetector = new GestureDetector(getActivity(),
				new MyOnGestureListener(relativeLayout, getActivity()));
		mGestureDetector_show = new GestureDetector(getActivity(),
				new MyOnGestureListenerShow(relativeLayout, getActivity()));
		frameHide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning true claims ACTION_DOWN; without that the later events never reach the
				// detector, so neither onSingleTapUp nor onFling would fire.
				return true;
			}
		});
		frameShow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector_show.onTouchEvent(event);
				return true;
			}
		});
		return v;
	}

	/**
	 * 点击或滑动收起按钮(fram_hide)：隐藏报备流程，显示展开按钮
	 */
	public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		private RelativeLayout relativeLayout;
		private Activity activity;

		public MyOnGestureListener(RelativeLayout relativeLayout, Activity activity) {
			this.relativeLayout = relativeLayout;
			this.activity = activity;
		}

		/** 手势之后报备流程是否显示 */
		protected boolean showsProcess() {
			// The show listener overrides this; the base answer false makes these gestures
			// collapse the panel.
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap and a fling do the same thing here, so direction and speed are ignored.
			apply();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			apply();
			return true;
		}

		private void apply() {
			relativeLayout.setVisibility(showsProcess() ? View.VISIBLE : View.GONE);
			// fram_show is looked up through the activity on every gesture instead of being kept,
			// and its visibility is always set opposite to the panel's; fram_hide itself is never
			// changed here.
			activity.findViewById(R.id.fram_show).setVisibility(showsProcess() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 点击或滑动展开按钮(fram_show)：显示报备流程，隐藏展开按钮
	 */
	public class MyOnGestureListenerShow extends MyOnGestureListener {

		public MyOnGestureListenerShow(RelativeLayout relativeLayout, Activity activity) {
			super(relativeLayout, activity);
		}

		@Override
		protected boolean showsProcess() {
			// Only this answer differs, so gestures on the expand handle show the panel and hide
			// the handle.
			return true;
		}
	}
}
