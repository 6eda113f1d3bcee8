/*
 * Shows the logged-in agent's collected houses in a pull-to-refresh list. onStart clears the
 * adapter and runs GetDataTask, which fetches JSON off the main thread. On success it appends
 * parsed HouseItem entries to the list shared with HomePageAdapter and notifies the adapter. Every
 * outcome ends the refresh states and dismisses the progress dialog, and the update time is then
 * stamped on the list. Tapping a row posts a view record through AddRecrodTask and opens the house
 * detail screen, while message 1 from the adapter's handler opens the report screen for the
 * indexed item.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.HomePageAdapter;
import melmetix.system.homepage.HouseItem;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;
import melmetix.system.ui.PullToRefreshBase;
import melmetix.system.ui.PullToRefreshListView;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 返回按钮
	 */
	private ImageButton back;
	private ImageView avatar;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	/**
	 * Produces labels such as "03-14 09:05" for the refresh header's last-update text.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The same list object is handed to HomePageAdapter, so items GetDataTask adds here appear
	 * after notifyDataSetChanged.
	 */
	private List<HouseItem> list = new ArrayList<HouseItem>();
	private ProgressDialog dialog;
	private HomePageAdapter adapter;
	private HttpUtil util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		dialog = new ProgressDialog(MyCollectActivity.this);
		dialog.setMessage("加载中...");
		// The dialog is shown below before the first fetch, which onStart starts; each GetDataTask
		// result path dismisses it.
		util = new HttpUtil(dialog);
		dialog.show();
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar = (ImageView)findViewById(R.id.main_avatar);
		back.setOnClickListener(this);
		avatar.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) this.findViewById(R.id.list_collect);
		// Only pull-down refresh is enabled; loading on scroll to the bottom is off.
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		listView = mPullListView.getRefreshableView();
		listView.setSelector(R.drawable.list_select);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The adapter is cleared before refetching so the fresh result does not land after
				// the previous rows.
				adapter.clear();
				new GetDataTask().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike pull-down, this refetch does not clear first, so returned items are added
				// after the rows already shown.
				new GetDataTask().execute();
			}
		});
		// Created on the main thread in onCreate, so messages the adapter sends are handled on the
		// UI thread; what 1 carries the row index in arg1.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Intent intent = new Intent(MyCollectActivity.this,ReportActivity.class);
					// the first element of the parcelled list holds the adapter's item list
					List<HouseItem> f_list = (List<HouseItem>) msg.getData().getParcelableArrayList("f_list").get(0);
					// arg1 picks the row in that list, whose name and house id go to the report
					// screen as extras.
					intent.putExtra("recommend_name", f_list.get(msg.arg1).getHouseNmae());
					intent.putExtra("report_id",f_list.get(msg.arg1).getHouse_id());
					MyCollectActivity.this.startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
		// The adapter shares this activity's list and receives the handler above for its message
		// 1.
		adapter = new HomePageAdapter(list, false, this, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyCollectActivity.this,
						HouseDetailActivity.class);
				// The row's HouseItem supplies the id used both for the detail extra and for the
				// record request.
				HouseItem item = (HouseItem) adapter.getItem(position);
				intent.putExtra("house_id",item.getHouse_id());
				intent.putExtra("flag", "1");
				// The record request runs in the background while the detail screen opens, so
				// navigation does not wait for it.
				new AddRecrodTask().execute(item.getHouse_id());
				MyCollectActivity.this.startActivity(intent);
			}
		});
		// The avatar is loaded only when one has been saved; otherwise the layout's default image
		// stays.
		if (SavaData.getAvatar(this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
		}
	}
	/**
	 * Runs each time the screen becomes visible again, so the list is cleared and reloaded on
	 * every return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		adapter.clear();
		new GetDataTask().execute();
	}
	/**
	 * 异步获取代理收藏的楼盘
	 */
	private class GetDataTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... strings) {
			String url = ServerUrl.GET_COLLECT;
			String[] names = new String[]{"angentId", "sign"};	
			// Values pair with names by index: the agent id becomes "angentId" and the uppercase
			// MD5 of ServerUrl.SIGN becomes "sign".
			String[] value = new String[]{SavaData.getId(MyCollectActivity.this)+"",
					(Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase()};
			String jsonStr = util.getJsonContent(url, names, value, MyCollectActivity.this);
			System.out.println(jsonStr);
			return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A missing or non-boolean "success" throws JSONException. That case skips both
				// branches below: the catch ends both refresh states and dismisses the dialog.
				if(jsonObject.getBoolean("success")){
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// Each array element becomes one HouseItem; a missing key throws JSONException
					// partway through, leaving earlier items in the list and skipping
					// notifyDataSetChanged.
					JSONArray array = jsonObject.getJSONArray("agentCollectionList");
					for(int i=0;i<array.length();i++){
						JSONObject json = array.getJSONObject(i);
						HouseItem item = new HouseItem();
						item.setImageUrl(json.getString("thumb"));
						item.setHouseNmae(json.getString("houseName"));
						item.setHouseAddress(json.getString("address"));
						item.setHouseState(json.getString("commission"));
						// A price of "8000" is shown as "8000元/㎡".
						item.setHouseSale(json.getString("price")+"元/㎡");
						item.setHouse_id(json.getString("houseAgentId"));
						list.add(item);
					}
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}else{
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// A false success shows the server's "message" text as a short toast.
					Toast.makeText(MyCollectActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				dialog.dismiss();
			}
			// Runs after the success, failure and exception paths alike, so the label updates even
			// when loading fails.
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 设置上拉刷新和下拉加载的箭头图标上的时间显示内容
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	public void onClick(View v) {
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
	
	/**
	 * 添加记录的异步
	 */
	private class AddRecrodTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.ADD_RECORD;
			// Names and values pair by index: the clicked house id, the agent id and the same
			// uppercase MD5 sign used by GetDataTask.
			String[] names = new String[] { "houseId", "angentId", "sign"};
			String[] value = new String[] { params[0],SavaData.getId(MyCollectActivity.this)+"",
			        (Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase()};
			String jsonStr = util.postJsonContent(path, names, value, MyCollectActivity.this);
			System.out.println("record"+jsonStr);
			return jsonStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
