/*
 * Shows the signed-in agent's customers in a pull-to-refresh list, filtered by a house spinner and
 * a status spinner. When the view is created, GetHouseTask and GetStateTask refill each spinner
 * with two fixed entries followed by server entries, and keep the server ids in parallel lists.
 * Choosing a spinner entry or pulling down starts CustomerList with the current house_id and
 * state_id. Its result is parsed on the main thread and appended to the list the CustomerAdapter
 * shows. One ProgressDialog is shown before each load and dismissed when CustomerList finishes.
 * Listeners are attached in onActivityCreated, after the views exist.
 */
package melmetix.system.mycustomer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.CustomerDetailActivity;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.ui.PullToRefreshBase;
import melmetix.system.ui.PullToRefreshBase.OnRefreshListener;
import melmetix.system.ui.PullToRefreshListView;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFragment extends Fragment implements OnClickListener {
	private ImageView avatar;
	private ProgressDialog dialog;
	private HttpUtil util;
	private Spinner sp_state, sp_house;
	/**
	 * Spinner entries: index 0 and 1 are fixed labels, and server entries follow from index 2.
	 */
	private List<String> sp_state_list = new ArrayList<String>();
	private List<String> sp_house_list = new ArrayList<String>();
	private ArrayAdapter<String> sp_state_adapter, sp_house_adapter;
	/**
	 * House ids from the server; list_id.get(i) belongs to spinner position i + 2.
	 */
	private List<String> list_id = new ArrayList<String>();
	/**
	 * Status ids from the server; list_state_id.get(i) belongs to spinner position i + 2.
	 */
	private List<String> list_state_id = new ArrayList<String>();
	/**
	 * True until the house spinner first reports position 0, which starts the initial unfiltered
	 * load; after that, position 0 loads nothing.
	 */
	private boolean isAutoSelect = true;
	private static CustomerFragment fragment;
	/**
	 * Rows handed to CustomerAdapter; CustomerList adds parsed customers to this same list.
	 */
	private List<CustomerItem> list = new ArrayList<CustomerItem>();
	private CustomerAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	/**
	 * Current filters sent to CustomerList, with 0 for the "no limit" and "show all" entries. Each
	 * spinner keeps the other's value, so choosing a house keeps the chosen status.
	 */
	private int house_id = 0;
	private int state_id = 0;
	private ImageView iv_house, iv_state;
	/**
	 * Last positions reported by the spinners; position_house is reapplied on pull-down.
	 */
	private int position_state;
	private int position_house;

	/**
	 * 单例设计模式
	 */
	public static CustomerFragment getInstance() {
		// Created lazily on the first call; later calls return the same object held in the static
		// field.
		if (fragment == null) {
			fragment = new CustomerFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_customer, null);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		avatar = (ImageView) v.findViewById(R.id.main_avatar);
		sp_house = (Spinner) v.findViewById(R.id.fragment_choice_house);
		sp_state = (Spinner) v.findViewById(R.id.customer_state);
		iv_house = (ImageView) v.findViewById(R.id.choice_house);
		// The arrow icons open the spinner dropdowns by forwarding a click to the spinner.
		iv_house.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sp_house.performClick();
			}
		});
		iv_state = (ImageView) v.findViewById(R.id.choice_state);
		iv_state.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sp_state.performClick();
			}
		});
		avatar.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_mycustomer);
		// Only pull-down refresh is enabled; loading more on scroll is turned off.
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		listView = mPullListView.getRefreshableView();
		adapter = new CustomerAdapter(list, getActivity());
		listView.setSelector(R.drawable.list_select);
		listView.setAdapter(adapter);
		// No customer load starts here. The first one is started by the house spinner listener at
		// position 0 (see isAutoSelect) once GetHouseTask has set its entries.
		new GetHouseTask().execute();
		new GetStateTask().execute();
		return v;
	}

	/**
	 * Month-day hour:minute pattern for the pull header's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date. setLastUpdateTime passes
		// the current clock, so it does not reach this case.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						dialog.show();
						// The adapter is cleared before the request starts, so the refreshed rows
						// replace the old ones instead of being appended to them.
						adapter.clear();
						new CustomerList()
								.execute(new String[] { "" + house_id,
										"" + state_id });
						// The spinner entries are reset to their two fixed labels and fetched
						// again. GetHouseTask and GetStateTask clear and refill the same lists
						// once more in onPreExecute.
						sp_state_list.clear();
						sp_house_list.clear();
						sp_state_list.add("选择状态");
						sp_state_list.add("显示所有");
						sp_house_list.add("选择楼盘");
						sp_house_list.add("不限");
						sp_house.setSelection(position_house);
						new GetHouseTask().execute();
						new GetStateTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomerItem item = (CustomerItem) adapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						CustomerDetailActivity.class);
				intent.putExtra("customerId", item.getId());
				startActivity(intent);
			}
		});
		sp_state.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CustomerFragment.this.position_state = position;
				// Position 0 is the placeholder label and loads nothing. Position 1 clears the
				// status filter. From position 2 on, the id is read at position - 2; for example,
				// position 3 uses list_state_id.get(1), the second status the server sent.
				if (position != 0) {
					if (position == 1) {
						dialog.show();
						state_id = 0;
						adapter.clear();
						new CustomerList().execute(new String[] {
								"" + house_id, "" + state_id });
					} else {
						dialog.show();
						adapter.clear();
						state_id = Integer.parseInt(list_state_id
								.get(position - 2));
						System.out.println("state = " + state_id);
						new CustomerList().execute(new String[] {
								"" + house_id, "" + state_id });
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_house.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CustomerFragment.this.position_house = position;
				// Position 0 loads the unfiltered list only on the first callback, while
				// isAutoSelect is true. Position 1 clears the house filter and keeps state_id.
				// Later positions map into list_id the same way the status spinner maps into
				// list_state_id.
				if (position == 0) {
					if (isAutoSelect) {
						dialog.show();
						adapter.clear();
						new CustomerList().execute(new String[] { "0", "0" });
						isAutoSelect = false;
					}
				} else if (position == 1) {
					dialog.show();
					house_id = 0;
					adapter.clear();
					new CustomerList().execute(new String[] { "" + house_id,
							"" + state_id });
				} else {
					dialog.show();
					// For example, position 2 reads list_id.get(0), the first house the server
					// returned; parseInt throws if that id is not a decimal integer.
					house_id = Integer.parseInt(list_id.get(position - 2));
					adapter.clear();
					System.out.println("house = " + house_id);
					new CustomerList().execute(new String[] { "" + house_id,
							"" + state_id });
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a changed stored avatar URL is shown on return; with no stored
		// URL the current image stays.
		String avatarUrl = SavaData.getAvatar(getActivity());
		if (avatarUrl != null) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// Runs the input command in a separate process through Runtime.exec; only a failure to
			// start that process is caught, and it is just printed.
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec("input keyevent 4");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case R.id.main_avatar:
			// A stored id of 0 opens LoginActivity; any other id opens PersonInfoActivity.
			if (SavaData.getId(getActivity()) != 0) {
				Intent intent_user = new Intent(getActivity(),
						PersonInfoActivity.class);
				startActivity(intent_user);
			} else {
				Intent intent_login = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		default:
			break;
		}
	}

	private class GetHouseTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the spinner gets a fresh adapter
			// holding just the two fixed labels while the house names load.
			sp_house_list.clear();
			// ids are kept parallel to the spinner entries after the two fixed ones
			list_id.clear();
			sp_house_list.add("选择楼盘");
			sp_house_list.add("不限");
			sp_house_adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_simple_item_2, sp_house_list);
			sp_house.setAdapter(sp_house_adapter);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_HOUSE;
			// Asks for page 1 with a page size of 10000, so one page can hold up to 10000 houses;
			// areaId and sortType are sent as 0.
			String[] key = new String[] { "areaId", "sortType", "pageNo",
					"pageCount", "sign" };
			// The sign is the upper-case MD5 of ServerUrl.SIGN, the same value every request in
			// this class sends.
			String[] value = new String[] { "0", "0", "1", "10000",
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String result = util.getJsonContent(path, key, value,
					getActivity());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A result that is not a valid JSON object ends in the catch block and leaves only
				// the two fixed labels.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					JSONArray array = jsonObject.getJSONArray("agentHouseList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject houseJson = array.getJSONObject(i);
						sp_house_list
								.add(houseJson.getString("houseName"));
						list_id.add(houseJson
								.getString("houseAgentId"));
					}
				} else {
					// The server message is shown only while the fragment is still attached to an
					// activity.
					if (getActivity() != null)
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT)
								.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class GetStateTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Same reset as GetHouseTask: the two fixed labels come first, then the status names
			// from the server.
			sp_state_list.clear();
			// ids are kept parallel to the spinner entries after the two fixed ones
			list_state_id.clear();
			sp_state_list.add("选择状态");
			sp_state_list.add("显示所有");
			sp_state_adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_simple_item_2, sp_state_list);
			sp_state.setAdapter(sp_state_adapter);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_STATE;
			// Only the sign is sent; the status request takes no filter.
			String[] key = new String[] { "sign" };
			String[] value = new String[] { Md5.getMD5Str(ServerUrl.SIGN)
					.toUpperCase() };
			String result = util.getJsonContent(path, key, value,
					getActivity());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// When success is false, nothing is shown to the user and the spinner keeps only
				// its two fixed labels.
				if (jsonObject.getBoolean("success")) {
					JSONArray array = jsonObject.getJSONArray("statusList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject stateJson = array.getJSONObject(i);
						sp_state_list.add(stateJson.getString("value"));
						list_state_id.add(stateJson.getString("id"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class CustomerList extends AsyncTask<String, Void, String> {
		// Taken on the main thread when the task is made: the fragment may have left its activity
		// before doInBackground runs, and getActivity() then returns null.
		private final Context context = getActivity();

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the house id and params[1] the status id, both as decimal strings,
			// where "0" means no filter; the agent id comes from stored data.
			String path = ServerUrl.REPORT_CUSTOMER_LIST;
			String[] key = new String[] { "agentId", "houseId", "statusId",
					"sign" };
			String[] value = new String[] {
					"" + SavaData.getId(context), params[0], params[1],
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String result = util.getJsonContent(path, key, value,
					context);
			System.out.println("customer_list = " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The pull header is reset and stamped once the response parses, before success is
				// checked, so a server-side failure still ends the refresh animation.
				if (mPullListView != null) {
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					setLastUpdateTime();
				}
				if (jsonObject.getBoolean("success")) {
					JSONArray array = jsonObject.getJSONArray("customerList");
					for (int i = 0; i < array.length(); i++) {
						CustomerItem item = new CustomerItem();
						JSONObject customerJson = array.getJSONObject(i);
						item.setId(customerJson.getString("id"));
						// houseAgentId, houseBaseId and areaId each hold a JSON object encoded as
						// a string, so each one is parsed again. The address comes from the house
						// base's subject.
						JSONObject houseAgentJson = new JSONObject(customerJson
								.getString("houseAgentId"));
						JSONObject houseBaseJson = new JSONObject(houseAgentJson
								.getString("houseBaseId"));
						JSONObject areaJson = new JSONObject(houseBaseJson
								.getString("areaId"));
						item.setAddress(houseBaseJson.getString("subject"));
						item.setName(customerJson.getString("customerName"));
						item.setPhone(customerJson
								.getString("customerTelephone"));
						// Each value from 181 to 188 sets the four step icons and the four
						// progress labels; any other value leaves them unset. For example, an id
						// of "186" sets step1, step2 and step3, leaves step4 as the plain step
						// icon, and marks settlement as 待结算.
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
						}
						list.add(item);
						// The adapter is notified after each added row, not once after the loop.
						adapter.notifyDataSetChanged();
					}
					dialog.dismiss();
				} else {
					dialog.dismiss();
					if (getActivity() != null)
						Toast.makeText(getActivity(), jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The dialog is dismissed on a parse error too, so a malformed response does not
				// leave it showing.
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Callback interface with one int position; what that position refers to is left to its
	 * implementers.
	 */
	public interface ChangeFragment {
		public void change(int position);
	}
}
