/*
 * Collects a customer's name and mobile number plus one chosen house, then posts a report to the
 * server. The house id can come from the launching intent or from the picker screen's result, and
 * the chosen house appears as a one-row list inside a scroll view whose height is set by hand. The
 * contact picker fills in the name and number fields. Confirm checks the fields in order, then
 * runs a background task that encrypts both phone numbers, signs the request and shows the
 * server's reply as a toast. The fields id, list and adapter are shared by the handler, the result
 * callbacks and the height fix.
 */
package melmetix.system.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.reportCustomer.ReportFragment;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity implements View.OnClickListener {
	private Button confirm;
	private ImageButton back;
	private TextView tv_intention;
	private ListView listView;
	private List<ReportHouseItem> list;
	private ReportHouseAdapter adapter;
	private ImageButton ib_back;
	private ImageView avatar;
	private String id;
	private ProgressDialog dialog;
	private HttpUtil util;
	private ScrollView scrollView;
	private RelativeLayout relativeLayout;
	private FrameLayout frameHide;
	private FrameLayout frameShow;
	private GestureDetector mGestureDetector;
	private GestureDetector mGestureDetector_show;
	private ImageView iv_call;
	private EditText et_name, et_number;//报备客户的姓名,电话号码
	private ReportHouseItem item;
	/**
	 * Receives the adapter's row-delete message. The bundle holds the current list as element 0 of
	 * a parcelable array list, and arg1 is the row position. Removing that row and blanking id
	 * means confirm will ask for a house again before it allows another report.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ArrayList arrayList = msg.getData()
					.getParcelableArrayList("list");
			list = (List) arrayList.get(0);
			list.remove(msg.arg1);
			id = "";
			adapter.notifyDataSetChanged();
			fixListViewHeight(listView);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initWidgets();

		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		// Only launches that carry a "recommend_name" extra show a house row at start. The
		// matching id was already read in initWidgets from report_id or launch_id, because
		// initWidgets runs before this check.
		if (getIntent().getStringExtra("recommend_name") != null) {
			item = new ReportHouseItem();
			item.setHouse_name(getIntent().getStringExtra("recommend_name"));
			item.setDelete(R.drawable.delete);
			item.setLine(R.color.gray);
			list = new ArrayList<ReportHouseItem>();
			list.add(item);
			adapter = new ReportHouseAdapter(list, ReportActivity.this, handler);
			listView.setAdapter(adapter);
			fixListViewHeight(listView);
		}
	}

	private void initWidgets() {
		tv_intention = (TextView) findViewById(R.id.chose_my_intention);
		frameHide = (FrameLayout) findViewById(R.id.fram_hide);
		frameShow = (FrameLayout) findViewById(R.id.fram_show);
		scrollView = (ScrollView) findViewById(R.id.process_view);
		relativeLayout = (RelativeLayout) findViewById(R.id.process_ll);
		iv_call = (ImageView) findViewById(R.id.report_call);
		et_name = (EditText) findViewById(R.id.report_name);
		et_number = (EditText) findViewById(R.id.report_number);
		ib_back = (ImageButton) findViewById(R.id.ib_back_report);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		listView = (ListView) findViewById(R.id.lv_report);
		confirm = (Button) findViewById(R.id.report_confirm);

		frameHide.setOnClickListener(this);
		frameShow.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_intention.setOnClickListener(this);
		avatar.setOnClickListener(this);
		confirm.setOnClickListener(this);

		// Both gesture listeners are inner classes of the ReportFragment instance, so swipes on
		// the two frames move relativeLayout through that fragment's code.
		ReportFragment reportFragment = ReportFragment.getInstance();
		mGestureDetector = new GestureDetector(ReportActivity.this, reportFragment
				.new MyOnGestureListener(relativeLayout, ReportActivity.this));
		mGestureDetector_show = new GestureDetector(ReportActivity.this, reportFragment
				.new MyOnGestureListenerShow(relativeLayout, ReportActivity.this));
		frameHide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the detector receives the whole
				// down-move-up sequence it needs to recognise a gesture.
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		frameShow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector_show.onTouchEvent(event);
				return true;
			}
		});
		scrollView.smoothScrollTo(0, 20);
		if (getIntent().getStringExtra("report_id") != null) {
			id = getIntent().getStringExtra("report_id");
		}
		// This runs after the report_id check, so when an intent carries both extras, launch_id
		// wins.
		if (getIntent().getStringExtra("launch_id") != null) {
			id = getIntent().getStringExtra("launch_id");
		}
		
		String imagePath = SavaData.getAvatar(this);
		if (imagePath != null) {
			ImageLoader.getInstance().displayImage(imagePath, avatar); //加载头像
		}
	}

	@Override
	public void onClick(View v) {
		String number = et_number.getText().toString();
		String name = et_name.getText().toString();
		// matches() needs the whole string to be 11 digits: a 1, then 3, 5 or 8, then nine more
		// digits. "13812345678" passes, "17012345678" fails on its second digit, and "1381234567"
		// fails because it is too short.
		Pattern pattern = Pattern.compile("[1][358]\\d{9}");
		Matcher matcher = pattern.matcher(number);
		switch (v.getId()) {
		case R.id.main_avatar://查看个人信息
			if (SavaData.getId(this)!=0) {
				Intent intent2 = new Intent(this, PersonInfoActivity.class);
				startActivity(intent2);
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.ib_back_report:
			finish();
			this.overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right); 
			break;
		case R.id.report_call:
			Intent intentcall = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intentcall, 1);
			break;
		case R.id.chose_my_intention:
			Intent intent3 = new Intent(this, RecommendActivity.class);
			startActivityForResult(intent3, 0);
			break;
		case R.id.report_confirm://立即报备
			// The checks run in this order: login, empty number, number format, house id, name.
			// Only the first failing check reports, so one tap shows at most one error.
			if (SavaData.getId(this) == 0) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(number)) {
				et_number.requestFocus();
				et_number.setError("不能为空");
			} else if (!matcher.matches()) {
				et_number.requestFocus();
				et_number.setError("请输入正确的手机号");
			} else if (TextUtils.isEmpty(id)) {
				Toast.makeText(ReportActivity.this, "请选择房源", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(name)) {
				et_name.requestFocus();
				et_name.setError("不能为空");
			} else {
				dialog.show();
				// Parameter order matters: ReportTask reads index 0 as the house id, 1 as the
				// customer name and 2 as the customer phone.
				new ReportTask().execute(new String[] { "" + id,
						et_name.getText().toString(),
						et_number.getText().toString() });
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switch on the result code runs apart from the request-code switch below, so one
		// returned result can pass through both blocks. A result code of 1 carries h_name and
		// h_id.
		switch (resultCode) {
		case 1:
			if (data.getStringExtra("h_name") != null
					&& data.getStringExtra("h_id") != null) {
				if (data.getStringExtra("h_id") != null) {// 获取传过来的房源id
					id = data.getStringExtra("h_id");
				}
				System.out.println("id = " + id);
				item = new ReportHouseItem();
				item.setHouse_name(data.getStringExtra("h_name"));
				item.setDelete(R.drawable.delete);
				item.setLine(R.color.gray);
				// Each selection replaces the list with a new single-item list and a new adapter,
				// so only one house is ever shown and reported.
				list = new ArrayList<ReportHouseItem>();
				list.add(item);
				adapter = new ReportHouseAdapter(list, ReportActivity.this, handler);
				listView.setAdapter(adapter);
				fixListViewHeight(listView);
			}
			break;
		}

		switch (requestCode) {
		case 0:
			// data can be null here, for example when the user backs out of the picker, so the
			// null check must come before any extras are read.
			if (data != null && data.getStringExtra("myrecommendname") != null) {
				if (data.getStringExtra("id") != null) {// 获取传过来的房源id
					id = data.getStringExtra("id");
				}
				System.out.println("id = " + id);
				item = new ReportHouseItem();
				item.setHouse_name(data.getStringExtra("myrecommendname"));
				item.setDelete(R.drawable.delete);
				item.setLine(R.color.gray);
				list = new ArrayList<ReportHouseItem>();
				list.add(item);
				adapter = new ReportHouseAdapter(list, ReportActivity.this, handler);
				listView.setAdapter(adapter);
				fixListViewHeight(listView);
			}
			break;
		case 1:
			// RESULT_OK is checked so that a cancelled contact pick changes neither field.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// managedQuery ties the cursor to the activity's lifecycle. moveToFirst puts it on
				// the single contact the user picked, which both helpers then read.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				cursor.moveToFirst();
				String number = getContactPhone(cursor);
				String name = getContactName(cursor);
				et_number.setText(number);
				et_name.setText(name);
			}
		}
	}
	
	//获取电话号码
	private String getContactPhone(Cursor cursor){
		// Returns "" when the contact has no phone number. When several phone rows exist, the loop
		// overwrites result each time, so the last row's number is returned.
		String result = "";
		int phoneColumn = cursor.getColumnIndex(
				ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			int idColumn = cursor.getColumnIndex(
					ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, 
					null, 
					null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NUMBER);
					String phone = phones.getString(index);
					result = phone;
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}
	
	//获取联系人姓名
	private String getContactName(Cursor cursor){
		// Reads DISPLAY_NAME from the contact's phone rows rather than from the contact row. A
		// contact without any phone number therefore yields "", even if it has a name.
		String result = "";
		
		int phoneColumn = cursor.getColumnIndex(
				ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			int idColumn = cursor.getColumnIndex(
					ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, 
					null, 
					null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int nameindex = phones.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String name = phones.getString(nameindex);
					result = name;
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}

	/**
	 * 解决在ScrollView中只显示listView第一条及listView不滚动的问题
	 */
	public void fixListViewHeight(ListView listView) {
		// Measures rows through a new adapter built over the shared list, not through the list
		// view's own adapter. measure(0, 0) passes unspecified specs, so each row reports its
		// natural height.
		ReportHouseAdapter adapter = new ReportHouseAdapter(list, ReportActivity.this, handler);
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			// 获取listView的每一个item
			View listViewItem = adapter.getView(i, null, listView);
			// 计算子项View的宽高
			listViewItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, two 60px rows with a 1px
		// divider give 60 + 60 + 1 = 121.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Sends the report off the UI thread. The progress dialog shown before execute is dismissed in
	 * onPostExecute on both the success and failure paths and after a JSON parse error.
	 */
	private class ReportTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.COMMIT_REPORT;
			String[] key = { "houseId", "agentId", "agentName",
					"agentTelephone", "customerName", "customerTelephone",
					"sign" };
			// If encoding fails, the error is only printed and the value stays null, but the
			// request is still sent.
			String encodedMobileNumber = null;
			try {
				encodedMobileNumber = DES3Utils.encode(SavaData.getUsername(ReportActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String encodedCustomerPhone = null;
			try {
				encodedCustomerPhone = DES3Utils.encode(params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String name ;
			// When no nickname is stored, the agent name becomes a fixed prefix followed by the
			// stored username.
			if (SavaData.getNick(ReportActivity.this) != null) {
				name = SavaData.getNick(ReportActivity.this);
			} else {
				name ="新注册用户"+SavaData.getUsername(ReportActivity.this);
			}
			// key and value are parallel arrays: the house id, the stored agent id, the agent
			// name, the encrypted username as the agent phone, the customer name, the encrypted
			// customer phone, and the uppercased MD5 of ServerUrl.SIGN as sign.
			String[] value = { params[0], SavaData.getId(ReportActivity.this)+ "",
					name, encodedMobileNumber, params[1],
					encodedCustomerPhone, Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			return util.postJsonContent(path, key, value, ReportActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply must be JSON with a boolean "success". When it is false, the server's
				// "message" text is shown. A reply that cannot be parsed only dismisses the
				// dialog, with no toast.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					Toast.makeText(ReportActivity.this, "报备成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					dialog.dismiss();
					Toast.makeText(ReportActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT)
					.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
