/*
 * Shows a paged list of houses loaded from the server in a pull-to-refresh list, and passes the
 * house picked through the adapter on to the host activity. onCreateView builds the list and
 * adapter and starts the first GetDataTask. Each task sends area "0", page START and page size
 * COUNT; onPostExecute appends the parsed HouseItems to the shared list, moves START on after a
 * success and refreshes the adapter. Pulling down calls adapter.clear() and resets START to 1;
 * pulling up fetches the next page. A message with what 1 from the adapter sets item and house_id,
 * then calls report() on the activity, which onAttach requires to implement Report.
 */
package melmetix.system.reportCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.HomePageAdapter;
import melmetix.system.homepage.HouseItem;
import melmetix.system.ui.PullToRefreshBase;
import melmetix.system.ui.PullToRefreshListView;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {
	private static RecommendFragment fragment;

	/**
	 * One instance is kept in a static field, so every caller shares the same item, house_id,
	 * START and loaded list.
	 */
	public static RecommendFragment getInstance() {
		if (fragment == null) {
			fragment = new RecommendFragment();
		}
		return fragment;
	}

	private HouseItem item;

	public HouseItem getItem() {
		return item;
	}

	public void setItem(HouseItem item) {
		this.item = item;
	}

	private int house_id;

	public int getHouse_id() {
		return house_id;
	}

	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	private ListView listView;
	private HomePageAdapter adapter;
	private HttpUtil util;
	private ProgressDialog dialog;
	private PullToRefreshListView mPullListView;
	private static final int mLoadDataCount = 100;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean mIsStart = true;

	private int mCurIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View v = (View) inflater.inflate(R.layout.fragment_recommend, null);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		// Shown before the first load; only onPostExecute dismisses it.
		dialog.show();

		mPullListView = (PullToRefreshListView) v
				.findViewById(R.id.fragment_list_recomend);
		listView = mPullListView.getRefreshableView();
		listView.setSelector(R.drawable.list_select);

		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);

		// The adapter gets this handler; a what-1 message carries the row position in arg1 and, in
		// its bundle, a list whose first element is the item list.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					// the first element of "f_list" is the adapter's item list
					List<HouseItem> list = (List) bundle
							.getParcelableArrayList("f_list").get(0);
					// item comes from the bundled list but house_id from the adapter's row at the
					// same position, so both must hold at least arg1 + 1 entries; parseInt throws
					// if the id is not an integer.
					setItem(list.get(msg.arg1));
					HouseItem item = (HouseItem) adapter.getItem(msg.arg1);
					setHouse_id(Integer.parseInt(item.getHouse_id()));
					// mCallback is set only in onAttach, so this needs the fragment to be
					// attached.
					mCallback.report();
					break;

				default:
					break;
				}
			}
		};
		// The field list is initialised when the fragment is built, so it is not null here, and
		// GetDataTask appends to this same list, which notifyDataSetChanged then shows.
		adapter = new HomePageAdapter(list, false, getActivity(), handler);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HouseItem item = (HouseItem) adapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						HouseDetailActivity.class);
				intent.putExtra("lau", item.getLau());
				intent.putExtra("lon", item.getLon());
				intent.putExtra("house_id", item.getHouse_id());
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						dialog.show();
						adapter.clear();
						// Without the reset the refresh would ask for the page after the last one
						// loaded instead of page 1.
						START = 1;
						new GetDataTask().execute(new String[] { "0" });
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						dialog.show();
						// START is left as it is, so this asks for the page after the last
						// successful load.
						new GetDataTask().execute(new String[] { "0" });
					}
				});

		new GetDataTask().execute(new String[] { "0" });
		return v;
	}

	public interface Report {
		public void report();
	}

	private Report mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement Report makes the cast fail; the new exception carries
			// no message.
			mCallback = (Report) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}

	private List<HouseItem> list = new ArrayList<HouseItem>();
	/**
	 * 加载第几页
	 */
	private int START = 1;
	/**
	 * 每页加载多少条
	 */
	private int COUNT = 5;
	
	private int id = 0;

	/**
	 * 加载数据
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = ServerUrl.GET_HOUSE;
			String[] keys = { "areaId", "sortType", "pageNo", "pageCount",
					"sign" };
			
				System.out.println("start = " + START);
				// After two successful loads START is 3, so the request sends pageNo "3" and
				// pageCount "5"; sign is the upper-case MD5 hex of ServerUrl.SIGN.
				String[] values = { params[0], "0", START + "", COUNT + "",
						Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
				String content = util.getJsonContent(url, keys, values,
						getActivity());
				return content;
			

		}

		@Override
		protected void onPostExecute(String result) {
			// More data is assumed on every reply; only an empty page sets it to false again
			// below.
			mPullListView.setHasMoreData(true);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			setLastUpdateTime();
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getBoolean("success")) {
					dialog.dismiss();
					// Moved on only after a success, so a failed page is asked for again with the
					// same number.
					START++;
					JSONArray array = jo.getJSONArray("agentHouseList");
					for (int i = 0; i < array.length(); i++) {
						HouseItem item = new HouseItem();
						JSONObject obj = array.getJSONObject(i);
						item.setHouse_id(obj.getString("houseAgentId"));
						item.setHouseAddress(obj.getString("address"));
						item.setHouseNmae(obj.getString("houseName"));
						item.setHouseState(obj.getString("commission") + "元");
						item.setHouseSale(obj.getString("price") + "元/㎡");
						item.setImageUrl(obj.getString("thumb"));
						list.add(item);
					}
					// 没有更多数据
					if (array.length() == 0) {
						// A fragment left while the page loaded has no activity to toast in.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "没有更多了",
									Toast.LENGTH_SHORT).show();
						 // START was already incremented, so a later pull up asks for the page
						 // after the empty one.
						 mPullListView.setHasMoreData(false);
					}
				} else {
					// 查询失败
					if (getActivity() != null)
						Toast.makeText(getActivity(), jo.getString("message"),
								Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			// Runs whatever the outcome, so rows added before a parse error are still shown.
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A zero time gives an empty label; otherwise month, day, hour and minute in the default
	 * locale and time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
}
