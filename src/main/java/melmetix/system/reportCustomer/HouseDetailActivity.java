/*
 * Shows one property's details for the id passed as the "house_id" extra and lets the user add it
 * to or remove it from their collection. HouseDetailTask loads the detail JSON and fills the text
 * views, the thumbnail and the floor-plan grid. It also sets collect_flag, X, Y and house_name,
 * which later clicks read. AddCollectTask and DeleteCollectTask flip collect_flag and the collect
 * icon when the server reports success. Clicks open the detail-info page, the map with X and Y,
 * the floor-plan viewer or the report page, or return the property as an activity result.
 */
package melmetix.system.reportCustomer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseDetailActivity extends Activity implements View.OnClickListener{
	private LinearLayout group;
	private ScrollView scrollView;
	private GridView gridView;
	private TextView tv_house_name,tv_house_title,tv_house_time,tv_house_price,tv_house_info;
	private TextView tv_address,tv_detail_info,tv_commission;
	private Button report;
	private ImageView iv_collect;
	private ProgressDialog dialog;
	private HttpUtil util;
	/**
	 * Map coordinates from the detail's mapX and mapY. They stay 0.0 until HouseDetailTask
	 * succeeds, so opening the map earlier sends zeros.
	 */
	private double X,Y;
	/**
	 * The property subject without the area suffix. It is null until the detail loads, and it is
	 * what the report page or the caller receives.
	 */
	private String house_name;
	private boolean flag = true;
	private ImageAdapter imageAdapter;
	private ImageView iv_thumb;
	/**
	 * Backing list shared with imageAdapter. HouseDetailTask appends to it in place and then
	 * notifies the adapter, so the grid is never handed a new list.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();
	private ImageButton back;
	/**
	 * Raw "isCollection" value from the server, where 0 means the property is not yet collected.
	 */
	private int isCollect;
	/**
	 * True when the icon shows "not collected", so a tap adds the property. False makes a tap
	 * delete it. It starts true and is then set from the detail response and by the two collect
	 * tasks.
	 */
	private boolean collect_flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);
		initWdigets();
		scrollView.smoothScrollTo(0, 20);
		// The detail is fetched only when house_id is present. The dialog is created first because
		// HttpUtil is built around it, and both always are, for the collect icon's requests.
		dialog = new ProgressDialog(this);
		util = new HttpUtil(dialog);
		if(getIntent().getStringExtra("house_id") != null){
			dialog.show();
			new HouseDetailTask().execute();
		}
		tv_detail_info.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		report.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// The adapter is created after the detail task has started, but this still works.
		// onPostExecute runs on the UI thread, so it cannot run before onCreate returns and
		// imageAdapter is set.
		imageAdapter = new ImageAdapter(list, HouseDetailActivity.this);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(HouseDetailActivity.this, ApartActivity.class);
				// Every image URL goes out under an indexed key, so three images become url0, url1
				// and url2 with count 3. The tapped grid position is also sent, presumably so the
				// viewer can open on that image.
				for(int i=0;i<imageAdapter.getCount();i++){
					ImageItem im = imageAdapter.getItem(i);
					intent.putExtra("url"+i, im.getImageUrl());
				}
				intent.putExtra("count", imageAdapter.getCount());
				intent.putExtra("id", getIntent().getStringExtra("house_id"));
				intent.putExtra("position", arg2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Must run before onCreate registers its click listeners, because it assigns the view fields
	 * those calls use.
	 */
	private void initWdigets() {
		iv_thumb = (ImageView) findViewById(R.id.house_detail_path);
		group = (LinearLayout) findViewById(R.id.gruop_change);
		tv_detail_info = (TextView) findViewById(R.id.house_detail_info);
		scrollView = (ScrollView) findViewById(R.id.house_detail_scroll);
		gridView = (GridView)findViewById(R.id.gv_apartment);
		tv_address = (TextView) findViewById(R.id.house_address);
		tv_commission = (TextView) findViewById(R.id.money);
		tv_house_name = (TextView) findViewById(R.id.house_name);
		tv_house_title = (TextView)findViewById(R.id.house_descrip);
		tv_house_time = (TextView)findViewById(R.id.house_time);
		tv_house_price = (TextView)findViewById(R.id.house_price);
		tv_house_info = (TextView)findViewById(R.id.house_info);
		report = (Button) findViewById(R.id.house_report_customer);
		back = (ImageButton) findViewById(R.id.ib_back);
		iv_collect = (ImageView) findViewById(R.id.collect_house);
		
		iv_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only adding requires login, which means SavaData.getId must be non-zero. The
				// delete branch is reached only after collect_flag became false, which happens
				// after a successful add or a detail response saying the property is collected.
				if(collect_flag){
					//已登录则收藏，未登录则提示先登录
					if(SavaData.getId(HouseDetailActivity.this) != 0){
						new AddCollectTask().execute();
					}
					else
						Toast.makeText(HouseDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
				else
					new DeleteCollectTask().execute();
			}

		});
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Called after finish() so the exit animation replaces the default transition for this
			// close.
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.house_detail_info:{
			Intent intent = new Intent(HouseDetailActivity.this, DetailInfoActivity.class);
			intent.putExtra("house_id", getIntent().getStringExtra("house_id"));
			startActivity(intent);
			}
			break;
		case R.id.house_address:{
			Intent intent = new Intent(HouseDetailActivity.this, MapActivity.class);
			// X and Y go out as "houseLau" and "houseLon". MapActivity reads them with a default
			// of 1 when they are absent.
			intent.putExtra("houseLau", X);
			intent.putExtra("houseLon", Y);
			startActivity(intent);
			}
			break;
		case R.id.house_report_customer:{
			//带有flag时跳转到报备页面，否则把楼盘名称和id作为结果返回
			if(getIntent().getStringExtra("flag") != null){
				Intent intent = new Intent(HouseDetailActivity.this, ReportActivity.class);
				intent.putExtra("recommend_name", house_name);
				intent.putExtra("launch_id", getIntent().getStringExtra("house_id"));
				startActivity(intent);
			}
			else{
				// Used when another screen started this one to pick a property: it gets RESULT_OK
				// with the name and the id.
				Intent intent = new Intent();
				intent.putExtra("house_name", house_name);
				intent.putExtra("detail_id", getIntent().getStringExtra("house_id"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the house id, the agent id from SavaData and a sign, which is the upper-case MD5 of
	 * ServerUrl.SIGN. A JSON parse error only prints a stack trace and leaves collect_flag and the
	 * icon unchanged.
	 */
	private class AddCollectTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.ADD_COLLECT;
			String[] key = {"houseId","angentId","sign"};
			String[] value = {getIntent().getStringExtra("house_id"),SavaData.getId(HouseDetailActivity.this)+"",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.postJsonContent(path,key,value,HouseDetailActivity.this);
			System.out.println("s = " + s);
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					collect_flag = false;
					iv_collect.setBackgroundResource(R.drawable.already_collect);
					Toast.makeText(HouseDetailActivity.this, "收藏成功,可到“我的收藏”页面查看收藏信息", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(HouseDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Same request shape as AddCollectTask, sent to the delete endpoint. On success it resets
	 * collect_flag to true so the next tap adds again.
	 */
	private class DeleteCollectTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.DELETE_COLLECT;
			String[] key = {"houseId","angentId","sign"};
			String[] value = {getIntent().getStringExtra("house_id"),SavaData.getId(HouseDetailActivity.this)+"",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.postJsonContent(path,key,value,HouseDetailActivity.this);
			System.out.println(s);
			System.out.println("houseId = "+ getIntent().getStringExtra("house_id") +"angentId = " + SavaData.getId(HouseDetailActivity.this));
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					collect_flag = true;
					iv_collect.setBackgroundResource(R.drawable.collect);
					Toast.makeText(HouseDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(HouseDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
			
		}
	}
	/**
	 * 获取楼盘的详细信息
	 */
	private class HouseDetailTask extends AsyncTask<String, Void , String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Sends houseId, the logged-in user id (the server returns isCollection for that user)
			// and the same upper-case MD5 sign, as a GET through HttpUtil.
			String path = ServerUrl.HOUSE_DETAIL;
			String[] key = {"houseId","userId","sign"};
			String[] value = {getIntent().getStringExtra("house_id"),SavaData.getId(HouseDetailActivity.this)+"",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.getJsonContent(path, key, value, HouseDetailActivity.this);
			System.out.println("detail = " + s);
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The dialog is dismissed before parsing so it closes even when the response is
				// not valid JSON. A JSONException part-way leaves the views filled so far as they
				// are.
				dialog.dismiss();
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					// The data is nested as houseAgentDetail, then preAgent, then houseBaseId,
					// then areaId. Each level is read with getString and parsed again as a new
					// JSONObject.
					JSONObject detailJson = new JSONObject(jsonObject.getString("houseAgentDetail"));
					JSONObject preAgentJson = new JSONObject(detailJson.getString("preAgent"));
					isCollect = preAgentJson.getInt("isCollection");
					System.out.println("isCollect = " + isCollect);
					if(isCollect == 0){
						iv_collect.setBackgroundResource(R.drawable.collect);
						collect_flag = true;
					}
					else{
						iv_collect.setBackgroundResource(R.drawable.already_collect);
						collect_flag = false;
					}
					tv_commission.setText(preAgentJson.getString("commission") + "佣金");
					JSONObject houseBaseJson = new JSONObject(preAgentJson.getString("houseBaseId"));
					JSONObject areaJson = new JSONObject(houseBaseJson.getString("areaId"));
					// The shown name is subject plus the area value in full-width parentheses.
					// house_name keeps only the subject.
					tv_house_name.setText(houseBaseJson.getString("subject") + "（"+areaJson.getString("value")+"）");
					house_name = houseBaseJson.getString("subject");
					String text = "佣金："+ preAgentJson.getString("commission");
					SpannableString word = new SpannableString (text);
					TextAppearanceSpan span = new TextAppearanceSpan (HouseDetailActivity.this,R.style.TextStyle);
					// The span starts at index 3, the length of the "佣金：" prefix, so only the
					// value is styled. For "佣金：5000", characters 3 to 7 ("5000") get
					// R.style.TextStyle.
					word.setSpan(span, 3, text.length(), Spanned. SPAN_EXCLUSIVE_EXCLUSIVE );
					tv_house_title.setText(word);
					tv_house_time.setText("开盘：" + houseBaseJson.getString("openAtDes"));
					tv_house_price.setText("均价" + houseBaseJson.getString("housePrice") + "/㎡");
					tv_address.setText("楼盘位置（" + houseBaseJson.getString("sellAddress") + "）");
					String propertyType = houseBaseJson.getString("propertyType");
					// Splitting on "&nbsp" and joining the pieces removes every occurrence. For
					// example, "A&nbspB" becomes "AB".
					String[] info = propertyType.split("&nbsp");
					StringBuilder builder = new StringBuilder("");
					for(int i=0;i<info.length;i++)
						builder.append(info[i]);
					tv_house_info.setText("房源类型：" + builder);
					
					X = houseBaseJson.getDouble("mapX");
					Y = houseBaseJson.getDouble("mapY");
					
					//获取楼盘缩略图
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_load1)
					.showImageForEmptyUri(R.drawable.default_load1)
					.showImageOnFail(R.drawable.default_load1)
					.cacheInMemory(true).cacheOnDisk(true).build();
					// The same placeholder is used while loading, for an empty URL and on failure.
					// Images are cached in memory and on disk.
					ImageLoader.getInstance().displayImage(houseBaseJson.getString("thumb"), iv_thumb, options);
					
					//户型图片和介绍
					System.out.println("array = " + detailJson.getJSONArray("houseTypeImage"));
					JSONArray array = detailJson.getJSONArray("houseTypeImage");
					// Each houseTypeImage entry becomes one ImageItem holding its "src" URL and
					// "roomStr" text. The items are appended to the shared list in server order.
					for(int i=0;i<array.length();i++){
						JSONObject imageJson = array.getJSONObject(i);
						ImageItem im = new ImageItem();
						im.setImageUrl(imageJson.getString("src"));
						im.setIntroduction(imageJson.getString("roomStr"));
						list.add(im);
					}
					imageAdapter.notifyDataSetChanged();
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
