/*
 * Settings screen that ties each row of its layout to one action in a single click handler:
 * opening other screens, dialling a service number, clearing the cache, checking for an update and
 * signing out. The update check runs as an AsyncTask. It sends its request through the shared
 * HttpUtil, which was built around the same ProgressDialog that the click handler shows. It then
 * compares the server's version name with the installed one, part by part. Sign-out clears nothing
 * here; it hands RESULT_OK with an exit_id extra of 2 back to the activity that started this one
 * for a result.
 */
package melmetix.system.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.customview.UpdateDialog;
import melmetix.system.util.DataCleanManager;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ImageView iv_avatar;
	private TextView tv_update;
	private TextView tv_modify_password;
	private TextView tv_cache;
	private Button exit_login;
	private HttpUtil util;
	private ProgressDialog dialog;
	private TextView tv_call;
	private TextView tv_use;
	private TextView tv_us;
	private TextView tv_feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// init() has to run before the listeners are set, because it fills every view field that
		// they are attached to. HttpUtil receives the ProgressDialog when it is constructed, so
		// the dialog is made first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util= new HttpUtil(dialog);
		
		this.iv_avatar.setOnClickListener(this);
		this.back.setOnClickListener(this);
		this.tv_modify_password.setOnClickListener(this);
		this.tv_update.setOnClickListener(this);
		this.tv_cache.setOnClickListener(this);
		this.exit_login.setOnClickListener(this);
		this.tv_call.setOnClickListener(this);
		this.tv_use.setOnClickListener(this);
		this.tv_us.setOnClickListener(this);
		this.tv_feedback.setOnClickListener(this);
		// The installed version name goes into the update row's label. If the lookup fails,
		// getVersion gives an empty string and the parentheses show nothing.
		tv_update.setText("检查更新("+getVersion()+")");
		// The avatar is loaded only when a saved avatar value exists; otherwise the layout's own
		// image stays.
		if(SavaData.getAvatar(this)!=null){
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this), iv_avatar);
		}
	
	}
	
	private void init(){
		iv_avatar=(ImageView) this.findViewById(R.id.main_avatar);
		back=(ImageButton) this.findViewById(R.id.ib_back);
		tv_update=(TextView) this.findViewById(R.id.check_update);
		tv_modify_password=(TextView) this.findViewById(R.id.modify_password);
		tv_cache=(TextView) this.findViewById(R.id.clear_cache);
		exit_login=(Button) this.findViewById(R.id.cancellation);
		tv_call=(TextView) this.findViewById(R.id.server_phone);
		tv_use=(TextView) this.findViewById(R.id.help_use);
		tv_us=(TextView) this.findViewById(R.id.about_us);
		tv_feedback=(TextView) this.findViewById(R.id.feedback);
	}
	/**
	 * Reads versionName of this app's own package. Any exception, such as NameNotFoundException,
	 * is logged and becomes an empty string, which the version comparison counts as part 0.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	@Override
	public void onClick(View view) {
		// One listener serves all ten views, and each case matches a view id assigned in init.
		switch(view.getId()){
		case R.id.ib_back:
			finish();
			// Calling overridePendingTransition right after finish sets the animation used for
			// this close.
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;
		case R.id.main_avatar :
			Intent imageIntent=new Intent(SetActivity.this,PersonInfoActivity.class);
			startActivity(imageIntent);
			break;
		case R.id.modify_password:
			Intent modifyIntent=new Intent(this, ModifyPasswordActivity.class);
			startActivity(modifyIntent);
			break;
		case R.id.clear_cache:
			// Both the formatted size and the raw size are read before clearAllCache runs, so the
			// toast reports the amount removed rather than what remains.
			String cacheSize = null;
			try {
				cacheSize = DataCleanManager.getTotalCacheSize(this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Toast toast=null;
			try {
				long rawCacheSize = DataCleanManager.cacheSize(this);
				
				// A raw size of 0 picks the message saying there is no cache; any other value
				// shows the formatted size.
				if(rawCacheSize == 0) {
					toast = Toast.makeText(this, "暂时没有缓存数据", Toast.LENGTH_SHORT);  
					toast.show();
				}else {
					toast = Toast.makeText(this, "共清除了"+cacheSize+"缓存数据", Toast.LENGTH_SHORT);  
					toast.show();
				}		
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Clearing runs after the toast no matter which message was shown or whether measuring
			// threw. It is given the application context rather than the activity.
			DataCleanManager.clearAllCache(getApplicationContext());
			break;
		case R.id.check_update:
			// 服务器最新版本号
			new UpdateTask().execute();
			// The dialog is dismissed in onPostExecute once the reply arrives.
			dialog.show();
			break;
		case R.id.help_use:
			// 帮助使用
			Intent helpIntent=new Intent(SetActivity.this,HelpUseActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.about_us:
			// 关于我们
			Intent aboutIntent=new Intent(SetActivity.this,AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		// ACTION_DIAL opens the dialer with the number already filled in but does not place the
		// call. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		case R.id.server_phone:
			// 客服电话
			Intent intent = new Intent(Intent.ACTION_DIAL,  
					  Uri.parse("tel:" + "4000000000"));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(intent);
					break;
		case R.id.feedback:
			// 意见反馈
			Intent feedIntent=new Intent(SetActivity.this,FeedBckAvtivity.class);
			startActivity(feedIntent);
			break;
		case R.id.cancellation:
			// The caller decides what sign-out means. This screen only reports RESULT_OK with
			// exit_id 2 and closes.
			Intent data = new Intent();
			data.putExtra("exit_id", 2);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	/**
	 * Fetches the latest version record off the main thread. On the main thread it then either
	 * toasts that the app is current or shows UpdateDialog, whose buttons close it or open the
	 * download url.
	 */
	private class UpdateTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.APP_VERSION;
			String[] key={"deviceType","sign"};
			// The request carries deviceType 1 and a sign value, which is the upper-case MD5 of
			// ServerUrl.SIGN.
			String[] value={"1",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.getJsonContent(path,key,value,SetActivity.this);
			System.out.println("s = "+s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// On success the dialog is dismissed before the data is parsed. On failure the
				// server's message is toasted. A JSONException also dismisses the dialog.
				if(jsonObject.getBoolean("success")){
					dialog.dismiss();
					// The data field comes as a JSON string and is parsed again into its own
					// object.
					JSONObject object = new JSONObject(jsonObject.getString("data"));
					// Version names are compared part by part as whole numbers, a missing or empty part
					// counting as 0. For example, "1.10" is newer than "1.9", and "1.0.1" than "1.0".
					String[] versionId = getVersion().split("\\.");
					String[] newVersionId = object.getString("version").split("\\.");
					int compare = 0;
					// The loop stops at the first part that differs. For installed 1.2 against
					// server 1.2.3, parts 1 and 2 match, then 0 against 3 gives -1, which means
					// the installed version is older.
					for (int i = 0; compare == 0 && i < Math.max(versionId.length, newVersionId.length); i++) {
						compare = Integer.compare(versionPart(versionId, i), versionPart(newVersionId, i));
					}
					// An installed version equal to or ahead of the server's counts as current, so
					// only a strictly newer server version opens the dialog.
					if (compare >= 0) {
						
						Toast.makeText(SetActivity.this, "亲，已经是最新版本了", Toast.LENGTH_SHORT).show();
					}else if(compare < 0){		
						final UpdateDialog updateDialog = new UpdateDialog(SetActivity.this);
						updateDialog.show();
						Button dialog_no = (Button) updateDialog.findViewById(R.id.dialog_no);
						Button dialog_yes = (Button) updateDialog.findViewById(R.id.dialog_yes);
						dialog_no.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								updateDialog.dismiss();
							}
						});
						dialog_yes.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 // The url is read from the version object when Yes is tapped and
								 // opened with ACTION_VIEW.
								 Uri uri=null;
								try {
									uri = Uri.parse(object.getString("url"));
								} catch (JSONException e) {
									e.printStackTrace();
								}  
								 Intent intent=new Intent(Intent.ACTION_VIEW,uri);  
								 startActivity(intent); 
							}
						});
						
					}
				}else{
					dialog.dismiss();
					Toast.makeText(SetActivity.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
		
	}

	/** Part i of a split version name as a whole number; a missing or empty part counts as 0. */
	private static int versionPart(String[] parts, int i) {
		// Non-empty parts must be decimal integers; a part such as "2a" makes parseInt throw
		// NumberFormatException.
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}
	}
