/*
 * Lets a signed-in user view and edit their profile fields and avatar. onCreate creates one
 * ProgressDialog and an HttpUtil built around it. initWidgets binds the views and, when a username
 * is stored, starts INFOTASK, which fills the fields from the server and keeps the user id in the
 * id field. Tapping a row enables its field or opens a picker; the avatar row leads through
 * onActivityResult to AvatarUploadTask. Save checks the email and starts ModifyTask, which posts
 * every field with that id, and the server's reply decides whether the activity returns RESULT_OK
 * and closes.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.customview.LoadingDialog;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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

@SuppressLint("DefaultLocale")
public class ModifyInfoActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_avatar,ll_gender,ll_name,ll_email,ll_nickname,ll_address,ll_commpany;
	private TextView tv_gender,tv_save;
	private EditText et_name,et_email,et_nickname,et_address,et_commpany;
	private ImageView iv_avatar;
	private ImageButton back;
	/**
	 * The progress dialog shared by the tasks; each profile task dismisses it once it has handled
	 * a server reply.
	 */
	private ProgressDialog dialog;
	private HttpUtil util;
	/**
	 * Server-side user id, read from preUser.id by INFOTASK and sent first by ModifyTask; it stays
	 * 0 until a profile load succeeds.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		dialog = new ProgressDialog(this);
		dialog.setMessage("保存中...");
		// HttpUtil receives the same dialog instance, so the activity and the network helper work
		// with one shared dialog.
		util = new HttpUtil(dialog);
		// initWidgets has to run before the listener calls below, because it assigns every view
		// they use.
		initWidgets();
		ll_avatar.setOnClickListener(this);
		ll_gender.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_nickname.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_commpany.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	private void initWidgets() {
		ll_avatar = (LinearLayout)findViewById(R.id.ll_modify_avatar);
		iv_avatar = (ImageView)findViewById(R.id.modify_avatar);
		ll_gender = (LinearLayout)findViewById(R.id.ll_modify_gender);
		tv_gender = (TextView)findViewById(R.id.modify_gender);
		ll_name = (LinearLayout)findViewById(R.id.ll_modify_name);
		et_name = (EditText)findViewById(R.id.modify_name);
		ll_email = (LinearLayout)findViewById(R.id.ll_modify_email);
		et_email = (EditText)findViewById(R.id.modify_email);
		ll_nickname = (LinearLayout)findViewById(R.id.ll_modify_nickname);
		et_nickname = (EditText)findViewById(R.id.modify_nickname);
		ll_address = (LinearLayout)findViewById(R.id.ll_modify_address);
		et_address = (EditText)findViewById(R.id.modify_address);
		ll_commpany = (LinearLayout)findViewById(R.id.ll_modify_commpany_name);
		et_commpany = (EditText)findViewById(R.id.modify_commpany_name);
		tv_save = (TextView)findViewById(R.id.modify_save);
		back = (ImageButton)findViewById(R.id.ib_back);
		// The profile loads only when a username is stored; otherwise a login prompt is toasted
		// and the fields keep their layout values.
		if (SavaData.getUsername(this)!=null) {
			//自动加载个人信息
			new INFOTASK().execute();
		}else {
			dialog.dismiss();
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Offers two image sources. The item index, 0 for the media library and 1 for the camera, is
	 * passed on as the request code that onActivityResult branches on.
	 */
	private void editAvatar(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled by back or an outside tap, so it closes only through an
		// item or the cancel button.
		builder.setCancelable(false);
		builder.setTitle("选择图片来源");
		String[] items = {"媒体库","拍照"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					//本地选择图片
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					//打开图片类型的文件
					intent.setType("image/*");
					startActivityForResult(intent, 0);
					break;
				case 1:
					//调用拍照获取图片
					Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(takephoto,1);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled pick or photo leaves the current
		// avatar in place.
		if (resultCode == RESULT_OK) {
			if (requestCode==0) {//返回图片
				Uri originalUri = data.getData();
				try {
					InputStream is = getContentResolver().openInputStream(originalUri);
					BitmapFactory.Options options = new BitmapFactory.Options();  
			        // A sample size of 2 decodes at half width and half height, so a 4000x3000
			        // image becomes a 2000x1500 bitmap with a quarter of the pixels.
			        options.inSampleSize = 2;  
			        // Gives the decoder a 16 KB scratch buffer for reading the stream.
			        options.inTempStorage = new byte[16 * 1024]; 
			        Bitmap bitmap=BitmapFactory.decodeStream(is, null, options);
					is.close();
					iv_avatar.setImageBitmap(bitmap);
					//上传服务器
					new AvatarUploadTask(bitmap).execute();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (requestCode==1) {//拍照结果显示
				//获取返回的图片（以Bitmap的形式封装）
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				iv_avatar.setImageBitmap(bitmap);
				//上传服务器
				new AvatarUploadTask(bitmap).execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		String nick = et_nickname.getText().toString();
		String name = et_name.getText().toString();
		String email = et_email.getText().toString();
		String address = et_address.getText().toString();
		String commpany = et_commpany.getText().toString();
		String gender = tv_gender.getText().toString();
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(email);
		switch (v.getId()) {
		case R.id.ll_modify_avatar:
			editAvatar();
			break;
		case R.id.ll_modify_nickname:
			// Each editable row enables its field, puts the cursor after the last character so
			// typing appends, focuses the field and toggles the soft keyboard. The save case
			// disables the fields again.
			et_nickname.setEnabled(true);
			CharSequence text_nick = et_nickname.getText();
			if (text_nick instanceof Spannable) {  
			    Spannable spanText = (Spannable)text_nick;  
			    Selection.setSelection(spanText, text_nick.length());  
			}
			et_nickname.requestFocus();
			InputMethodManager imm4 = (InputMethodManager)et_nickname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    // toggleSoftInput switches the keyboard state, so tapping the same row again can hide
		    // the keyboard.
		    imm4.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_modify_name:
			et_name.setEnabled(true);
			CharSequence text_name = et_name.getText();
			if (text_name instanceof Spannable) {  
			    Spannable spanText = (Spannable)text_name;  
			    Selection.setSelection(spanText, text_name.length());  
			}
			et_name.requestFocus();
			InputMethodManager imm = (InputMethodManager)et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_modify_address:
			et_address.setEnabled(true);
			CharSequence text_address = et_address.getText();
			if (text_address instanceof Spannable) {  
			    Spannable spanText = (Spannable)text_address;  
			    Selection.setSelection(spanText, text_address.length());  
			}
			et_address.requestFocus();
			InputMethodManager imm1 = (InputMethodManager)et_address.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_modify_commpany_name:
			et_commpany.setEnabled(true);
			CharSequence text_commpany = et_commpany.getText();
			if (text_commpany instanceof Spannable) {  
			    Spannable spanText = (Spannable)text_commpany;  
			    Selection.setSelection(spanText, text_commpany.length());  
			}
			et_commpany.requestFocus();
			InputMethodManager imm3 = (InputMethodManager)et_commpany.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm3.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_modify_email:
			et_email.setEnabled(true);
			CharSequence text_email = et_email.getText();
			if (text_email instanceof Spannable) {  
			    Spannable spanText = (Spannable)text_email;  
			    Selection.setSelection(spanText, text_email.length());  
			}
			et_email.requestFocus();
			InputMethodManager imm2 = (InputMethodManager)et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_modify_gender:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("选择性别");
			// The label text of the chosen item, not its index, goes into tv_gender and is later
			// sent as sex.
			final String[] items = {"男","女"};
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						tv_gender.setText(items[0]);
						break;
					case 1:
						tv_gender.setText(items[1]);
						break;
					default:
						break;
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.modify_save:
			// Saving goes ahead only when the email matches. An empty email fails the pattern, so
			// the profile cannot be saved with no email.
			if (matcher.matches()) {
				dialog.show();
				// The fields stay disabled while the request runs. If the save fails they stay
				// disabled until their row is tapped again.
				et_name.setEnabled(false);
				et_email.setEnabled(false);
				et_address.setEnabled(false);
				et_commpany.setEnabled(false);
				et_nickname.setEnabled(false);
				// This argument order must match the params indexes in ModifyTask: nick, name,
				// email, address, gender, company.
				new ModifyTask().execute(nick,name,email,address,gender,commpany);
			}else {
				et_email.setError("邮箱格式不正确");
				et_email.requestFocus();
			}
			break;
		case R.id.ib_back:
			ModifyInfoActivity.this.finish();
			// The exit animation is set right after finish so that it replaces the default
			// transition.
			ModifyInfoActivity.this.overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the chosen bitmap as a multipart POST. When the reply reports success, the avatar URL
	 * stored through SavaData is replaced with the server's avatarUrl.
	 */
	private class AvatarUploadTask extends AsyncTask<Void,Void,String>{
		private Bitmap bitmap;
		private LoadingDialog mDialog;
		public AvatarUploadTask(Bitmap bitmap){
			this.bitmap = bitmap;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(ServerUrl.UPLOAD_AVATAR);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes the whole image as JPEG at quality 100 into memory before the request body
			// is built.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			MultipartEntityBuilder build = MultipartEntityBuilder.create();
			// This id is read from SavaData, not from the id field that INFOTASK fills.
			build.addTextBody("id", "" + SavaData.getId(ModifyInfoActivity.this));
			// Unlike the other requests, this sign is derived from ServerUrl.SIGN.
			build.addTextBody("sign", "" + Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			// The image goes in the part named avatarFile, with a fixed file name and a JPEG
			// content type.
			build.addBinaryBody("avatarFile", baos.toByteArray(),
					ContentType.create("image/jpeg"),
					"xx.jpg");
			httpPost.setEntity(build.build());
			try {
				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					return EntityUtils.toString(responseEntity);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null result means there was no response entity or a network exception, and
			// onPostExecute then does nothing.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						// The old avatar entry is cleared before the new URL is saved.
						SavaData.clearAvatar(ModifyInfoActivity.this);
						SavaData.savaAvatar(ModifyInfoActivity.this,jsonObject.getString("avatarUrl"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("---->"+result);
			}
		}
	}
	/**
	 * Fetches the profile through util.getJsonContent. It sends the stored username encoded by
	 * DES3Utils and a sign value. If encoding throws, telephone stays null and the request is
	 * still sent.
	 */
	private class INFOTASK extends AsyncTask<String , Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.GET_PERSONINFO;
			String[] key = {"telephone","sign"};
			String telephone = null;
			try {
				telephone = DES3Utils.encode(SavaData.getUsername(ModifyInfoActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sign is the upper-cased Md5 digest of a fixed string, built the same way in
			// ModifyTask and in the password screen.
			String[] value = {telephone,Md5.getMD5Str("YOUR_SIGN_SECRET").toUpperCase()};
			String s = util.getJsonContent(path, key, value,ModifyInfoActivity.this);
			System.out.println(s);
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					// preUser is read as text and parsed into its own object before the fields are
					// copied out.
					JSONObject object = new JSONObject(jsonObject.getString("preUser"));
					// The id is kept so that ModifyTask can name the record it updates.
					id = object.getInt("id");
					et_address.setText(object.getString("address"));
					et_commpany.setText(object.getString("companyName"));
					et_name.setText(object.getString("realName"));
					et_nickname.setText(object.getString("nickName"));
					et_email.setText(object.getString("email"));
					tv_gender.setText(object.getString("sex"));
					// The avatar is loaded asynchronously by ImageLoader from faceUrl, rather than
					// from the bitmap cache kept by SavaData.
					ImageLoader.getInstance().displayImage(object.getString("faceUrl"), iv_avatar);
				}else {
					Toast.makeText(ModifyInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts the edited profile. Keys and values pair by position, so the two arrays must stay
	 * aligned with each other and with the argument order set at the save click.
	 */
	private class ModifyTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.MODIFY_PERSONINFO;
			String[] key = {"id","nickName","realName","email","address","sex","companyName","sign"};
			// For example, params[4] holds the gender label and is sent under sex, and params[5]
			// holds the company text sent under companyName.
			String[] value = {id+"",params[0],params[1],params[2],params[3],params[4],params[5],Md5.getMD5Str("YOUR_SIGN_SECRET").toUpperCase()};
			String s = util.postJsonContent(path, key, value,ModifyInfoActivity.this);
			System.out.println("s = "+s);
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// On success the real name and nickname are also stored locally, and the caller
				// receives RESULT_OK with the extra modify set to 3 before the activity closes.
				if (jsonObject.getBoolean("success")) {
					dialog.dismiss();
					SavaData.savaRealname(ModifyInfoActivity.this, et_name.getText().toString());
					SavaData.savaNick(ModifyInfoActivity.this, et_nickname.getText().toString());
					Toast.makeText(ModifyInfoActivity.this, "修改完成", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("modify", 3);
					setResult(RESULT_OK,intent);
					finish();
				}else {
					Toast.makeText(ModifyInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
