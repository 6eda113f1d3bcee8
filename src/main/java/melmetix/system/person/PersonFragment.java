/*
 * Shows the user's personal-centre screen and keeps it in step with login state and the server
 * profile. onCreateView binds the views and chooses between the avatar and the login icon
 * depending on whether a saved username exists. When one does, it starts INFOTASK, whose result
 * fills the nickname, the avatar and the verification label, and stores `status`. onClick later
 * reads `status` to decide what tapping the verification entry does. Screens started for a result
 * use request codes 0 to 3, and onActivityResult either reloads the profile or, for code 2, clears
 * the saved login data.
 */
package melmetix.system.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.ReportActivity;
import melmetix.system.util.DES3Utils;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *个人中心
 */
public class PersonFragment extends Fragment implements View.OnClickListener{
	private TextView tv_collect;
	private TextView tv_deal;
	private TextView tv_edit;
	private TextView tv_authen;
	private TextView tv_commission;
	private TextView tv_recommend;
	private TextView tv_my_customer;
	private TextView tv_nickname;
	private TextView tv_record;
	private HttpUtil util;
	private ImageView iv_personinfo;
	private ImageView iv_login;
	/**
	 * Single shared instance, created on the first getInstance call and returned on every later
	 * one.
	 */
	private static PersonFragment fragment;
	/**
	 * Verification status from the last profile response: 0 unverified, 1 under review, 2
	 * verified. It stays at the int default 0 until a response arrives, so a tap on the
	 * verification entry before then opens the verification screen.
	 */
	private int status;
	private ImageButton ib_set;
	
	public static PersonFragment getInstance(){
		if(fragment==null){
			fragment=new PersonFragment();
		}
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_perosn, null);
		util=new HttpUtil();
		this.tv_edit=(TextView) v.findViewById(R.id.perosn_edit);
		this.iv_login=(ImageView) v.findViewById(R.id.person_login);
		this.iv_personinfo=(ImageView) v.findViewById(R.id.person_info);
		this.tv_authen=(TextView) v.findViewById(R.id.perosn_authentication);
		this.tv_commission=(TextView) v.findViewById(R.id.perosn_commission);
		this.tv_my_customer=(TextView) v.findViewById(R.id.my_customer);
		this.tv_deal=(TextView) v.findViewById(R.id.my_deal);
		this.tv_collect=(TextView) v.findViewById(R.id.my_collect);
		this.tv_record=(TextView) v.findViewById(R.id.browse_record);
		this.tv_recommend=(TextView) v.findViewById(R.id.recommend_buy);
		this.tv_nickname=(TextView) v.findViewById(R.id.main_nickname);
		this.ib_set=(ImageButton) v.findViewById(R.id.set);
		iv_login.setOnClickListener(this);
		iv_personinfo.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_authen.setOnClickListener(this);
		tv_commission.setOnClickListener(this);
		tv_my_customer.setOnClickListener(this);
		tv_deal.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_record.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		ib_set.setOnClickListener(this);
    	// A null saved username means logged out: the login icon is shown in place of the avatar.
    	if(SavaData.getUsername(getActivity())!=null){
    		iv_personinfo.setVisibility(View.VISIBLE);
    		iv_login.setVisibility(View.GONE);
    	}else{
    		iv_personinfo.setVisibility(View.GONE);
    		iv_login.setVisibility(View.VISIBLE);
    	}
    	// The saved avatar URL is shown at once; INFOTASK later replaces it with the server's
    	// faceUrl.
    	if(SavaData.getUsername(getActivity())!=null){
			new INFOTASK().execute();
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(getActivity()), iv_personinfo);
		}
		// This replaces the listener set on iv_login above, so tapping it opens the login screen
		// directly. Without this, onClick's username check would stop a logged-out user with a
		// toast and the login screen would never open.
		iv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		return v;
	}
	
	
	@Override
	public void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled screens leave the view as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0:
				new INFOTASK().execute();
				
				// The extra defaults to 1, so a login result without "loginsuccess" is treated as
				// a successful login.
				if(data.getIntExtra("loginsuccess", 1)==1){
					iv_personinfo.setVisibility(View.VISIBLE);
					iv_login.setVisibility(View.GONE);
					new INFOTASK().execute();
				}else{
					iv_personinfo.setVisibility(View.GONE);
					iv_login.setVisibility(View.VISIBLE);
				}
				break;
			case 1://实名认证
				new INFOTASK().execute();
				break;
			case 2:
				// Code 2 comes back from SetActivity. The saved username, id and avatar are
				// cleared, and the label, nickname and icons are reset to the logged-out look.
				SavaData.clearUsername(getActivity());
				SavaData.clearId(getActivity());
				SavaData.clearAvatar(getActivity());
				not_authened();
				tv_nickname.setText("");
				iv_personinfo.setVisibility(View.GONE);
				iv_login.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "用户已退出", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				//修改个人信息
				if(SavaData.getUsername(getActivity())!=null){
					new INFOTASK().execute();
				}
				
				break;
			}
			default:
				break;
				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Puts the verified drawable above the verification text and sets the text to "已认证".
	 */
	private void authened(){
		Drawable drawable= getActivity().getResources().getDrawable(R.drawable.authenticationed);
		// / 这一步必须要做,否则不会显示.
		tv_authen.setCompoundDrawablesWithIntrinsicBounds(null, drawable,null, null);
		tv_authen.setText("已认证");
	}
	
	/**
	 * Restores the unverified drawable and the "实名认证" text. Both logout and INFOTASK use it.
	 */
	private void not_authened(){
		Drawable drawable= getActivity().getResources().getDrawable(R.drawable.realname_authentication);
		// / 这一步必须要做,否则不会显示.
		tv_authen.setCompoundDrawablesWithIntrinsicBounds(null, drawable,null, null);
		tv_authen.setText("实名认证");
	}
	
	@Override
	public void onClick(View v) {
		// Every tap routed here is refused with a toast while no username is saved. Only the login
		// icon bypasses this, through its own listener.
		if(SavaData.getUsername(getActivity())==null){
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}else{
			switch (v.getId()) {
			case R.id.ib_back:
				Runtime r = Runtime.getRuntime();
				  try {
				   r.exec("input keyevent 4"); // 发送返回键命令
				  } catch (IOException e) {
				   e.printStackTrace();
				  }
				break;
			case R.id.set:
				Intent intent0=new Intent(getActivity(),SetActivity.class);
				this.startActivityForResult(intent0, 2);
				break;
			case R.id.person_info:
				Intent intent1=new Intent(getActivity(),PersonInfoActivity.class);
				this.startActivity(intent1);
				break;
			case R.id.perosn_edit:
				Intent intent2=new Intent(getActivity(),ModifyInfoActivity.class);
				this.startActivityForResult(intent2, 3);
				break;
			case R.id.perosn_authentication:
				// Uses the status cached by INFOTASK. Only code 0 opens the verification screen,
				// with request code 1 so that a profile refresh follows. Values other than 0 to 2
				// do nothing.
				switch(this.status){
				case 0://未认证
					Intent intent3=new Intent(getActivity(),AuthenticationActivity.class);
					this.startActivityForResult(intent3, 1);
					break;
				case 1://认证中
					Toast.makeText(getActivity(), "实名信息审核中，请耐心等待...", Toast.LENGTH_SHORT).show();
					break;
				case 2://已认证
					Toast.makeText(getActivity(), "认证已通过，请勿重复认证", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case R.id.perosn_commission://我的佣金
				Intent intent4=new Intent(getActivity(),CommissionActivity.class);
				this.startActivity(intent4);
				break;
			case R.id.my_customer://我的客户
				Intent intent5=new Intent(getActivity(),MyCustomerActivity.class);
				this.startActivity(intent5);
				break;
			case R.id.recommend_buy:
				Intent intent6=new Intent(getActivity(),ReportActivity.class);
				this.startActivity(intent6);
				break;
			case R.id.my_deal:
				Intent intent7=new Intent(getActivity(),DealActivity.class);
				this.startActivity(intent7);
				break;
			case R.id.my_collect:
				Intent intent8=new Intent(getActivity(),MyCollectActivity.class);
				this.startActivity(intent8);
				break;
			case R.id.browse_record:
				Intent intent9=new Intent(getActivity(),RecordActivity.class);
				this.startActivity(intent9);
				break;
			}
		}
		
	}
	
	/**
	 * Fetches the profile in the background and applies it on the UI thread. The request sends the
	 * encrypted saved username as "telephone" plus a fixed "sign".
	 */
	private class INFOTASK extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String path=ServerUrl.GET_PERSONINFO;
			String[] key={"telephone","sign"};
			String telephone=null;
			try {
				// If encoding throws, telephone stays null and the request is still sent with that
				// value.
				telephone=DES3Utils.encode(SavaData.getUsername(getActivity()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sign is the upper-cased MD5 of a constant string, so it is the same on every
			// request and does not depend on the telephone.
			String[] value={telephone,Md5.getMD5Str("SIGN_SECRET_PLACEHOLDER").toUpperCase()};
			// The network call runs here on the worker thread; the raw response is handed to
			// onPostExecute unchanged.
			String content=util.getJsonContent(path, key, value,getActivity());
			System.out.println(content);
			return content;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A JSON parsing error is only printed, and the screen keeps whatever it showed
				// before.
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					// "preUser" holds the user object as a JSON string, so it is parsed a second
					// time.
					JSONObject jo=new JSONObject(jsonObject.getString("preUser"));
					tv_nickname.setText(jo.getString("nickName"));
					// Stored for onClick, so later taps on the verification entry follow the
					// server's latest status.
					status=jo.getInt("status");
					// The default avatar drawable covers loading, an empty URL and a failed load.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.avatar) // 设置图片下载期间显示的图片
							.showImageForEmptyUri(R.drawable.avatar) // 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.avatar) // 设置图片加载或解码过程中发生错误显示的图片
							.cacheInMemory(true) // 启用内存缓存
							.cacheOnDisc(true)
							.build();
					ImageLoader.getInstance().displayImage(jo.getString("faceUrl"), iv_personinfo,options);
					switch(status){
					case 0:
						not_authened();
						break;
					// Status 1 reuses the unverified drawable. not_authened must run first because
					// it also sets the text, which is then overwritten with "认证中".
					case 1:
						not_authened();
						tv_authen.setText("认证中");
						break;
					case 2:
						authened();
						break;
					}
				}else{
					// On a failed response the server's own message is shown, and the fields are
					// left unchanged.
					Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}

}
