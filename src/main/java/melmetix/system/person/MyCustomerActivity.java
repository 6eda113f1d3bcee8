/*
 * Hosts three fragment tabs in a ViewPager under three header TextViews labelled reported, viewed
 * and dealt. Tapping a header recolors the headers and moves the pager, and swiping fires
 * onPageSelected, which recolors them the same way and records currIndex. In either case the
 * chosen header gets selectedColor and the other two get unSelectedColor. initView must resolve
 * the colors before InitTextView applies them. Back finishes with an exit animation and the avatar
 * opens the profile screen.
 */
package melmetix.system.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.system.R;
import melmetix.system.util.SavaData;

import java.util.ArrayList;
import java.util.List;

public class MyCustomerActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Resolved in initView; they stay 0 until then, so anything coloring the tabs must run after
	 * that step.
	 */
	private int selectedColor ;
	private int unSelectedColor ;
	private ViewPager viewPager;
	/**
	 * Set only by onPageSelected, tracking the page last shown.
	 */
	private int currIndex = 0;
	private List<Fragment> fragments;
	private ImageButton back;
	private ImageView avatar;
	private TextView report;
	private TextView wait_for_deal;
	private TextView dealed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_customer);
		initView();
		avatar.setOnClickListener(this);
		back.setOnClickListener(this);
		if (SavaData.getAvatar(this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
		}
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		// Colors are read before InitTextView because that method immediately paints the headers
		// with them.
		selectedColor  = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		InitTextView();
		InitViewPager();
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar = (ImageView)findViewById(R.id.main_avatar);
	}
	private void InitTextView() {
		report = (TextView) findViewById(R.id.tab_1);
		wait_for_deal = (TextView) findViewById(R.id.tab_2);
		dealed = (TextView) findViewById(R.id.tab_3);
		
		System.out.println("----->"+selectedColor+"---"+unSelectedColor);
		report.setTextColor(selectedColor);
		wait_for_deal.setTextColor(unSelectedColor);
		dealed.setTextColor(unSelectedColor);
		
		report.setText("已报备");
		wait_for_deal.setText("已带看");
		dealed.setText("已成交");
		
		// Each listener's index matches the fragment position added in InitViewPager, so
		// tab_1..tab_3 open pages 0..2.
		report.setOnClickListener(new MyOnClickListener(0));
		wait_for_deal.setOnClickListener(new MyOnClickListener(1));
		dealed.setOnClickListener(new MyOnClickListener(2));
	}
	private void InitViewPager() {
		viewPager=(ViewPager) findViewById(R.id.vPager);
		
		fragments = new ArrayList<Fragment>();
		// Insertion order fixes pager positions: TabOneFragment at 0, TabTwoFragment at 1,
		// TabThreeFragment at 2.
		fragments.add(new TabOneFragment());
		fragments.add(new TabTwoFragment());
		fragments.add(new TabThreeFragment());
		
		viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
		// Page 0 starts selected, matching the header colors InitTextView already set, so no page
		// change needs to fire.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 头部按钮点击事件
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private int index=0;
		public MyOnClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			// The headers are recolored at once; when the page actually changes, onPageSelected
			// then applies the same colors again.
			switch (index) {
			case 0:
				report.setTextColor(selectedColor);
				wait_for_deal.setTextColor(unSelectedColor);
				dealed.setTextColor(unSelectedColor);
				break;
			case 1:
				report.setTextColor(unSelectedColor);
				wait_for_deal.setTextColor(selectedColor);
				dealed.setTextColor(unSelectedColor);
				break;
			case 2:
				report.setTextColor(unSelectedColor);
				wait_for_deal.setTextColor(unSelectedColor);
				dealed.setTextColor(selectedColor);
				break;
			default:
				break;
			}
			viewPager.setCurrentItem(index);
		}
	}
	/**
	 * 头部滑动事件
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int index) {
			// Swipes and header taps both end here, keeping currIndex on the visible page.
			currIndex = index;
			switch (index) {
			case 0:
				report.setTextColor(selectedColor);
				wait_for_deal.setTextColor(unSelectedColor);
				dealed.setTextColor(unSelectedColor);
				break;
			case 1:
				wait_for_deal.setTextColor(selectedColor);
				report.setTextColor(unSelectedColor);
				dealed.setTextColor(unSelectedColor);
				break;
			case 2:
				dealed.setTextColor(selectedColor);
				wait_for_deal.setTextColor(unSelectedColor);
				report.setTextColor(unSelectedColor);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 自定义 适配器
	 *
	 */
	class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		public myPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList=fragmentList;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// An empty or null list gives null for every position, though getCount reports 0 then,
			// so the pager asks for none.
			if ( fragmentList!=null&&fragmentList.size()!=0) {
				fragment = fragmentList.get(position);
			}
			return fragment;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are not used here; the separate header TextViews label the pages.
			return null;
		}
		@Override
		public int getCount() {
			return fragmentList==null ? 0 : fragmentList.size();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen with a left-to-right exit animation; the avatar opens
		// PersonInfoActivity.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.main_avatar:
			Intent intent = new Intent(this,PersonInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
