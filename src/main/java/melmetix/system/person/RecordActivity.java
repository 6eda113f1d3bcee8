/*
 * Shows the signed-in agent's record list of houses in a pull-to-refresh list, and lets the user
 * open, report or delete entries. onCreate wires the views, shows the progress dialog and starts
 * GetRecordTask. That task's onPostExecute parses the server JSON into HouseItem objects, appends
 * them to the list that backs the adapter, then dismisses the dialog and ends the refresh
 * animation. A long press asks for confirmation and runs DeleteRecordTask, which removes the entry
 * locally only after the server reports success. The adapter can post a message to a handler,
 * which opens ReportActivity for the chosen row.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class RecordActivity extends Activity implements View.OnClickListener {
	private ImageView avatar;
	private ImageButton back;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private HomePageAdapter adapter;
	
	/**
	 * Formats the last-updated label as month-day hour:minute, so a refresh at 14:05 on 3 March
	 * shows "03-03 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The adapter is built on this same list, and both tasks change it in onPostExecute on the UI
	 * thread, each followed by notifyDataSetChanged.
	 */
	private List<HouseItem> list = new ArrayList<HouseItem>();
	
	private ProgressDialog dialog;
	private HttpUtil util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		
		dialog.show();
		avatar = (ImageView) findViewById(R.id.main_avatar);
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar.setOnClickListener(this);
		back.setOnClickListener(this);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.list_record);
		// Loading more on scrolling to the bottom is switched off, so onPullUpToRefresh is never
		// needed; only pull-down refreshes.
		mPullListView.setScrollLoadEnabled(false);//上滑
		mPullListView.setPullRefreshEnabled(true);//下拉
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The adapter is cleared before refetching because GetRecordTask appends
						// to the list rather than replacing it; without this, each pull would add
						// the rows again.
						adapter.clear();
						new GetRecordTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}
				});

		listView = mPullListView.getRefreshableView();
		listView.setSelector(R.drawable.list_select);
		
		// The adapter sends what=1 with arg1 as the row position, and a bundle whose "f_list"
		// entry holds the item list as its first element.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://报备
					Intent intent = new Intent(RecordActivity.this, ReportActivity.class);
					Bundle bundle = msg.getData();
					// The first element of the parcelable list is itself the list of items, so
					// arg1 indexes into that inner list to pick the house name and id.
					List<HouseItem> f_list = (List<HouseItem>) bundle.getParcelableArrayList("f_list").get(0);
					intent.putExtra("recommend_name", f_list.get(msg.arg1).getHouseNmae());
					intent.putExtra("report_id", f_list.get(msg.arg1).getHouse_id());
					startActivity(intent);
					break;

				}
			};
		};
		// 为listView配置适配器
		adapter = new HomePageAdapter(list, false, this, handler);
		listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RecordActivity.this, HouseDetailActivity.class);
				HouseItem item = (HouseItem) adapter.getItem(position);
				intent.putExtra("house_id", item.getHouse_id());
				// The detail screen receives flag "1" alongside the house id.
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this);
				final HouseItem item = (HouseItem) adapter.getItem(position);
				builder.setTitle("是否删除此项");
				// The delete action is bound to the negative button; the positive button has a
				// null listener, so pressing it only closes the dialog.
				builder.setPositiveButton("取消", null);
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						DeleteRecordTask task = new DeleteRecordTask();
						// The task keeps the exact item that was long-pressed so that
						// onPostExecute can remove that object; its house id goes in as params[0].
						task.item = item;
						task.execute(item.getHouse_id());
						System.out.println("id = "+item.getHouse_id());
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the detail screen.
				return true;
			}
		});
		new GetRecordTask().execute();
		// The avatar is only loaded when a stored avatar value exists; otherwise the layout's
		// default image stays.
		if (SavaData.getAvatar(RecordActivity.this) != null) {
			ImageLoader.getInstance().displayImage(
					SavaData.getAvatar(RecordActivity.this), avatar);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero yields an empty label; setLastUpdateTime always passes the current time,
		// so that branch is never reached from here.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			// Applies the exit animation for this screen after finish.
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.main_avatar:
			Intent intent = new Intent(this, PersonInfoActivity.class);
			startActivity(intent);
			break;
		}
	}
	private class GetRecordTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_RECORD;
			String keys[] = {"angentId","sign"};
			// Values line up with keys by index: the stored agent id, then the upper-case MD5 of
			// ServerUrl.SIGN as the sign.
			String values[] = {SavaData.getId(RecordActivity.this) + "",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String content = util.getJsonContent(path, keys, values, RecordActivity.this);
			System.out.println("record = "+content);
			return content;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// Parsing runs on the UI thread; malformed JSON falls into the catch, which still
				// closes the dialog and both refresh indicators.
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("success")) {
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					setLastUpdateTime();
					dialog.dismiss();
					// Each array element becomes one HouseItem. Commission is stored as the state,
					// and the price gets a "/平" suffix, so a price of "12000" shows as "12000/平".
					JSONArray array = object.getJSONArray("agentHistoryList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						HouseItem item = new HouseItem();
						item.setImageUrl(o.getString("thumb"));
						item.setHouseNmae(o.getString("houseName"));
						item.setHouseAddress(o.getString("address"));
						item.setHouseState(o.getString("commission"));
						item.setHouseSale(o.getString("price") + "/平");
						item.setHouse_id(o.getString("houseAgentId"));
						list.add(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					dialog.dismiss();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					Toast.makeText(RecordActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	private class DeleteRecordTask  extends AsyncTask<String, Void, String>{
		private HouseItem item;
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.DELETE_RECORD;
			String keys[] = {"houseId","angentId","sign"};
			String values[] = {params[0],SavaData.getId(RecordActivity.this)+"",Md5.getMD5Str(ServerUrl.SIGN)};
			String content = util.postJsonContent(path, keys, values, RecordActivity.this);
			return content;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				if(object.getBoolean("success")){
					// The removal uses the item captured at long-press time, so the list changes
					// only after the server confirms.
					list.remove(item);
					adapter.notifyDataSetChanged();
					Toast.makeText(RecordActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RecordActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
