/*
 * Shows an agent's reported customers in a pull-to-refresh list that can be filtered by two
 * spinners, one for houses and one for statuses. onCreate builds the views and starts two
 * background tasks that fill the spinners from the server. Each task puts two fixed entries ahead
 * of the server entries and keeps the server ids in a parallel list. onStart wires the refresh
 * gesture and the spinner selections, which keep house_id and state_id as the current filter pair
 * and start a CustomerList task with both. CustomerList fetches the matching customers, turns each
 * into a CustomerItem with progress images and labels, and appends it to what the adapter shows.
 */
package melmetix.system.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.mycustomer.CustomerAdapter;
import melmetix.system.mycustomer.CustomerItem;
import melmetix.system.person.PersonInfoActivity;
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

public class MyRecommendActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ListView listView;
	private Context context;
	private ImageView avatar;
	
	private final int REPORT = 0;
    private final int LOOK = 1;
    private final int DEAL = 2;
    private final int END = 3;
    //下拉刷新listview对象
    private PullToRefreshListView mPullListView;
    
    private ArrayAdapter<String> sp_state_adapter, sp_house_adapter;
    private Spinner sp_state, sp_house;
    /**
     * Spinner entries. The first two are fixed prompt and "any" entries, so server entries start
     * at position 2.
     */
    private List<String> sp_state_list = new ArrayList<String>();
    private List<String> sp_house_list = new ArrayList<String>();
    private ImageView iv_state, iv_house;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    //访问网络对象
    private HttpUtil util;
    /**
     * Server ids for the house spinner, parallel to sp_house_list but offset by two: the id at
     * index i belongs to spinner position i + 2.
     */
    private List<String> list_id = new ArrayList<String>();
    /**
     * Same layout for the status spinner: index i matches sp_state_list position i + 2.
     */
    private List<String> list_state_id = new ArrayList<String>();
    /**
     * Stays true until the house spinner first reports position 0. Only that report loads the
     * unfiltered list, so returning to the prompt later loads nothing.
     */
    private boolean isAutoSelect = true;
    //listview列表因子
    private CustomerAdapter adapter;
    private List<CustomerItem> list = new ArrayList<CustomerItem>();
    /**
     * The current filter pair, sent with every customer request, where 0 means no filter. Each
     * spinner updates only its own value, so picking a status keeps the chosen house.
     */
    private int house_id = 0, state_id = 0;
    /**
     * Shown before each load and passed to HttpUtil. CustomerList dismisses it after parsing a
     * response.
     */
    private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_recommend);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		// Shown at once to cover the spinner loads and the first list load started below.
		dialog.show();
		back = (ImageButton)findViewById(R.id.ib_back);
	    avatar = (ImageView)findViewById(R.id.main_avatar);
	    sp_house = (Spinner) findViewById(R.id.fragment_choice_house);
		sp_state = (Spinner) findViewById(R.id.customer_state);
		iv_house = (ImageView) findViewById(R.id.choice_house);
		// Tapping the arrow image opens the spinner's dropdown, which gives each spinner a second
		// tap target.
		iv_house.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sp_house.performClick();
			}
		});
		iv_state = (ImageView) findViewById(R.id.choice_state);
		iv_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sp_state.performClick();
			}
		});
		back.setOnClickListener(this);
		avatar.setOnClickListener(this);
		//获取客户列表信息，并设置listview 
		mPullListView = (PullToRefreshListView)findViewById(R.id.lv_mycustomer);
		// Only pull-down refresh is used. Pull-up loading is off, and its callback in onStart is
		// empty.
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		listView = mPullListView.getRefreshableView();
		adapter = new CustomerAdapter(list, this);
		listView.setSelector(R.drawable.list_select);
		listView.setAdapter(adapter);
		// onPreExecute runs synchronously here on the UI thread. Both spinners therefore get their
		// adapters with the two fixed entries before onStart adds the selection listeners, and the
		// server entries are appended later.
		new GetHouseTask().execute();
		new GetStateTask().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's customer id is passed as "customerId" to the detail screen.
				CustomerItem item = (CustomerItem) adapter.getItem(position);
				Intent intent = new Intent(MyRecommendActivity.this, CustomerDetailActivity.class);
				intent.putExtra("customerId", item.getId());
				startActivity(intent);
			}
		});
		
		// The avatar is loaded only when a stored URL exists; otherwise the layout's own image
		// stays.
		String imgUrl = SavaData.getAvatar(this);
	    if (imgUrl != null) {
		   ImageLoader.getInstance().displayImage(imgUrl, avatar);
	    }
	}
	
	 /**
	  * Stamps the pull header with the time the latest customer response was handled, formatted by
	  * formatDateTime.
	  */
	 private void setLastUpdateTime(){
	        String text = formatDateTime(System.currentTimeMillis());
	        mPullListView.setLastUpdatedLabel(text);
	    }
	    
	    private String formatDateTime(long time){
	        // A zero time gives an empty label. Any other value is formatted as month-day
	        // hour:minute in the device's time zone.
	        if(0 == time){
	            return "";
	        }

	        return mDateFormat.format(new Date(time));
	    }
  
	    
    @Override
	protected void onStart() {
		super.onStart();
		// A pull-down reloads with the current house and status filters rather than resetting
		// them.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dialog.show();
				adapter.clear();
				new CustomerList().execute(house_id + "", state_id + "");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	    sp_house.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					new CustomerList().execute("0","0");
				}else if(position==1){
					dialog.show();
					house_id = 0;
					adapter.clear();
					new CustomerList().execute(house_id + "", state_id + "");
				}else{
					dialog.show();
					house_id = Integer.parseInt(list_id.get(position-2));
					adapter.clear();
					System.out.println("house = " + house_id);
					new CustomerList().execute(house_id + "", state_id + "");
				}
			}
			@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		    sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						//第一项为提示文字，不加载
					}else if(position==1){
						dialog.show();
						state_id = 0;
						adapter.clear();
						new CustomerList().execute(house_id + "", state_id + "");
					}else{
						dialog.show();
						adapter.clear();
						state_id = Integer.parseInt(list_state_id.get(position-2));
						System.out.println("state = " + state_id);
						new CustomerList().execute(house_id + "", state_id + "");
					}
				}

				@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Handles house selection. Position 0 is the prompt, position 1 is "any" (house 0), and
		// position n ≥ 2 maps to list_id.get(n - 2). For example, picking position 3 sends the
		// second house id the server returned. The status filter in state_id is kept as it is.
		sp_house.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					// This request sends ("0","0") whatever state_id holds, then clears
					// isAutoSelect so it happens only once.
					if(isAutoSelect){
						adapter.clear();
						new CustomerList().execute("0","0");
						isAutoSelect = false;
					}
				}else if(position==1){
					dialog.show();
					house_id = 0;
					adapter.clear();
					new CustomerList().execute(house_id + "", state_id + "");
				}else{
					dialog.show();
					house_id = Integer.parseInt(list_id.get(position-2));
					adapter.clear();
					System.out.println("house = " + house_id);
					new CustomerList().execute(house_id + "", state_id + "");
				}
			}
			@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		    // Handles status selection with the same mapping: position 1 sets state_id to 0, and
		    // position n ≥ 2 uses list_state_id.get(n - 2). house_id is kept, and position 0 loads
		    // nothing.
		    sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						//第一项为提示文字，不加载
					}else if(position==1){
						dialog.show();
						state_id = 0;
						adapter.clear();
						new CustomerList().execute(house_id + "", state_id + "");
					}else{
						dialog.show();
						adapter.clear();
						state_id = Integer.parseInt(list_state_id.get(position-2));
						System.out.println("state = " + state_id);
						new CustomerList().execute(house_id + "", state_id + "");
					}
				}

				@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen with an exit animation, and the avatar opens the profile screen.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Must follow finish() so the closing transition uses these animations instead of the
			// default ones.
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;
		case R.id.main_avatar:
			Intent intent = new Intent(this, PersonInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	//获取我的推存客户列表
		private class CustomerList extends AsyncTask<String, Void, String>{
			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread. params[0] is the house id and params[1] the status
				// id, both as strings, with "0" meaning no filter.
				String path = ServerUrl.REPORT_CUSTOMER_LIST;
				String[] key = {"agentId", "houseId", "statusId", "sign"};
				// agentId comes from the stored login data. sign is the uppercase MD5 hex of
				// ServerUrl.SIGN, the same form that every request on this screen sends.
				String[] value = {SavaData.getId(context) + "", params[0], params[1], Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
				String result = util.getJsonContent(path, key, value, MyRecommendActivity.this);
				System.out.println("customer_list = " + result);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// The refresh indicators and time label are reset before the success check, so
					// a failed response also ends the pull animation.
					if(mPullListView != null){
	 			    	mPullListView.onPullDownRefreshComplete();
	 			    	mPullListView.onPullUpRefreshComplete();
	 				    setLastUpdateTime();
	 			    }
					// On success, entries are appended in server order. On failure, the server's
					// "message" is shown in a toast.
					if (json.getBoolean("success")) {
						JSONArray array = json.getJSONArray("customerList");
						for (int i=0; i<array.length(); i++) {
							CustomerItem item = new CustomerItem();
							JSONObject temp = array.getJSONObject(i);
							item.setId(temp.getString("id"));
							// houseAgentId holds a JSON object written as a string, so it is
							// parsed again, and so are its nested houseBaseId and areaId fields.
							// The house's subject becomes the shown address.
							JSONObject houseAgentJson = new JSONObject(temp.getString("houseAgentId"));
							JSONObject houseBaseJson = new JSONObject(houseAgentJson.getString("houseBaseId"));
							JSONObject areaJson = new JSONObject(houseBaseJson.getString("areaId"));
							item.setAddress(houseBaseJson.getString("subject"));
							item.setName(temp.getString("customerName"));
							item.setPhone(temp.getString("customerTelephone"));
							// The id from the area object picks the four step images and the four
							// stage labels. For example, 184 fills steps 1 and 2 and marks the
							// visit as done, while 188 fills all four steps.
							switch (Integer.parseInt(areaJson.getString("id"))) {
							case 181:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step);
								item.setIv_step3(R.drawable.step);
								item.setIv_step4(R.drawable.step);
								item.setReport("审核中");
								item.setGuide("未带看");
								item.setDeal("未成交");
								item.setEnd("未结算");
								break;
							case 182:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step);
								item.setIv_step3(R.drawable.step);
								item.setIv_step4(R.drawable.step);
								item.setReport("未通过");
								item.setGuide("未带看");
								item.setDeal("未成交");
								item.setEnd("未结算");
								break;
							case 183:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step);
								item.setIv_step3(R.drawable.step);
								item.setIv_step4(R.drawable.step);
								item.setReport("已报备");
								item.setGuide("未带看");
								item.setDeal("未成交");
								item.setEnd("未结算");
								break;
							case 184:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step2);
								item.setIv_step3(R.drawable.step);
								item.setIv_step4(R.drawable.step);
								item.setReport("已报备");
								item.setDeal("未成交");
								item.setEnd("未结算");
								item.setGuide("已带看");
								break;
							case 185:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step2);
								item.setIv_step3(R.drawable.step3);
								item.setIv_step4(R.drawable.step);
								item.setReport("已报备");
								item.setEnd("未结算");
								item.setDeal("已成交");
								item.setGuide("已带看");
								break;
							case 186:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step2);
								item.setIv_step3(R.drawable.step3);
								item.setIv_step4(R.drawable.step);
								item.setReport("已报备");
								item.setGuide("已带看");
								item.setDeal("已成交");
								item.setEnd("待结算");
								break;
							case 187:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step);
								item.setIv_step3(R.drawable.step);
								item.setIv_step4(R.drawable.step);
								item.setReport("报备过期");
								item.setGuide("未带看");
								item.setEnd("未结算");
								item.setDeal("未成交");
								break;
							case 188:
								item.setIv_step1(R.drawable.step1);
								item.setIv_step2(R.drawable.step2);
								item.setIv_step3(R.drawable.step3);
								item.setIv_step4(R.drawable.step4);
								item.setReport("已报备");
								item.setGuide("已带看");
								item.setEnd("已结算");
								item.setDeal("已成交");
								break;
							// Any other id leaves the step images and labels unset on the item,
							// and the item is still added.
							default:
								break;
							}
							list.add(item);
							// Notifies after every append, so the list refreshes once per entry.
							adapter.notifyDataSetChanged();
						}
						 // Dismissed only after all entries are added. If parsing throws a
						 // JSONException, the catch below only logs it, and the dialog stays as it
						 // is.
						 dialog.dismiss();
		                }else {
		                	 dialog.dismiss();
		                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
		                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
		
		/**
		 * Fills the house spinner. Before the request it resets the spinner to its two fixed
		 * entries, and afterwards it appends each house name and keeps the matching houseAgentId
		 * in list_id.
		 */
		private class GetHouseTask extends AsyncTask<String, Void, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sp_house_list.clear();
				sp_house_list.add("选择楼盘");
				sp_house_list.add("不限");
					 sp_house_adapter = new ArrayAdapter<String>(context, R.layout.spinner_simple_item_2, sp_house_list);
					 sp_house.setAdapter(sp_house_adapter);
			}
			
			@Override
			protected String doInBackground(String... params) {
				String path = ServerUrl.GET_HOUSE;
				String[] key = {"areaId", "sortType", "pageNo", "pageCount","sign"};
				// Sends area 0 and sort 0, and asks for page 1 with a page size of 10000, so up to
				// 10000 houses come back in one request.
				String[] value = {"0", "0", "1", "10000", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
				 String result = util.getJsonContent(path, key, value, MyRecommendActivity.this);
				 return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						JSONArray array = json.getJSONArray("agentHouseList");
						for (int i=0; i<array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							// Name and id are added together so that list_id stays aligned with
							// the spinner positions, offset by two.
							sp_house_list.add(temp.getString("houseName"));
							list_id.add(temp.getString("houseAgentId"));
						}
		                }else {
		                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
		                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}						
			
		}
		
		/**
		 * Fills the status spinner the same way from statusList. Each entry's "value" becomes the
		 * label and its "id" goes to list_state_id, and an unsuccessful response is ignored
		 * without a toast.
		 */
		private class GetStateTask extends AsyncTask<String, Void, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sp_state_list.clear();
				sp_state_list.add("选择状态");
				sp_state_list.add("显示所有");
					 sp_state_adapter = new ArrayAdapter<String>(context, R.layout.spinner_simple_item_2, sp_state_list);
					 sp_state.setAdapter(sp_state_adapter);
			}
			
			@Override
			protected String doInBackground(String... params) {
				String path = ServerUrl.GET_STATE;
				String[] key = {"sign"};
				// Only the sign is sent, because the status list takes no filters.
				String[] value = {Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
				 String result = util.getJsonContent(path, key, value, MyRecommendActivity.this);
				 return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						JSONArray array = json.getJSONArray("statusList");
						for (int i=0; i<array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							sp_state_list.add(temp.getString("value"));
							list_state_id.add(temp.getString("id"));
						}
		                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}						
			
		}
}
