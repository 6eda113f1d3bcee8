/*
 * Shows the signed-in agent's commissions as a list. onCreate wires the header buttons, shows a
 * progress dialog, binds a CommssionAdapter to the shared list field and starts CommissionTask.
 * The task fetches the customer list in the background, then on the UI thread turns each entry
 * whose area id is 186 or 188 into a CommissionItem, appends it to that same list and notifies the
 * adapter. Tapping a row opens CommDetailActivity with that item's id.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

@SuppressLint("DefaultLocale")
public class CommissionActivity extends Activity {
	private ImageView avatar;
	private ImageButton back;
	private ListView listView;
	private CommssionAdapter adapter;
	private HttpUtil util;
	private ProgressDialog dialog;
	private List<CommissionItem> list = new ArrayList<CommissionItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission);
		initWidget();
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored id of 0 is treated as no signed-in user, so the avatar leads to the
				// login screen instead of the profile.
				if (SavaData.getId(CommissionActivity.this) != 0) {
					Intent intent = new Intent(CommissionActivity.this,
							PersonInfoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CommissionActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		dialog.show();

		// The adapter holds a reference to list, so rows that CommissionTask adds later show up
		// after notifyDataSetChanged. Passing false selects the row layout without the
		// tax-deduction column.
		adapter = new CommssionAdapter(list, CommissionActivity.this, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions match list indexes because the adapter's getItem reads list directly.
				CommissionItem item = (CommissionItem) adapter.getItem(position);
				Intent intent = new Intent(CommissionActivity.this,
						CommDetailActivity.class);
				intent.putExtra("comm_id", item.getId());
				startActivity(intent);
			}
		});

		// The adapter is already attached at this point, and onPostExecute runs on the main
		// thread, so the task can add rows to it safely.
		new CommissionTask().execute();
		if (SavaData.getAvatar(this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
		}
	}

	private void initWidget() {
		listView = (ListView) findViewById(R.id.list_commission);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		back = (ImageButton) findViewById(R.id.ib_back_report);
	}

	private class CommissionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.REPORT_CUSTOMER_LIST;
			String[] key = { "agentId", "houseId", "statusId", "sign" };
			// houseId and statusId are sent as "0". sign is the MD5 of ServerUrl.SIGN, uppercased.
			String[] value = { SavaData.getId(CommissionActivity.this) + "", "0", "0",
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String s = util.getJsonContent(path, key, value,
					CommissionActivity.this);
			System.out.println("s = " + s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					JSONArray jsonArray = jsonObject.getJSONArray("customerList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						// Each nested level is read as a string and parsed again. The chain
						// houseAgentId, houseBaseId, areaId must be complete, or a JSONException
						// stops the loop and only the earlier rows stay.
						JSONObject houseAgent = new JSONObject(object.getString("houseAgentId"));
						JSONObject houseBase = new JSONObject(houseAgent.getString("houseBaseId"));
						JSONObject area = new JSONObject(houseBase.getString("areaId"));
						// Only areas 186 and 188 pass; an entry in area 187 is skipped.
						if(area.getInt("id") == 186 || area.getInt("id") == 188){
							CommissionItem item = new CommissionItem();	
							item.setProperty(houseBase.getString("subject"));
							// Adds the 元 unit to the raw value, so "1500" is shown as "1500元".
							item.setCommission(object.getString("commission")+"元");
							item.setState(area.getString("value"));
							item.setId(object.getString("id"));
							list.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			} catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
