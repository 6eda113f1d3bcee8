/*
 * Sends user feedback. The submit button requires non-empty content, shows the progress dialog and
 * runs FeedBackTask with the contact text and the content joined into one string. The task posts
 * that string with the agent id and sign. On success it shows a toast and closes the screen;
 * otherwise it shows the server's message and keeps the input.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBckAvtivity extends Activity {
	private ImageView avatar;
	private ImageButton back;
	private Button commit;
	private EditText et_content;
	private EditText et_way;
	private ProgressDialog dialog;
	private HttpUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		commit = (Button) findViewById(R.id.commit);
		et_content = (EditText) findViewById(R.id.conn_content);
		et_way = (EditText) findViewById(R.id.conn_way);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the content is required; the contact field may be empty.
				if (TextUtils.isEmpty(et_content.getText().toString())) {
					et_content.requestFocus();
					et_content.setError("不能为空");
				} else {
					dialog.show();
					// Both inputs are merged into one labelled string. With the contact left
					// empty, the result starts with the contact label followed directly by the
					// spaces and the content label.
					new FeedBackTask().execute("联系方式："
							+ et_way.getText().toString() + "    反馈内容："
							+ et_content.getText().toString());
				}
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBckAvtivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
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

		if (SavaData.getAvatar(this) != null) {
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
		}
	}

	private class FeedBackTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.COMMIT_FEED;
			String[] key = { "feedBack", "agentUserId", "sign" };
			// params[0] is the merged text built in the click handler.
			String[] value = { params[0], SavaData.getId(FeedBckAvtivity.this) + "",
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String s = util.postJsonContent(path, key, value,
					FeedBckAvtivity.this);
			System.out.println(s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only success finishes the screen. A failure leaves the text in place so the user
				// can retry.
				if (jsonObject.getBoolean("success")) {
					Toast.makeText(FeedBckAvtivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					finish();
				} else {
					Toast.makeText(FeedBckAvtivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				// A body that cannot be parsed only dismisses the dialog, with no message to the
				// user.
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
