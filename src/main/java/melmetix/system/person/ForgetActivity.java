/*
 * Resets a forgotten password in two steps. The get-code button validates the phone format,
 * DES3-encodes the number and runs GetGodeTask. On success, that task locks the button behind a
 * 60-second countdown. The confirm button checks that all four inputs are filled and that both
 * passwords match, then runs FindTask with the encoded phone, the plain code and the encoded
 * password. The countdown is kept in the timer field so onDestroy can cancel it.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import melmetix.system.util.MyTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ForgetActivity extends Activity implements View.OnClickListener {
	private ImageButton ib_back;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_agin_new;
	private EditText et_new_psw;
	private Button btn_confrim;
	private Button btn_getcode;
	private HttpUtil util;
	private ProgressDialog dialog;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util = new HttpUtil(dialog);
		initWidget();
		MyTextWatcher textWatcher = new MyTextWatcher(btn_getcode, btn_confrim);
		et_agin_new.addTextChangedListener(textWatcher);
		et_code.addTextChangedListener(textWatcher);
		et_new_psw.addTextChangedListener(textWatcher);
		et_phone.addTextChangedListener(textWatcher);

		ib_back.setOnClickListener(this);
		btn_confrim.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls from touching this screen's views
		// after it is destroyed. The null check covers the case where no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initWidget() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_phone = (EditText) findViewById(R.id.forget_phone);
		et_code = (EditText) findViewById(R.id.forget_input_code);
		et_agin_new = (EditText) findViewById(R.id.forget_confirm_psw);
		et_new_psw = (EditText) findViewById(R.id.forget_psw);
		btn_confrim = (Button) findViewById(R.id.forget_confirm);
		btn_getcode = (Button) findViewById(R.id.forget_get_code);
	}

	@Override
	public void onClick(View v) {
		// All inputs are read and the pattern is built on every click, including the back button,
		// where they go unused.
		String phone = et_phone.getText().toString();
		String password = et_new_psw.getText().toString();
		String password_agin = et_agin_new.getText().toString();
		String code = et_code.getText().toString();
		// Requires exactly eleven digits: a 1, then 3, 5 or 8, then nine more digits. A number
		// starting with 12 fails.
		Pattern pattern = Pattern.compile("[1][358]\\d{9}");
		Matcher matcher = pattern.matcher(phone);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.forget_get_code:
			if (matcher.matches()) {
				dialog.show();
				try {
					// The phone number is DES3-encoded before sending; an encoding error is only
					// printed.
					new GetGodeTask().execute(DES3Utils.encode(et_phone
							.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				et_phone.setError("请输入正确的手机号");
				et_phone.requestFocus();
			}
			break;
		case R.id.forget_confirm:
			// Emptiness is checked first, so the mismatch toast appears only when every field is
			// filled.
			if ((TextUtils.isEmpty(phone)) || TextUtils.isEmpty(password)
					|| TextUtils.isEmpty(password_agin)
					|| TextUtils.isEmpty(code)) {
				Toast.makeText(ForgetActivity.this, "输入信息不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (password.equals(password_agin)) {
				dialog.show();
				try {
					// The argument order must match FindTask's key order: telephone, verifyCode,
					// newPassword. Only the code is sent unencoded.
					new FindTask().execute(
							DES3Utils.encode(et_phone.getText().toString()),
							et_code.getText().toString(),
							DES3Utils.encode(et_new_psw.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ForgetActivity.this, "两次密码不一致",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private class FindTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String path = ServerUrl.FIND_PSW;
			String[] key = { "telephone", "verifyCode", "newPassword", "sign" };
			// Values are paired with keys by index, so args[0] to args[2] line up with the first
			// three keys.
			String[] value = { args[0], args[1], args[2],
					Md5.getMD5Str("SIGN_SECRET_PLACEHOLDER").toUpperCase() };
			String s = util
					.postJsonContent(path, key, value, ForgetActivity.this);
			System.out.println(s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Both branches show the server's message, but only success closes the screen.
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					Toast.makeText(ForgetActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					dialog.dismiss();
					Toast.makeText(ForgetActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	private class GetGodeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String path = ServerUrl.GET_VERIFYCODE;
			String[] key = { "telephone", "typeCode", "sign" };
			// 1代表忘记密码时获取验证码
			String[] value = { args[0], "1",
					Md5.getMD5Str("SIGN_SECRET_PLACEHOLDER").toUpperCase() };
			String s = util
					.getJsonContent(path, key, value, ForgetActivity.this);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					// The button is disabled and greyed out so no second code request can start
					// while the countdown runs.
					btn_getcode.setClickable(false);
					btn_getcode.setBackgroundColor(getResources().getColor(
							R.color.unclick));
					// Runs for 60 000 ms, ticking every 1 000 ms. The reference is kept so
					// onDestroy can cancel it.
					timer = new CountDownTimer(60 * 1000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division drops the remainder, so 59 400 ms left is shown as
							// 59.
							btn_getcode.setText("（" + millisUntilFinished / 1000 + "）秒后重新获取验证码");
						}

						@Override
						public void onFinish() {
							// When the countdown ends, the button is re-enabled, recoloured and
							// relabelled.
							btn_getcode.setClickable(true);
							btn_getcode.setBackgroundColor(getResources()
									.getColor(R.color.click));
							btn_getcode.setText("获取验证码");
						}
					}.start();
					Toast.makeText(ForgetActivity.this,
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					Toast.makeText(ForgetActivity.this,
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

}
