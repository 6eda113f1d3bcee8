/*
 * Registers an account by phone number: the user requests an SMS code, then submits phone,
 * password and code. onClick reads all four fields on every click, then branches on the view id. A
 * code request needs a valid phone number; registration needs no empty field and matching
 * passwords. Phone and password are DES3-encoded before they go to GetCodeTask or RegistTask. A
 * successful code request locks the button for a 60-second countdown kept in timer, and a
 * successful registration saves the phone as username and closes the screen.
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
import melmetix.system.util.SavaData;
import melmetix.system.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") public class RegistActivity extends Activity implements View.OnClickListener{
		private EditText et_phone,et_psw,et_confirm_psw,et_code;
		private Button btn_code,btn_cofirm;
		private ImageButton ib_back;
		/**
		 * Constructed at field initialisation with this activity, before onCreate runs.
		 */
		private ToastUtil toastUtil = new ToastUtil(this);
		private ProgressDialog dialog;
		private HttpUtil util;
		/**
		 * Stays null until the first successful code request; onDestroy checks for that.
		 */
		private CountDownTimer timer;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_regist);
			initWidget();
			// Dialog and HttpUtil are created before the click listeners are attached, so no click
			// can start a task before util exists.
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载中...");
			util = new HttpUtil(dialog);
			ib_back.setOnClickListener(this);
			btn_cofirm.setOnClickListener(this);
			btn_code.setOnClickListener(this);
		}
		@Override
		protected void onDestroy() {
			// Cancelling stops further ticks from updating the button after the activity is gone.
			if (timer != null) {
				timer.cancel();
			}
			super.onDestroy();
		}
		private void initWidget(){
			et_code = (EditText) findViewById(R.id.regist_input_code);
			et_confirm_psw = (EditText) findViewById(R.id.regist_confirm_psw);
			et_phone = (EditText) findViewById(R.id.regist_phone);
			et_psw = (EditText) findViewById(R.id.regist_psw);
			
			btn_code = (Button) findViewById(R.id.regist_get_code);
			btn_cofirm = (Button) findViewById(R.id.regist_confirm);
			ib_back = (ImageButton) findViewById(R.id.ib_back);
		}
		@Override
		public void onClick(View v) {
			String code = et_code.getText().toString();
			String confirm_psw = et_confirm_psw.getText().toString();
			String phone = et_phone.getText().toString();
			String psw = et_psw.getText().toString();
			// Needs exactly 11 digits starting with 1 and then 3, 5, 7 or 8, because matches()
			// checks the whole string: "13812345678" passes, "12812345678" and "1381234567" fail.
			Pattern p = Pattern.compile("[1][3578]\\d{9}");
			Matcher m = p.matcher(phone);
			switch (v.getId()) {
			case R.id.ib_back:
				finish();
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
				break;
			case R.id.regist_get_code:
			if(m.matches()){
				try {
					dialog.show();
					// If encoding throws, the exception is printed and no request is started.
					new GetCodeTask().execute(DES3Utils.encode(phone));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				et_phone.setError("请输入正确的手机号");
				et_phone.requestFocus();
			}
				break;
			case R.id.regist_confirm:
				// Any empty field stops registration with a single toast before the passwords are
				// compared.
				if(TextUtils.isEmpty(confirm_psw)||TextUtils.isEmpty(code)||TextUtils.isEmpty(phone)||TextUtils.isEmpty(psw)){
					Toast.makeText(RegistActivity.this, "注册信息不能有空", Toast.LENGTH_SHORT).show();
				}else{
					if(et_psw.getText().toString().equals(et_confirm_psw.getText().toString())){
						String encryptedPhone = null;
						try {
							encryptedPhone = DES3Utils.encode(phone);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						String encryptedPsw = null;
						try {
							encryptedPsw = DES3Utils.encode(psw);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						dialog.show();
						// The argument order (phone, password, code) must match the key order in
						// RegistTask.doInBackground.
						new RegistTask().execute(encryptedPhone,encryptedPsw , code);
					}else{
						Toast.makeText(RegistActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			
		}
		private class GetCodeTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				String path = ServerUrl.GET_VERIFYCODE;
				String keys[] = {"telephone","typeCode","sign"};
				// Values pair with keys by index: the encoded phone, type code "2", then the
				// upper-case MD5 sign.
				String values[] = {params[0],"2",Md5.getMD5Str("YOUR_SIGN_SECRET").toUpperCase()};
				String content = util.getJsonContent(path, keys, values, RegistActivity.this);
				System.out.println(content);
				return content;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.getBoolean("success")){
						// The button stays unclickable and greyed until the timer's onFinish
						// restores it.
						btn_code.setClickable(false);
						btn_code.setBackgroundColor(getResources().getColor(R.color.unclick));
						// Runs 60000 ms with 1000 ms ticks; onTick shows whole seconds left, so
						// 59500 ms remaining displays as 59.
						timer = new CountDownTimer(60000, 1000){
							@Override
							public void onTick(long millisUntilFinished) {
								btn_code.setText("（"+millisUntilFinished / 1000 + "）"+"秒后重新获取验证码");
							}
							@Override
							public void onFinish() {
								btn_code.setClickable(true);
								btn_code.setBackgroundColor(getResources().getColor(R.color.click));
								btn_code.setText("获取验证码");
							}
						}.start();
						Toast.makeText(RegistActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						
					}else{
						Toast.makeText(RegistActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				super.onPostExecute(result);
			}
		}
		
		private class RegistTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				String path = ServerUrl.REGIST;
				String keys[] = {"telephone","password","verifyCode","sign"};
				String values[] = {params[0],params[1],params[2],Md5.getMD5Str("YOUR_SIGN_SECRET").toUpperCase()};
				String content = util.postJsonContent(path, keys, values, RegistActivity.this);
				System.out.println("-------------------->"+content);
				return content;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.getBoolean("success")){
						dialog.dismiss();
						Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						// Saves the plain phone text from the field, not the encoded value sent to
						// the server.
						SavaData.savaUsername(RegistActivity.this, et_phone.getText().toString());
						finish();
					}else{
						Toast.makeText(RegistActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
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
