/*
 * Lists the agent's completed deals. onCreate shows a progress dialog, starts DealTask and
 * attaches a four-column CommssionAdapter to the shared list. DealTask fetches the same
 * customer-list endpoint as the commission screen. It keeps entries whose area id is at least 185
 * and not 187, packs customer name, phone, house subject and transaction date into CommissionItem
 * fields, and refreshes the adapter.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealActivity extends Activity implements View.OnClickListener {
	private ImageView avatar;
	private ImageButton back;
	private ListView listView;
	private CommssionAdapter adapter;
	private List<CommissionItem> list = new ArrayList<CommissionItem>();
	private HttpUtil util;
	private ProgressDialog dialog;
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		initWidgets();

		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		dialog.show();
		avatar.setOnClickListener(this);
		back.setOnClickListener(this);
		// The list view is looked up here, not in initWidgets, and must be set before setAdapter
		// below.
		listView = (ListView) findViewById(R.id.list_deal);
		// The task starts before the adapter exists. This is still ordered correctly because
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned.
		new DealTask().execute("");
		// true selects the layout that also shows the tax-deduction column, which here holds the
		// house subject.
		adapter = new CommssionAdapter(list, this, true);
		listView.setAdapter(adapter);
		if (SavaData.getAvatar(this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
		}
	}

	private void initWidgets() {
		avatar = (ImageView) findViewById(R.id.main_avatar);
		back = (ImageButton) findViewById(R.id.ib_back_deal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlike the commission screen, the avatar here always opens the profile, without checking
		// for a stored id.
		case R.id.main_avatar:
			Intent intent = new Intent(DealActivity.this,
					PersonInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_back_deal:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		}
	}

	private class DealTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.REPORT_CUSTOMER_LIST;
			String[] key = { "agentId", "houseId", "statusId", "sign" };
			String[] value = { SavaData.getId(DealActivity.this) + "", "0", "0",
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String s = util
					.getJsonContent(path, key, value, DealActivity.this);
			System.out.println("customer_list = " + s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					JSONArray jsonArray = jsonObject
							.getJSONArray("customerList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						JSONObject houseAgent = new JSONObject(
								object.getString("houseAgentId"));
						JSONObject houseBase = new JSONObject(
								houseAgent.getString("houseBaseId"));
						JSONObject area = new JSONObject(
								houseBase.getString("areaId"));
						// For example, areas 185, 186 and 188 pass, while 184 and 187 are dropped.
						if (area.getInt("id") >= 185 && area.getInt("id") != 187) {
							CommissionItem item = new CommissionItem();
							// The fields are reused by position: property holds the customer name
							// and commission holds the telephone.
							item.setProperty(object.getString("customerName"));
							item.setCommission(object
									.getString("customerTelephone"));
							item.setTaxdeduction(houseBase.getString("subject"));
							String str = object.getString("transactionTime");
							// Keeps the first ten characters, so transactionTime must be at least
							// ten characters long.
							String transactionTime = str.substring(0, 10);
							item.setState(transactionTime);
							list.add(item);
							System.out.println("i = " + i);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
