/*
 * Collects identity and bank details plus front and back photos of an identity card, checks them,
 * and posts everything as one multipart request. Tapping a row focuses its field and toggles the
 * keyboard. Tapping a photo area opens a chooser that starts the gallery or camera with a request
 * code, and onActivityResult maps that code back to bitmap1 (front) or bitmap2 (back). On confirm,
 * onClick URL-encodes the names, encrypts the ID and card numbers with DES3Utils, validates the
 * fields, then hands the values to AvatarUploadTask. That task posts in the background; on success
 * it stores the real name, returns RESULT_OK with a through_ok extra and closes the screen.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.customview.LoadingDialog;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证界面
 * @fileName AuthenticationActivity.java
 * @Description: 认证界面
 */ 
public class AuthenticationActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout ll_bankcard;
	private LinearLayout ll_realname;
	private LinearLayout ll_idcard;
	private LinearLayout ll_backcard_name;
	private LinearLayout ll_banckcard_real_name;
	private EditText et_bankcard;
	private EditText et_realname;
	private EditText et_idcard;
	private EditText et_backcard_name;
	private EditText et_banckcard_real_name;
	private TextView tv_confirm;
	private ImageButton back;
	private LinearLayout ll_positive;
	private LinearLayout ll_negative;
	private ImageView iv_positive;
	private ImageView iv_negative;
	/**
	 * Front (bitmap1) and back (bitmap2) card photos set by onActivityResult. Each stays null
	 * until a photo comes back, and is sent as an empty image part if still null at upload.
	 */
	private Bitmap bitmap1,bitmap2;
	/**
	 * Shown just before the upload starts and dismissed on every outcome in
	 * AvatarUploadTask.onPostExecute.
	 */
	private LoadingDialog dialog;
	/**
	 * Value put into the through_ok result extra when the upload succeeds.
	 */
	private static int THROUGH_OK=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		initWidgets();
		dialog=new LoadingDialog(this);
		// Every row container and button here routes to this activity's onClick, which tells them
		// apart by view id.
		ll_bankcard.setOnClickListener(this);
		ll_idcard.setOnClickListener(this);
		ll_realname.setOnClickListener(this);
		ll_backcard_name.setOnClickListener(this);
		ll_banckcard_real_name.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		back.setOnClickListener(this);
		ll_positive.setOnClickListener(this);
		ll_negative.setOnClickListener(this);
	}
	// 初始化控件
	private void initWidgets() {
		ll_bankcard = (LinearLayout) findViewById(R.id.ll_authen_bankcard);
		ll_realname = (LinearLayout) findViewById(R.id.ll_authen_realname);
		ll_idcard = (LinearLayout) findViewById(R.id.ll_authen_idcard);
		ll_backcard_name = (LinearLayout) findViewById(R.id.ll_authen_bankcard_name);
		ll_banckcard_real_name = (LinearLayout) findViewById(R.id.ll_authen_bankcard_real_name);
		et_bankcard = (EditText) findViewById(R.id.authen_bankcard);
		et_realname = (EditText) findViewById(R.id.authen_realname);
		et_idcard = (EditText) findViewById(R.id.authen_idcard);
		et_backcard_name = (EditText) findViewById(R.id.authen_bankcard_name);
		et_banckcard_real_name = (EditText) findViewById(R.id.authen_bankcard_real_name);
		tv_confirm = (TextView) findViewById(R.id.authen_confirm);
		back = (ImageButton) findViewById(R.id.ib_back);
		ll_positive = (LinearLayout) findViewById(R.id.ll_positive);
        ll_negative = (LinearLayout) findViewById(R.id.ll_negative);
     iv_positive = (ImageView) findViewById(R.id.positive_idcard);
     iv_negative = (ImageView) findViewById(R.id.negative_idcard);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera or gallery leaves the earlier photo in
		// place. Request codes come from editAvatar: 0 and 1 are camera front and back, 2 and 3
		// are gallery front and back.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 0) {
				// 拍照
				Bundle bundle = data.getExtras();
				// The camera returns its picture as a Bitmap in the data extra of the result
				// bundle.
				bitmap1 = (Bitmap) bundle.get("data");
				iv_positive.setImageBitmap(bitmap1);
			}else if(requestCode==1){
				Bundle bundle = data.getExtras();
				bitmap2 = (Bitmap) bundle.get("data");
				iv_negative.setImageBitmap(bitmap2);
			} else if (requestCode == 2) {
				// 相册
				Uri uri = data.getData();
				try {
					// If opening the stream throws, the catch only logs and bitmap1 keeps its
					// earlier value.
					InputStream is = getContentResolver().openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension, so a 4000x3000 image decodes to
					// 2000x1500, a quarter of the pixels. This keeps memory lower before display
					// and JPEG upload.
					options.inSampleSize = 2;
					options.inTempStorage = new byte[16 * 1024];
					bitmap1 = BitmapFactory.decodeStream(is, null, options);
					is.close();
					iv_positive.setImageBitmap(bitmap1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(requestCode==3){
				// 相册
				Uri uri = data.getData();
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					options.inTempStorage = new byte[16 * 1024];
					bitmap2 = BitmapFactory.decodeStream(is, null, options);
					is.close();
					iv_negative.setImageBitmap(bitmap2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 点击事件
	@Override
	public void onClick(View v) {
		// Every field is read, encoded and encrypted on every click, before the view id is
		// checked, so the values are ready when the confirm case runs.
		String realname = null;
		String bankname =null;
		String babkcardrealname =null;
		try {
			// UTF-8 URL-encoding turns Chinese names into percent-escaped ASCII. An empty field
			// stays empty, which the isEmpty checks below rely on.
			realname = URLEncoder.encode(et_realname.getText().toString(),"UTF-8");
			bankname =URLEncoder.encode(et_backcard_name.getText().toString(),"UTF-8");
			babkcardrealname =URLEncoder.encode(et_banckcard_real_name.getText().toString(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Upper-casing turns a trailing x check character into X before encryption.
		String idcard = et_idcard.getText().toString().toUpperCase();
		String idnumber=null;
		try {
			idnumber=DES3Utils.encode(idcard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String bankcard = et_bankcard.getText().toString();
		String backcard=null;
		try {
			backcard=DES3Utils.encode(bankcard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;
		case R.id.authen_confirm:
			// 空值验证和格式验证
			Pattern pattern=Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
			Matcher matcher=pattern.matcher(et_idcard.getText().toString());
			// Checks run in a fixed order and stop at the first failure, which gets focus and an
			// inline error. The upload starts only when every check passes.
			if(TextUtils.isEmpty(idcard)){
				et_idcard.requestFocus();
				et_idcard.setError("不能为空");
			}else if(!matcher.matches()){
				et_idcard.requestFocus();
				et_idcard.setError("请输入正确的身份证号码");
			}else if(TextUtils.isEmpty(realname)) {
				et_realname.requestFocus();
				et_realname.setError("不能为空");
			}else if(TextUtils.isEmpty(bankname)) {
				et_backcard_name.requestFocus();
				et_backcard_name.setError("不能为空");
			}else if(TextUtils.isEmpty(bankcard)) {
				et_bankcard.requestFocus();
				et_bankcard.setError("不能为空");
			}else if(TextUtils.isEmpty(babkcardrealname)) {
				et_banckcard_real_name.requestFocus();
				et_banckcard_real_name.setError("不能为空");
			}else{
				dialog.show();
				// The argument order fixes the params indices the task reads: 0 real name, 1
				// encrypted ID, 2 bank name, 3 encrypted card number, 4 account holder name.
				new AvatarUploadTask(bitmap1,bitmap2).execute(realname,idnumber,bankname,backcard,babkcardrealname);
			}
			break;
		case R.id.ll_authen_idcard:
			// Tapping a row enables its field, puts the cursor at the end, focuses it and toggles
			// the soft keyboard, so a second tap can hide the keyboard again.
			et_idcard.setEnabled(true);
			Editable etext1 = et_idcard.getText();
		    Selection.setSelection(etext1, etext1.length());
			et_idcard.requestFocus();
			InputMethodManager imm1 = (InputMethodManager)et_idcard.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_authen_realname:
			et_realname.setEnabled(true);
			Editable etext2 = et_realname.getText();
		    Selection.setSelection(etext2, etext2.length());
			et_realname.requestFocus();
			InputMethodManager imm2 = (InputMethodManager)et_realname.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_authen_bankcard_name:
			et_backcard_name.setEnabled(true);
			Editable etext3 = et_backcard_name.getText();
		    Selection.setSelection(etext3, etext3.length());
			et_backcard_name.requestFocus();
			InputMethodManager imm3 = (InputMethodManager)et_backcard_name.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm3.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_authen_bankcard:
			et_bankcard.setEnabled(true);
			Editable etext4 = et_bankcard.getText();
		    Selection.setSelection(etext4, etext4.length());
			et_bankcard.requestFocus();
			InputMethodManager imm4 = (InputMethodManager)et_realname.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm4.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_authen_bankcard_real_name:
			et_banckcard_real_name.setEnabled(true);
			Editable etext5 = et_banckcard_real_name.getText();
		    Selection.setSelection(etext5, etext5.length());
			et_banckcard_real_name.requestFocus();
			InputMethodManager imm5 = (InputMethodManager)et_banckcard_real_name.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm5.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_positive:
			// The front uses gallery code 2 and camera code 0; the back uses 3 and 1.
			editAvatar(2,0);
			break;
		case R.id.ll_negative:
			editAvatar(3,1);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传身份证照片
	 */
	private class AvatarUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * The bitmaps are captured when the task is created, so picking a new photo afterwards
		 * does not change a running upload.
		 */
		private Bitmap bitmap1;
		private Bitmap bitmap2;
		public AvatarUploadTask(Bitmap bitmap1,Bitmap bitmap2) {
			this.bitmap1 = bitmap1;
			this.bitmap2 = bitmap2;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. It returns the response body as text, or null when there is
			// no entity or the request throws.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(ServerUrl.AUTHEN);
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			if (bitmap1 != null) {
				// Quality 100 gives the least JPEG loss. A null bitmap leaves its stream empty, so
				// that image part is sent with zero bytes.
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
			}
			if (bitmap2 != null) {
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
			}
			MultipartEntityBuilder build = MultipartEntityBuilder.create();
			// Appending an empty string turns a null value, such as an ID left unencrypted after
			// an exception, into the text null rather than throwing.
			build.addTextBody("id", SavaData.getId(AuthenticationActivity.this)+"");
			build.addTextBody("realName", params[0]+"");
			build.addTextBody("IDNumber", params[1]+"");
			build.addTextBody("bank", params[2]+"");
			build.addTextBody("bankAccount", params[3]+"");
			build.addTextBody("bankUserName", params[4]+"");
			// The sign is built the same way as in CommDetailActivity's request.
			build.addTextBody("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			build.addBinaryBody("IDFrontUrl", baos1.toByteArray(),
					ContentType.create("image/jpeg"),
					System.currentTimeMillis() + "front"+".jpg");
			build.addBinaryBody("IDBackUrl", baos2.toByteArray(),
					ContentType.create("image/jpeg"),
					System.currentTimeMillis() + "back"+".jpg");
			httpPost.setEntity(build.build());
			try {
				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String str = EntityUtils.toString(responseEntity);
					return str;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求失败时没有返回内容
			if (result == null) {
				dialog.dismiss();
				Toast.makeText(AuthenticationActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getBoolean throws JSONException when success is missing, which lands in the
				// catch and only dismisses the dialog.
				if (jsonObject.getBoolean("success")) {// 如果请求成功
					if(!TextUtils.isEmpty(et_realname.getText().toString())){
						// Saves the raw field text, not the URL-encoded value that was sent.
						SavaData.savaRealname(AuthenticationActivity.this, et_realname.getText().toString());
					}
					Toast.makeText(AuthenticationActivity.this, "感谢您的提交，认证信息审核中...", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The calling screen reads through_ok, with value 1, from the result intent.
					intent.putExtra("through_ok", THROUGH_OK);
					setResult(RESULT_OK,intent);
					finish();
					dialog.dismiss();
				}else{
					// On failure the server's message field is shown and the screen stays open so
					// the user can make corrections.
					Toast.makeText(AuthenticationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * 选择身份证照片来源
	 */
	private void editAvatar(final int galleryRequestCode,final int cameraRequestCode) {
		// Builds a non-cancelable chooser. Item 0 opens the gallery with galleryRequestCode, item
		// 1 opens the camera with cameraRequestCode, and the Cancel button closes it without a
		// choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("选择图片来源");
		String[] items = { "媒体库", "拍照", };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				switch (which) {
				case 0:
					intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					// The picked image arrives in onActivityResult under this request code.
					startActivityForResult(intent, galleryRequestCode);
					break;
				case 1:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, cameraRequestCode);
					break;
				default:
					break;
				}
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
