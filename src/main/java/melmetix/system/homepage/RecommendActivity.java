/*
 * Shows a paged list of houses from the server, filtered by area and sort order, and returns the
 * house the user picks to the calling activity. onCreate wires the two spinners and the
 * pull-to-refresh list. Each filter change resets the page counter START to 1, clears the adapter
 * and starts a GetDataTask with the current area id and sort type. GetDataTask appends parsed
 * HouseItems to the list behind the adapter and advances START on success. A pick returns either
 * through the adapter's handler message (result code 0) or from HouseDetailActivity via
 * onActivityResult (result code 1).
 */
package melmetix.system.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;
import melmetix.system.ui.PullToRefreshBase;
import melmetix.system.ui.PullToRefreshBase.OnRefreshListener;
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

public class RecommendActivity extends Activity {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private HomePageAdapter adapter;
	private ImageButton back;
	/**
	 * Pattern for the pull list's "last updated" label, month-day then hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private  boolean mIsStart = true;
	private int mCurIndex = 0;
	private int i = 0;
	private static final int mLoadDataCount = 100;
	/**
	 * Next page number sent as pageNo; it is set back to 1 whenever the list restarts and raised
	 * after each successful page, so a pull-up asks for the following page.
	 */
	private int START = 1;
	/**
	 * Page size sent as pageCount.
	 */
	private int COUNT = 10;
	private ImageView avatar;
	/**
	 * The adapter is built over this list; GetDataTask appends parsed rows here before calling
	 * notifyDataSetChanged.
	 */
	private List<HouseItem> list = new ArrayList<HouseItem>();
	private List<String> sp_area_list = new ArrayList<String>();
	private List<String> sp_house_list = new ArrayList<String>();
	/**
	 * Area ids in the same order as the area names added after the spinner's two fixed entries, so
	 * spinner position p maps to list_id.get(p - 2).
	 */
	private List<String> list_id = new ArrayList<String>();
	private Spinner sp_area;
	private Spinner sp_house;
	private ArrayAdapter<String> sp_area_adapter;
	private ArrayAdapter<String> sp_house_adapter;
	private HttpUtil util;
	private boolean isAutoSelect = false;
	/**
	 * id is the area id sent as areaId, 0 at start or after choosing the second spinner entry;
	 * sortType is the chosen sort spinner position, 0 until one is picked.
	 */
	private int id = 0,sortType = 0;
	private Context context;
	private ProgressDialog dialog;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_recommend);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
	
		// Shown before the first load; GetDataTask dismisses it when the server's answer parses.
		dialog.show();
		
		avatar = (ImageView) findViewById(R.id.main_avatar);
		avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing stored username sends the user to the login screen, otherwise to the
				// profile screen.
				if(SavaData.getUsername(RecommendActivity.this) == null){
					Intent intent = new Intent(RecommendActivity.this,LoginActivity.class);
					startActivity(intent);
					
				}else{
					Intent intent = new Intent(RecommendActivity.this,PersonInfoActivity.class);
					startActivity(intent);
				}
				
			}
		});
		sp_area = (Spinner) findViewById(R.id.choice_area);
		sp_house = (Spinner) findViewById(R.id.choice_house);
		// Position 0 is a prompt label; positions 1 to 4 are sent as sortType, e.g. choosing the
		// price high-to-low entry at position 3 sends sortType=3.
		sp_house_list.add("排序方式");
		sp_house_list.add("佣金由高到低");
		sp_house_list.add("佣金由低到高");
		sp_house_list.add("价格由高到低");
		sp_house_list.add("价格由低到高");
		sp_house_adapter = new ArrayAdapter<String>(
				RecommendActivity.this, R.layout.spinner_simple_item_2, sp_house_list);
		sp_house.setAdapter(sp_house_adapter);
		sp_house.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// Selecting the prompt at position 0, including the spinner's initial selection,
				// starts no request.
				if (position != 0) {
					dialog.show();
					sortType = position;
					START = 1;
					// Cleared before the request so the new page 1 replaces the old rows instead
					// of being appended to them.
					adapter.clear();
					new GetDataTask().execute("" + RecommendActivity.this.id,
							"" + sortType);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		back = (ImageButton) findViewById(R.id.ib_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		mPullListView = (PullToRefreshListView) findViewById(R.id.list_recomend);
		listView = mPullListView.getRefreshableView();
		listView.setSelector(R.drawable.list_select);
		
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		
		// Receives messages from HomePageAdapter; for what 0 the bundle's "f_list" holds the item
		// list as its first element and arg1 is the row index, and that house's name and id are
		// returned with result code 0.
		Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Intent intent = new Intent();
					Bundle bd = msg.getData();
					ArrayList al = bd.getParcelableArrayList("f_list");

					List<HouseItem> items = (List<HouseItem>) al.get(0);
					intent.putExtra("myrecommendname", items.get(msg.arg1).getHouseNmae());
					intent.putExtra("id", items.get(msg.arg1).getHouse_id());
					setResult(0, intent);
					finish();
					break;

				default:
					break;
				}
			}
		};
	
		// The adapter is created on the next line, yet this is fine because onPostExecute runs on
		// the UI thread only after onCreate has returned.
		new GetDataTask().execute("" + id, "" + sortType);
		adapter = new HomePageAdapter(list, true, RecommendActivity.this,handler);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = new Intent(RecommendActivity.this,
						HouseDetailActivity.class);
				// Tapping a row posts a record for the house and opens its detail under request
				// code 0, handled in onActivityResult.
				HouseItem item = (HouseItem) adapter.getItem(position);
				intent.putExtra("house_id", item.getHouse_id());
				new AddRecrodTask().execute(new String[]{item.getHouse_id()});
				startActivityForResult(intent, 0);
			}
		});
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-down restarts from page 1 with the current filters.
						adapter.clear();
						START = 1;
						new GetDataTask().execute("" + id, "" + sortType);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-up fetches page START without clearing, so results append below the
						// existing rows.
						new GetDataTask().execute("" + id, "" + sortType);
					}

				});
		
		// Loads the areas for cityId 1 into the area spinner.
		new GetAreaTask().execute(new String[]{"1"});
		sp_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {

				if (position != 0) {
					
					// Position 1 drops the area filter by sending id 0; higher positions look up
					// list_id, e.g. position 2 uses list_id.get(0), the first area returned by the
					// server.
					if (position == 1) {
						START = 1;
						adapter.clear();
						RecommendActivity.this.id = 0;
						new GetDataTask().execute(""
								+ RecommendActivity.this.id, "" + sortType);
						
					} else {
						
						dialog.show();
						RecommendActivity.this.id = Integer
								.parseInt(list_id.get(position - 2));
						START = 1;
						adapter.clear();
						new GetDataTask().execute(""
								+ RecommendActivity.this.id, "" + sortType);
						System.out.println("id = "
								+ RecommendActivity.this.id);
					}
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// The avatar URL saved locally is loaded into the header image when present.
		String ava = SavaData.getAvatar(this);
		if(ava!=null){
			ImageLoader.getInstance().displayImage(ava, avatar);
		}
	}
	
	//从详情页返回选中的楼盘
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when the detail screen returned an Intent is the choice forwarded, as h_name and
		// h_id under result code 1, which tells it apart from the handler's code 0 path.
		if(requestCode == 0){
			if(data != null){
				Intent intent = new Intent();
				String name = data.getStringExtra("house_name");
				intent.putExtra("h_name", name);
				intent.putExtra("h_id", data.getStringExtra("detail_id"));
				setResult(1, intent);
				finish();
			}
			
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; any other value is formatted with mDateFormat.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	//异步加载数据
	private class GetDataTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// params are the area id and sort type; the page number and size come from the START
			// and COUNT fields, and sign is the upper-cased Md5.getMD5Str of ServerUrl.SIGN.
			String path = ServerUrl.GET_HOUSE;
			String[] key = { "areaId", "sortType", "pageNo", "pageCount","sign" };
			String[] value = { params[0], params[1],
					"" + START, "" + COUNT,Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String json = util.getJsonContent(path, key, value,RecommendActivity.this);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both refresh indicators are ended before parsing, so whichever gesture started the
			// load stops, and more data is assumed until an empty page says otherwise.
			mPullListView.setHasMoreData(true);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			setLastUpdateTime();
			
			try {
				JSONObject json = new JSONObject(result);
				if(json.getBoolean("success")){
					dialog.dismiss();
					// START advances only on success, so a failed request retries the same page
					// next time.
					START++;
					JSONArray arr = json.getJSONArray("agentHouseList");
					for(int i=0;i<arr.length();i++){
						HouseItem item = new HouseItem();
						JSONObject jsonObj = arr.getJSONObject(i);
						item.setHouse_id(jsonObj.getString("houseAgentId"));
						item.setHouseAddress(jsonObj.getString("address"));
						item.setHouseNmae(jsonObj.getString("houseName"));
						item.setHouseState(jsonObj.getString("commission"));
						// The price is shown with a per-square-metre unit appended, and the
						// commission is stored as the item's state text.
						item.setHouseSale(jsonObj.getString("price")+"元/㎡");
						item.setImageUrl(jsonObj.getString("thumb"));
						
						list.add(item);
					}
					// An empty page is treated as the end of the list.
					if(arr.length() == 0){
						Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
						mPullListView.setHasMoreData(false);
					}
				}else{
					Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called on every outcome, so a clear from a reset is shown even when the request
			// fails.
			adapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}
	}
	//统计推荐次数
	private class AddRecrodTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.ADD_RECORD;
			String[] key = {"houseId","angentId","sign"};
			// Sends the tapped house id with the agent id stored in SavaData and the same sign
			// value as the other requests.
			String[] value = {params[0],SavaData.getId(RecommendActivity.this)+"",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String json = util.postJsonContent(path, key, value, RecommendActivity.this);
			System.out.println("record"+json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				json.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
		
	}
	//查询区域
	private class GetAreaTask extends AsyncTask<String, Void, String>{

		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request and rebuilds the spinner with its two fixed
			// entries, which is what keeps the offset of 2 into list_id correct.
			sp_area_list.clear();
			sp_area_list.add("选择区域");
			sp_area_list.add("不限");
			sp_area_adapter = new ArrayAdapter<String>(RecommendActivity.this, R.layout.spinner_simple_item_2, sp_area_list);
			sp_area.setAdapter(sp_area_adapter);
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_AREA;
			
			String[] key = {"cityId","sign"};
			String[] value = {params[0],Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String json = util.getJsonContent(path, key, value,RecommendActivity.this);
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			JSONObject json;
			try {
				json = new JSONObject(result);
				if(json.getBoolean("success")){
					// Each area's name goes to the spinner list and its id to list_id in the same
					// step, keeping the two lists index-aligned.
					JSONArray arr = json.getJSONArray("areaList");
					for(int i = 0;i<arr.length();i++){
						JSONObject obj = arr.getJSONObject(i);
						sp_area_list.add(obj.getString("value"));
						list_id.add(obj.getString("id"));
					}
					sp_area_adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(RecommendActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
		
	}
}
