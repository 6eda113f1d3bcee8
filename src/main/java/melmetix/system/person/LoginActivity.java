/*
 * Collects a user name and password, encrypts both with DES3Utils and posts them with a signature
 * to the login URL from a background task. Text watchers swap each field's icon between two
 * drawables as the field becomes empty or filled. When the response's success flag is true, the
 * name, user id and avatar URL are stored in SavaData and the activity finishes with RESULT_OK and
 * a loginsuccess extra for its caller; otherwise the server message is shown as a toast. The
 * progress dialog is shown on the login click and dismissed in each branch of the response
 * handling.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_psw, et_username;// 密码输入框,用户名输入框
	private Button btn_login;// 登陆按钮
	private TextView tv_regist, tv_forget;// 注册,忘记密码
	/**
	 * Built with the same dialog the click handler shows, so HttpUtil is handed that progress
	 * dialog too.
	 */
	private HttpUtil util;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run before the listeners below are attached, since it assigns the view fields they
		// use.
		initWdiget();
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);

		tv_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the default icon; any text switches to the red variant.
				if (TextUtils.isEmpty(et_username.getText().toString()))
					et_username.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.login_username), null, null,
							null);
				else
					et_username.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.username_red), null, null,
							null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_psw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(et_psw.getText().toString()))
					et_psw.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.login_psw), null, null,
							null);
				else
					et_psw.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.psw_red), null, null,
							null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initWdiget() {
		et_psw = (EditText) findViewById(R.id.login_psw);
		et_username = (EditText) findViewById(R.id.login_username);
		btn_login = (Button) findViewById(R.id.login_login);
		tv_regist = (TextView) findViewById(R.id.login_regist);
		tv_forget = (TextView) findViewById(R.id.login_forget_psw);
		// A saved user name prefills the field and moves focus to the password, so a returning
		// user only types the password.
		et_username.setText(SavaData.getUsername(this));
		if (SavaData.getUsername(this) != null) {
			et_psw.requestFocus();
		} else {
			et_username.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, even for the register and forgot-password links
		// that do not use them.
		String username = et_username.getText().toString();
		String password = et_psw.getText().toString();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.login_login:
			// Shown before encryption so it covers the whole request; LoginTask dismisses it when
			// the response is handled.
			dialog.show();
			String encryptedUsername = null;
			try {
				encryptedUsername = DES3Utils.encode(username);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String encryptedPassword = null;
			try {
				encryptedPassword = DES3Utils.encode(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parameter order matters: index 0 is sent as telephone, index 1 as password.
			new LoginTask().execute(encryptedUsername, encryptedPassword);
			break;
		case R.id.login_forget_psw:
			Intent intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);
			break;
		case R.id.login_regist:
			Intent intent2 = new Intent(this, RegistActivity.class);
			startActivity(intent2);
			break;
		}
	}
	private class LoginTask extends AsyncTask<String, Void, String> {// 发请求的异步任务
		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(String... params) {
			String url = ServerUrl.LOGIN;
			// key and value are parallel arrays; the sign entry is the upper-cased MD5 string of a
			// fixed key, not of the request data.
			String[] key = { "telephone", "password", "sign" };
			String[] value = { params[0], params[1],
					Md5.getMD5Str("YOUR_SIGN_KEY").toUpperCase() };
			String s = util.postJsonContent(url, key, value, LoginActivity.this);
			System.out.println("--->" + s);
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				// onPostExecute runs on the UI thread, so it may read the views and finish the
				// activity directly.
				jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					// 成功
					SavaData
							.savaUsername(LoginActivity.this,
									et_username.getText().toString());
					// AgentUser is read as a string and parsed again into its own object, from
					// which id and faceUrl are taken.
					JSONObject object = new JSONObject(
							jsonObject.getString("AgentUser"));
					SavaData.savaId(LoginActivity.this, object.getInt("id"));
					// The previous avatar is cleared before the new faceUrl is saved.
					SavaData.clearAvatar(LoginActivity.this);
					SavaData.savaAvatar(LoginActivity.this,
							object.getString("faceUrl"));
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("loginsuccess", 1);
					// RESULT_OK with the loginsuccess extra lets an activity that started this one
					// for a result detect the login.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 失败
					Toast.makeText(LoginActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				// A parse failure or missing field only logs and dismisses the dialog; the user
				// sees no message.
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
