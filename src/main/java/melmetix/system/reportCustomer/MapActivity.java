/*
 * Shows one property's location on a map. The coordinates come from the "houseLau" and "houseLon"
 * extras and go through BDMapUtils.tenxunToBDCoordinate. The map is centred there, marked, and
 * zoomed to level 15. The map view's lifecycle is forwarded in onResume, onPause and onDestroy.
 * The class also holds helpers for device location tracking, a paged house-list request and
 * external navigation. These share the dialog, util, list, START, COUNT, adapter and mPullListView
 * fields.
 */
package melmetix.system.reportCustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.tools.Point;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.altavik.system.common.ServerUrl;

import melmetix.system.AppContext;
import melmetix.system.R;
import melmetix.system.homepage.HomePageAdapter;
import melmetix.system.homepage.HouseItem;
import melmetix.system.ui.PullToRefreshListView;
import melmetix.system.util.BDMapUtils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private ImageButton back;
	private LocationClient mLocationClient = null;
	/**
	 * Listener instance registered with the LocationClient in initLocation.
	 */
	private BDLocationListener myListener = new MyLocationListenner();
	private boolean isFirstLoc = true;// 是否首次定位
	private HttpUtil util;
	private ProgressDialog dialog;
	private List<HouseItem> list = new ArrayList<HouseItem>();

	private HomePageAdapter adapter;

	// 上啦刷新，下拉加载相关变量
	private PopupWindow popWindow;
	private ListView listview;
	/**
	 * START is the page number requested next, starting at 1. COUNT is the page size sent as
	 * pageCount.
	 */
	private int START = 1;
	private int COUNT = 10;
	private PullToRefreshListView mPullListView;

	/**
	 * Format for the pull list's last-updated label, giving for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppContext app = (AppContext) getApplication();
		// The map manager is created once and kept on the AppContext, so later launches of this
		// activity reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(app);
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		setContentView(R.layout.activity_map);
		initWidgets();
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
		// LatLng takes latitude first, so the converted point's y is used as latitude and its x as
		// longitude. A missing extra falls back to 1.
		Point point = BDMapUtils.tenxunToBDCoordinate(getIntent()
				.getDoubleExtra("houseLau", 1),
				getIntent().getDoubleExtra("houseLon", 1));
		LatLng cenpt = new LatLng(point.y, point.x);
		BDMapUtils.setCenterPoint(cenpt, mBaiduMap);
		BDMapUtils.addMarker(mBaiduMap, R.drawable.loc_log, cenpt);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);

			}
		});
		// Parses to 15.0f. The zoom is animated after the centre and marker are set.
		float zoomlevel = Float.parseFloat("15");
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomlevel);
		mBaiduMap.animateMapStatus(u);
		
		// HttpUtil is built around this dialog. It is the util used by GetDataTask.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
	}

	private void initWidgets() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		back = (ImageButton) findViewById(R.id.ib_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Setting mMapView to null after destroying it is what makes MyLocationListenner drop
		// later fixes.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		// Starting after setLocOption means the listener receives bd09ll fixes, with address and
		// direction, every 5000 ms.
		mLocationClient.start();
	}

	/**
	 * 监听函数，定位后地图的移动点
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Feeds the fix radius, heading and position to the map's location layer, which
			// initLocation enabled.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera. Later fixes update the location marker without
			// re-centring.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());// 定位当前位置的经纬度
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void setLastUpdateTime(){
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	/**
	 * A time of 0 yields an empty label instead of a formatted date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/*
	 * 上啦刷新下啦加载所要执行的异步任务
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_HOUSE;
			String[] key = { "areaId", "sortType", "pageNo", "pageCount", "sign" };
			// params[0] is the area id and params[1] is the sort type. START and COUNT are sent as
			// text page parameters.
			String[] value = { params[0], params[1],	START + "", COUNT + "", Md5.getMD5Str(ServerUrl.SIGN)
							.toUpperCase() };
			String s = util.getJsonContent(path, key, value, MapActivity.this);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both pull states are completed and hasMoreData is reset before parsing, so the list
			// stops its spinner even when the response fails.
			mPullListView.setHasMoreData(true);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			setLastUpdateTime();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					// The page number advances only on success, so a failed request asks for the
					// same page again. After page 1 succeeds, the next request asks for page 2.
					START++;
					JSONArray array = jsonObject.getJSONArray("agentHouseList");
					for (int i = 0; i < array.length(); i++) {
						HouseItem item = new HouseItem();
						JSONObject object = array.getJSONObject(i);
						item.setHouse_id(object.getString("houseAgentId"));
						item.setHouseAddress(object.getString("address"));
						item.setHouseNmae(object.getString("houseName"));
						item.setHouseState(object.getString("commission"));
						item.setHouseSale(object.getString("price") + "元/㎡");
						item.setImageUrl(object.getString("thumb"));
						list.add(item);
					}
					// An empty page turns off further pull-up loading.
					if (array.length() == 0) {
						Toast.makeText(MapActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						mPullListView.setHasMoreData(false);
					}
				} else {
					Toast.makeText(MapActivity.this, jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on every outcome, including a parse error, so the adapter reflects whatever
			// items were appended.
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/*
	 * 此activity中的导航页面
	 */
	private void navigation() {
		// Navigation uses fixed start and end coordinates.
		double lau1 = 30.57457;
		double lon1 = 104.07987;
		double lau2 = 30.57786;
		double lon2 = 104.07156;
		LatLng p1 = new LatLng(lau1, lon1);
		LatLng p2 = new LatLng(lau2, lon2);
		NaviParaOption para = new NaviParaOption();
		para.startPoint(p1);
		para.startName("从这里开始");
		para.endPoint(p2);
		para.endName("从这里结束");
		try {
			// When the navigation call throws BaiduMapAppNotSupportNaviException, the catch block
			// offers to install the map app.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the user to obtain the latest map app.
					OpenClientUtil.getLatestBaiduMapApp(MapActivity.this);
				}
			});

			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}
}
