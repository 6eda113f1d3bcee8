/*
 * Loads one customer's record from the server and shows it, then animates how far that customer
 * has advanced through four steps. onCreate finds the views, builds the HttpUtil and starts
 * CustomerDetailTask with the "customerId" intent extra. The task's doInBackground makes the
 * request on a worker thread. Its onPostExecute runs on the main thread: it fills the text views
 * and stores the phone number. From the agent status it then rotates a pointer, fills the round
 * progress bar and schedules timers. Those timers send messages to handler, and handler puts a
 * marker drawable beside each step label through authened.
 */
package melmetix.system.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.customview.RoundProgressBar;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick serves the avatar, back, call and message
 * views, telling them apart by view id.
 */
public class CustomerDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Empty until a successful detail load sets it; the call and message buttons build their URIs
	 * from it.
	 */
	private String number = "";
	private ImageView point;
	private RoundProgressBar bar;
	private ImageView iv_call;
	private ImageView iv_message;
	private ImageView avatar;
	private ImageButton back;

	private HttpUtil util;

	private RotateAnimation animation;
	private TextView tv_phone;
	private TextView tv_house_name;
	private TextView tv_name;
	private TextView tv_end;
	private TextView tv_pay_time;
	private TextView tv_deal_time;
	private TextView tv_guide_time;
	private TextView tv_reprot_time;
	private TextView tv_reported;
	private TextView tv_dealed;
	private TextView tv_guided;
	/**
	 * Each scheduled step replaces timer and task with a new instance, so these fields hold only
	 * the last step's timer; earlier timers still fire on their own.
	 */
	private Timer timer;
	/**
	 * Receives one message per step marker, with the label TextView in obj and a drawable id in
	 * arg1.
	 */
	private Handler handler;
	private TimerTask task;
	private float angle;
	// 当前进度
	private int nowProgress;
	// 动画时间=nowProgress*preTime
	private int preTime = 5;
	/**
	 * Count raised by the progress thread; the loop stops once it passes nowProgress, so for
	 * nowProgress 100 it ends at 101.
	 */
	private int progress = 0;
	/**
	 * Full scale of the bar: status 188 sets nowProgress to 400 and fills it, while 100 fills a
	 * quarter.
	 */
	private int maxProgress = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		init();
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		// util must be set before the task starts, because doInBackground reads it.
		util = new HttpUtil(dialog);
		// The extra is passed on unchecked as params[0] of the request.
		String customerId = getIntent().getStringExtra("customerId");
		new CustomerDetailTask().execute(customerId);

		// handler is assigned after execute, which works because onPostExecute is posted to this
		// main thread and cannot run until onCreate has returned.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				TextView textView = (TextView) msg.obj;
				authened(textView, msg.arg1);
			}

		};
		// The stored avatar URL is loaded only when one exists; otherwise the layout's own image
		// stays.
		String avatarUrl = SavaData.getAvatar(this);
		if (avatarUrl != null) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatar);
		}

	}

	/**
	 * Must run after setContentView, since every lookup searches that layout.
	 */
	private void init() {
		iv_message = (ImageView) findViewById(R.id.detail_message);
		iv_call = (ImageView) findViewById(R.id.detail_call_customer);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		back = (ImageButton) findViewById(R.id.ib_back);
		bar = (RoundProgressBar) findViewById(R.id.my_progressbar);
		point = (ImageView) findViewById(R.id.circle_point);
		tv_name = (TextView) findViewById(R.id.customer_name);
		tv_phone = (TextView) findViewById(R.id.customer_phone);
		tv_house_name = (TextView) findViewById(R.id.house_name_customer);
		tv_reprot_time = (TextView) findViewById(R.id.step1_date);
		tv_guide_time = (TextView) findViewById(R.id.step2_date);
		tv_reported = (TextView) findViewById(R.id.customer_detail_report);
		tv_deal_time = (TextView) findViewById(R.id.step3_date);
		tv_pay_time = (TextView) findViewById(R.id.step4_date);
		tv_guided = (TextView) findViewById(R.id.customer_detail_guide);
		tv_dealed = (TextView) findViewById(R.id.customer_detail_deal);
		tv_end = (TextView) findViewById(R.id.customer_detail_commission);

		avatar.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Places the drawable on the right of the label and keeps the label's other compound drawables
	 * empty; it runs on the main thread because handler calls it.
	 */
	private void authened(TextView textView, int id) {
		Drawable drawable = getResources().getDrawable(id);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
				null);
	}

	@Override
	public void onClick(View v) {
		Uri uri = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.main_avatar:

			// A non-zero stored id opens PersonInfoActivity; zero opens LoginActivity instead.
			if (SavaData.getId(this) != 0) {
				intent = new Intent(this, PersonInfoActivity.class);
				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.detail_message:
			// number stays "" until a load succeeds, so an earlier tap builds "smsto:" with no
			// recipient.
			uri = Uri.parse("smsto:" + number);
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(intent);
			break;
		case R.id.detail_call_customer:
			// ACTION_DIAL only fills in the dialer with the number; the user still has to place
			// the call.
			uri = Uri.parse("tel:" + number);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the request on a worker thread and updates the views in onPostExecute on the main
	 * thread.
	 */
	private class CustomerDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = ServerUrl.CUSTOMER_DETAIL;
			// key and value are parallel arrays, so key[i] is sent with value[i]; sign is the
			// uppercase MD5 hex of ServerUrl.SIGN.
			String key[] = { "customerId", "sign" };
			String value[] = { params[0],
					Md5.getMD5Str(ServerUrl.SIGN).toUpperCase() };
			String json = util.getJsonContent(path, key, value,
					CustomerDetailActivity.this);
			System.out.println("json = " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject json = null;
			JSONObject customerJson = null;
			String recommendTime;
			String guideTime;
			try {
				json = new JSONObject(result);
				// When success is false, no view changes and number keeps its old value.
				if (json.getBoolean("success")) {
					// "customer" is read as a string and parsed again as its own JSON object.
					customerJson = new JSONObject(json.getString("customer"));
					tv_name.setText(customerJson.getString("customerName"));
					number = customerJson.getString("customerTelephone");
					tv_phone.setText(number);
					tv_house_name.setText(customerJson.getString("remark"));
					recommendTime = customerJson.getString("recommendTime");
					guideTime = customerJson.getString("guideTime");
					String transactionTime = customerJson
							.getString("transactionTime");
					String payTime = customerJson.getString("payTime");
					// Each date is shown only when non-empty and trimmed to its first 10
					// characters, so "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd".
					if (!TextUtils.isEmpty(recommendTime)) {
						tv_reprot_time.setText(recommendTime.substring(0, 10));
					}
					if (!TextUtils.isEmpty(guideTime)) {
						tv_guide_time.setText(guideTime.substring(0, 10));
					}
					if (!TextUtils.isEmpty(transactionTime)) {
						tv_deal_time.setText(transactionTime.substring(0, 10));
					}
					if (!TextUtils.isEmpty(payTime)) {
						tv_pay_time.setText(payTime.substring(0, 10));
					}
					// recommendAgentId holds JSON object text; its "status" picks the case below.
					JSONObject recommendAgentJson = new JSONObject(
							customerJson.getString("recommendAgentId"));
					System.out.println("status = " + recommendAgentJson.getInt("status"));
					// Statuses map to progress, angle and markers: 183 gives 100, 45° and one
					// marker; 184 gives 200, 135° and two; 185 and 186 give 300, 225° and three;
					// 188 gives 400, 315° and four. Any other status leaves all three unchanged.
					switch (recommendAgentJson.getInt("status")) {

					case 183:
						nowProgress = 100;
						animation = new RotateAnimation(0, 45,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						// With the 500 ms offset, the rotation ends at 500 + nowProgress*5 ms.
						// That is 1000 ms for 100, which is when the first marker fires. For 400
						// it is 2500 ms, the time of the last marker.
						animation.setDuration(nowProgress * preTime);
						// Keeps the pointer at its end angle after the rotation, instead of
						// letting it snap back to 0°.
						animation.setFillAfter(true);
						animation.setStartOffset(500);
						point.startAnimation(animation);

						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								// TimerTask runs on the Timer's own thread, so it hands the view
								// change to handler instead of touching the view itself.
								Message msg = new Message();
								msg.obj = tv_reported;
								msg.arg1 = R.drawable.report_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1000L);

						break;
					case 184:
						nowProgress = 200;
						animation = new RotateAnimation(0, 135,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(nowProgress * preTime);
						animation.setFillAfter(true);
						animation.setStartOffset(500);
						point.startAnimation(animation);

						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_reported;
								msg.arg1 = R.drawable.report_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1000L);

						// A new Timer per marker; markers follow 500 ms apart, in step order.
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_guided;
								msg.arg1 = R.drawable.guide_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1500L);
						break;
					case 185:
						nowProgress = 300;
						animation = new RotateAnimation(0, 225,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(nowProgress * preTime);
						animation.setFillAfter(true);
						animation.setStartOffset(500);
						point.startAnimation(animation);

						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_reported;
								msg.arg1 = R.drawable.report_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1000L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_guided;
								msg.arg1 = R.drawable.guide_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1500L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_dealed;
								msg.arg1 = R.drawable.deal_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 2000L);
						break;
					// Identical to case 185: same progress, angle and three markers.
					case 186:
						nowProgress = 300;
						animation = new RotateAnimation(0, 225,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(nowProgress * preTime);
						animation.setFillAfter(true);
						animation.setStartOffset(500);
						point.startAnimation(animation);

						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_reported;
								msg.arg1 = R.drawable.report_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1000L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_guided;
								msg.arg1 = R.drawable.guide_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1500L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_dealed;
								msg.arg1 = R.drawable.deal_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 2000L);
						break;
					// The only case that reaches maxProgress and lights the fourth marker.
					case 188:
						nowProgress = 400;
						animation = new RotateAnimation(0, 315,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(nowProgress * preTime);
						animation.setFillAfter(true);
						animation.setStartOffset(500);
						point.startAnimation(animation);

						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_reported;
								msg.arg1 = R.drawable.report_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1000L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_guided;
								msg.arg1 = R.drawable.guide_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 1500L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_dealed;
								msg.arg1 = R.drawable.deal_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 2000L);
						timer = new Timer();
						task = new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = tv_end;
								msg.arg1 = R.drawable.commission_point;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(task, 2500L);
						break;
					// Nothing is started here; on a first load nowProgress stays 0, so the bar
					// only steps to 1.
					default:
						break;

					}

					// 进度条进度用timer从0开始增加到nowProgress
					Timer t1 = new Timer();
					// Waits 500 ms, the same as the rotation's start offset, and then raises the
					// bar one unit every preTime ms, so 100 units take about 500 ms, matching the
					// rotation time.
					TimerTask task1 = new TimerTask() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									while (progress <= nowProgress) {
										progress++;
										bar.setMax(maxProgress);
										bar.setProgress(progress);
										try {
											Thread.sleep(preTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					};
					t1.schedule(task1, 500);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}
}
