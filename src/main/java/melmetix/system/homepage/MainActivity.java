/*
 * Hosts four tab pages in one container (R.id.main_fragment) and switches between them from a
 * bottom radio group. Tabs are switched by hiding the visible fragment and then showing or
 * first-time adding the chosen one, so each page keeps its view once created. current_fragment is
 * the shared record of which page is visible, and every switch must update it. The back key
 * returns to the home page, or exits on a second press within two seconds. report() opens
 * ReportActivity for the house currently held by RecommendFragment.
 */
package melmetix.system.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import melmetix.system.R;
import melmetix.system.mycustomer.CustomerFragment;
import melmetix.system.person.PersonFragment;
import melmetix.system.reportCustomer.RecommendFragment;
import melmetix.system.reportCustomer.ReportFragment;

public class MainActivity extends FragmentActivity implements RecommendFragment.Report {

	/**
	 * 底部Tab菜单组
	 */
	private RadioGroup rg_tab;
	/**
	 * 首页
	 */
	private RadioButton rb_home_pager;


	/*
     * 客户管理
     * */
	private RadioButton rb_my_customer;

	private RadioButton rb_report_customer;



	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press on the home page always shows the hint.
	 */
	private long mkeyTime;
	//默认显示的第一碎片
	private HomePageFragment homePageFragment = HomePageFragment.getInstance();
	/**
	 * These fields are set when the activity object is constructed, before onCreate runs.
	 */
	private CustomerFragment customerFragment = CustomerFragment.getInstance();
	private ReportFragment reportFragment = ReportFragment.getInstance();

	//当前显示的碎片页
	private Fragment current_fragment = homePageFragment;

	public static MainActivity getInstance()
	{
		MainActivity mainActivity=new MainActivity();
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉当前系统自带的头部
		setContentView(R.layout.activity_main);
		initWidgets();
		//设置默认展示的主页,默认选中第一项
		current_fragment = homePageFragment;
		// Only the home page is added here; every other page is added on its first selection by
		// setContentFragment.
		add(current_fragment);

		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// The person page is held only by the listener, but it still becomes current_fragment,
			// so onBackPressed can hide it.
			PersonFragment personFragment = PersonFragment.getInstance();
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each case passes the old current_fragment as the page to hide before reassigning
				// it; setContentFragment has already made the same assignment.
				switch (checkedId) {
					case R.id.rb_home_page:
						setContentFragment(homePageFragment, current_fragment);
						current_fragment = homePageFragment;
						break;

					case R.id.rb_report_customer:
						setContentFragment(reportFragment, current_fragment);
						current_fragment = reportFragment;
						break;

					case R.id.rb_my_customer:
						setContentFragment(customerFragment, current_fragment);
						current_fragment = customerFragment;
						break;

					case R.id.rb_person:
						setContentFragment(personFragment, current_fragment);
						current_fragment = personFragment;
						break;

					// An unknown id leaves the visible page unchanged.
					default:
						break;
				}

			}
		});
		// Listener is registered first so this check fires it; current_fragment is already
		// homePageFragment, so setContentFragment sees show == hide and nothing is added twice.
		rb_home_pager.setChecked(true);
	}

	/**
	 * 初始化组件
	 */
	private void initWidgets()
	{
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rb_home_pager = (RadioButton) findViewById(R.id.rb_home_page);

		rb_my_customer=(RadioButton)findViewById(R.id.rb_my_customer);

		rb_report_customer=(RadioButton)findViewById(R.id.rb_report_customer);
	}
	/**
	 * 添加首页
	 * 注意，在使用FragmentManager的时候，所加载的fragmentactivity需要继承于android-support-v4的activity，如果使用的是原生的activity会出现没有getSupportFragmentManager（）方法的错误
	 * @param fragment 要添加的Fragment
	 */
	private void add(Fragment fragment)
	{
		//初始化默认显示的Fragment
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.main_fragment, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * 设置content显示的fragment
	 * @param show 要显示的Fragment
	 * @param hide 要隐藏的Fragment
	 */
	public void setContentFragment(Fragment show, Fragment hide)
	{
		// Selecting the page that is already shown does nothing, so no transaction is committed.
		if (show != hide)
		{
			if (current_fragment != show)
			{
				current_fragment = show;
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// A first visit adds the page, and later visits only show it. For example, the first
			// tap on the customer tab adds customerFragment and hides home; tapping home
			// afterwards shows home and hides customer.
			if (show.isAdded())
			{
				// 如果被添加过，则只需要show该Fragment（隐藏其他Fragment）
				ft.show(show);
				ft.hide(hide);
			}
			else
			{
				// 如果没被添加过，则隐藏其他Fragment，并add该Fragment
				ft.hide(hide);
				ft.add(R.id.main_fragment, show);
			}
			ft.commit();

		}
	}

	/**
	 * 设置content显示的fragment，并传入statecode参数
	 * @param show 要显示的Fragment
	 * @param hide 要隐藏的Fragment
	 * @param statecode 传给显示的Fragment的状态码
	 */
	public void setContentFragment1(Fragment show, Fragment hide, int statecode)
	{
		if (show != hide)
		{
			if (current_fragment != show)
			{
				current_fragment = show;
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (show.isAdded())
			{
				// 如果被添加过，则只需要show该Fragment（隐藏其他Fragment）
				ft.show(show);
				ft.hide(hide);
			}
			else
			{
				// 如果没被添加过，则隐藏其他Fragment，并add该Fragment
				ft.hide(hide);
				ft.add(R.id.main_fragment, show);

			}
			// A fresh bundle holding only "statecode" replaces the page's arguments on every
			// switch.
			Bundle bundle=new Bundle();
			bundle.putInt("statecode",statecode);
			show.setArguments(bundle);
			ft.commit();

		}
	}
	/**
	 * 报备客户页中楼盘的报备按钮：打开报备页并带上该楼盘
	 */
	@Override
	public void report()
	{
		Intent intent = new Intent(this, ReportActivity.class);
		// The name and id come from whatever item RecommendFragment holds when the button is
		// pressed; the id is passed as a String.
		intent.putExtra("recommend_name", RecommendFragment.getInstance().getItem().getHouseNmae());
		intent.putExtra("report_id", RecommendFragment.getInstance().getHouse_id() + "");
		startActivity(intent);
	}

	/**
	 * 处理返回键：不在首页时返回到首页，在首页时两秒内连续按两次退出程序
	 */
	@Override
	public void onBackPressed()
	{
		// Hidden home page means another tab is showing. setContentFragment sets current_fragment to
		// home before setChecked fires the listener, so the listener's call becomes a no-op.
		if (homePageFragment.isHidden())
		{
			// homePageFragment is already added, so this takes the show/hide branch.
			setContentFragment(homePageFragment, current_fragment);
			rb_home_pager.setChecked(true);
		}
		else
		{
			// Worked example: a press at 10000 ms with mkeyTime 0 gives 10000 > 2000, so the hint
			// is shown and mkeyTime becomes 10000. A second press at 11500 gives 1500, which is
			// not greater than 2000, so the activity finishes. A gap of exactly 2000 also
			// finishes.
			if ((System.currentTimeMillis() - mkeyTime) > 2 * 1000)
			{
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			}
			else
			{
				finish();
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 不调用父类方法，不保存fragment状态
	}
}
