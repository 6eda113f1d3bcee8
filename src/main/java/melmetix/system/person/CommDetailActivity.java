/*
 * Shows one commission record. onCreate reads the comm_id extra, loads the saved avatar, wires the
 * avatar and back buttons, and then starts CustomerDetailTask with that id. The task posts
 * customerId and a sign through HttpUtil in the background. In onPostExecute it fills the text
 * views from the customer object in the JSON reply.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 起佣详情
 * @fileName CommDetailActivity.java
 * @Description: 起佣详情
 */ 
public class CommDetailActivity extends Activity {
	private TextView tv_customer_name;
	private TextView tv_customer_phone;
	private TextView tv_customer_subject;
	private TextView tv_recommend_money;
	private TextView tv_customer_get_commission;
	private TextView tv_customer_state;
	private TextView tv_customer_date;
	private ImageButton back;
	private HttpUtil util;
	private ImageView avatar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_detail);
		initWidgets();
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		// The progress dialog is handed to HttpUtil, which the task uses for its request.
		util = new HttpUtil(dialog);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		// The avatar is loaded only when an address has been saved.
		if (SavaData.getAvatar(CommDetailActivity.this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(CommDetailActivity.this), avatar);
		}
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(CommDetailActivity.this,PersonInfoActivity.class);
				startActivity(intent);
			}
		});
		back = (ImageButton) findViewById(R.id.ib_back_report);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		// 从上一个界面传进来的数据--customerId
		Intent intent = getIntent();
		// The id comes from the starting intent's comm_id extra. Without that extra, the request
		// carries null.
		String customerId = intent.getStringExtra("comm_id");
		new CustomerDetailTask().execute(customerId);
	}

	// 初始化控件
	private void initWidgets() {
		tv_customer_name = (TextView) findViewById(R.id.customer_name);
		tv_customer_phone = (TextView) findViewById(R.id.customer_phone);
		tv_customer_subject = (TextView) findViewById(R.id.customer_subject);
		tv_recommend_money = (TextView) findViewById(R.id.recommend_money);
		tv_customer_get_commission = (TextView) findViewById(R.id.customer_get_commission);
		tv_customer_state = (TextView) findViewById(R.id.customer_state);
		tv_customer_date = (TextView) findViewById(R.id.customer_date);
	}

	// 获取客户详情
	private class CustomerDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String path = ServerUrl.CUSTOMER_DETAIL;
			String[] key = { "customerId","sign" };
			// The value array lines up with key by index: customerId first, then the upper-case
			// MD5 sign.
			String[] value = { arg0[0],Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String json = util.getJsonContent(path, key, value,CommDetailActivity.this);
			System.out.println("json = " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// When success is false, nothing is filled and the views keep their layout text.
				if(jsonObject.getBoolean("success")){//如果success为true,请求成功
					// customer and status are read as strings and parsed again, which works
					// whether the server nests objects or sends them as JSON text.
					JSONObject object = new JSONObject(jsonObject.getString("customer"));
					tv_customer_name.setText(object.getString("customerName"));
					tv_customer_phone.setText(object.getString("customerTelephone"));
					tv_customer_subject.setText(object.getString("remark"));
					// Amounts get the yuan suffix, so a price of 1200 shows as 1200元.
					tv_recommend_money.setText(object.getString("transactionPrice")+"元");
					tv_customer_get_commission.setText(object.getString("commission")+"元");
					JSONObject status = new JSONObject(object.getString("status"));
					tv_customer_state.setText(status.getString("value"));
					tv_customer_date.setText(object.getString("transactionTime"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
