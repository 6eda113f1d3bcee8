/*
 * Opens with a progress dialog and fetches the house information in a background task. When the
 * task finishes, the UI thread dismisses the dialog and either fills the name and introduction or
 * shows the server's message as a toast. The dialog is also handed to HttpUtil.
 */
package melmetix.system.reportCustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The information page of the house given as "house_id": its name and introduction.
 */
public class DetailInfoActivity extends Activity {
	private ImageButton back;
	private TextView tv_name,tv_introduction;
	private ProgressDialog dialog;
	private HttpUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		back = (ImageButton) findViewById(R.id.ib_back);
		tv_name = (TextView) findViewById(R.id.detail_info_name);
		tv_introduction = (TextView) findViewById(R.id.detail_info_introduction);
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
		// Shown before the task starts; onPostExecute dismisses it whatever the response is.
		dialog.show();
		new DetailInfoTask().execute();
	}

	/**
	 * 获取楼盘信息
	 */
	private class DetailInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.FIND_HOUSE_AGENT_INFO;
			// Two form fields: the house id from the intent and a sign that is the upper-case MD5
			// of a fixed value from ServerUrl.
			String[] key = {"houseId","sign"};
			String[] value = {getIntent().getStringExtra("house_id"),Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.getJsonContent(path, key, value, DetailInfoActivity.this);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Dismissing first means the dialog closes even when the parsing below throws.
				dialog.dismiss();
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					// houseAgentInfo is read as a string and parsed again, which works whether it
					// arrives as a nested object or as JSON text.
					JSONObject object = new JSONObject(jsonObject.getString("houseAgentInfo"));
					tv_name.setText(object.getString("subject"));
					tv_introduction.setText(object.getString("introduction"));
				}
				else
					Toast.makeText(DetailInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				// A malformed reply or a missing key only prints the stack trace: the fields stay
				// empty and no message is shown.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
