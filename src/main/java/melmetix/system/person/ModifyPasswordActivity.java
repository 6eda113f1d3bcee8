/*
 * Changes the signed-in user's password. The confirm button validates the three inputs, shows the
 * progress dialog and starts ModifyPswTask with the old and new passwords encoded by DES3Utils.
 * The task posts them with the encoded username and a sign value. The server's message is toasted
 * in both cases, and only a success reply closes the screen.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ModifyPasswordActivity extends Activity {
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_confirm_password;
	private Button btn_confirm;
	private ImageButton back;
	private ProgressDialog dialog;
	private HttpUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		// HttpUtil receives the same dialog that the button handler shows and the task dismisses.
		util = new HttpUtil(dialog);
		initWidgets();
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpassword = et_old_password.getText().toString();
				String newpassword = et_new_password.getText().toString();
				String comfirm_password = et_confirm_password.getText().toString();
				// The checks run in order and stop at the first failure: old password empty, new
				// password empty, mismatch, then confirm empty. For example, a new password of
				// "abc" with an empty confirm field reports a mismatch rather than the empty
				// confirm.
				if (TextUtils.isEmpty(oldpassword)) {
					et_old_password.setError("不能为空");
					et_old_password.requestFocus();
				}else if (TextUtils.isEmpty(newpassword)) {
					et_new_password.setError("不能为空");
					et_new_password.requestFocus();
				}else if (!newpassword.equals(comfirm_password)) {
					Toast.makeText(ModifyPasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(comfirm_password)) {
					et_confirm_password.setError("不能为空");
					et_confirm_password.requestFocus();
				}else {
					dialog.show();
					try {
						// Both passwords are encoded here, on the UI thread, before the task
						// starts. If encoding throws, the exception is only logged and no request
						// is sent.
						new ModifyPswTask().execute(DES3Utils.encode(oldpassword),DES3Utils.encode(newpassword));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.this.finish();
				ModifyPasswordActivity.this.overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});
	}
	private void initWidgets() {
		et_old_password = (EditText)findViewById(R.id.old_password);
		et_new_password = (EditText)findViewById(R.id.new_password);
		et_confirm_password = (EditText)findViewById(R.id.confirm_new_password);
		btn_confirm = (Button)findViewById(R.id.modify_confirm);
		back = (ImageButton)findViewById(R.id.ib_back);
	}
	private class ModifyPswTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.MODIFY_PSW;
			// Keys and the arg values pair by position, so both arrays must keep the same order.
			String[] key = {"telephone","oldPassword","newPassword","sign"};
			String telephone = null;
			try {
				telephone = DES3Utils.encode(SavaData.getUsername(ModifyPasswordActivity.this));
				System.out.println(telephone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// params[0] and params[1] are already encoded, so only the username is encoded inside
			// the task.
			String[] arg = {telephone,params[0],params[1],Md5.getMD5Str("YOUR_SIGN_SECRET").toUpperCase()};
			String s = util.postJsonContent(path, key, arg,ModifyPasswordActivity.this);
			System.out.println(s);
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success shows the server message and closes the screen; failure keeps the screen
				// open so the user can try again.
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					Toast.makeText(ModifyPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					finish();
				}else {
					dialog.dismiss();
					Toast.makeText(ModifyPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
