/*
 * Shows the logged-in user's full profile as read-only fields. onCreate shows a loading dialog,
 * also passes it to HttpUtil, and binds the views in initWidgets. initWidgets starts INFOTASK only
 * when a username is saved; otherwise it dismisses the dialog and asks the user to log in.
 * INFOTASK sends the same profile request as the personal-centre fragment and fills seven text
 * fields and the avatar.
 */
package melmetix.system.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") 
public class PersonInfoActivity extends Activity {
	private ImageView iv_avatar;
	private ImageButton back;
	private ProgressDialog dialog;
	private HttpUtil util;
	private TextView tv_address;
	private TextView tv_name;
	private TextView tv_nick;
	private TextView tv_phone;
	private TextView tv_gender;
	private TextView tv_email;
	private TextView tv_commpany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perosn_info);
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中...");
		util=new HttpUtil(dialog);
		dialog.show();
		// Must run after the dialog exists, because initWidgets may dismiss it, and before the
		// listener below, because it assigns `back`.
		initWidgets();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the exit animation replaces the default close transition.
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});
	}

	private void initWidgets() {
		this.iv_avatar = (ImageView) findViewById(R.id.info_avatar);
		this.back = (ImageButton) findViewById(R.id.ib_back);
		this.tv_address = (TextView) findViewById(R.id.info_address);
		this.tv_name = (TextView) findViewById(R.id.info_name);
		this.tv_nick = (TextView) findViewById(R.id.info_nickname);
		this.tv_phone = (TextView) findViewById(R.id.info_number);
		this.tv_gender = (TextView) findViewById(R.id.info_gender);
		this.tv_commpany = (TextView) findViewById(R.id.info_commany);
		this.tv_email = (TextView) findViewById(R.id.info_email);
		// Without a saved username there is nothing to encode for the request, so the dialog is
		// dismissed at once.
		if(SavaData.getUsername(PersonInfoActivity.this)!=null){
			new INFOTASK().execute();
		}else{
			dialog.dismiss();
			Toast.makeText(PersonInfoActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	private class INFOTASK extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String path=ServerUrl.GET_PERSONINFO;
			String[] key={"telephone","sign"};
			String telephone=null;
			try {
				// A failed encode leaves telephone null, and the request is still sent.
				telephone=DES3Utils.encode(SavaData.getUsername(PersonInfoActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same constant sign as the fragment's request, independent of the user.
			String[] value={telephone,Md5.getMD5Str("SIGN_SECRET_PLACEHOLDER").toUpperCase()};
			String content=util.getJsonContent(path, key, value,PersonInfoActivity.this);
			System.out.println(content);
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					// The user object arrives as a JSON string inside "preUser" and is parsed
					// again.
					JSONObject jo=new JSONObject(jsonObject.getString("preUser"));
					tv_address.setText(jo.getString("address"));
					tv_commpany.setText(jo.getString("companyName"));
					tv_name.setText(jo.getString("realName"));
					tv_nick.setText(jo.getString("nickName"));
					tv_email.setText(jo.getString("email"));
					tv_gender.setText(jo.getString("sex"));
					tv_phone.setText(jo.getString("telephone"));
					ImageLoader.getInstance().displayImage(jo.getString("faceUrl"), iv_avatar);
					// The dialog is dismissed in the success, failure and JSON-error branches, so
					// it closes whichever way the response turns out.
					dialog.dismiss();
				}else{
					// On failure the server's message is shown, and the fields keep their layout
					// defaults.
					Toast.makeText(PersonInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
