/*
 * Shows one customer's progress through four steps as icons, connector lines and captions, with
 * buttons to open the agent's profile, send a text or dial a number. onCreateView inflates the
 * layout and wires the three buttons to onClick. It then registers a one-shot pre-draw listener
 * that indents the connector lines by the first icon's measured width. Last, it colours the steps
 * from the statecode argument, each higher code lighting one more step. The fragment needs an
 * arguments Bundle before its view is created.
 */
package melmetix.system.mycustomer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melmetix.system.R;
import melmetix.system.person.PersonInfoActivity;

/**
 * 显示用户进度详情的类
 * 
 */
@SuppressLint("ValidFragment")
public class CustomerDetail extends Fragment implements View.OnClickListener {

	private ImageView iv_message, iv_call, avatar;

	private ImageView iv_step1, iv_step2, iv_step3, iv_step4;// 进度步骤的icon

	private TextView tv_step1, tv_step2, tv_step3, tv_step4;

	private View v_line1, v_line2, v_line3;// 连接步骤间的线条
	
	/**
	 * These are the statecode values read from the arguments bundle and serve as the case labels
	 * of the switch in onCreateView.
	 */
	private final int REPORT = 0,LOOK = 1,DEAL = 2,END = 3;

	/**
	 * Each call builds a new fragment, because the local starts as null. The caller must attach a
	 * Bundle holding statecode through setArguments before the view is created.
	 */
	public static CustomerDetail getInstance() {
		CustomerDetail mCustomerDetail = null;
		if (mCustomerDetail == null) {
			mCustomerDetail = new CustomerDetail();
		}
		return mCustomerDetail;
	}

	/**
	 * bundle里面statecode的数字0为报备，1为带看，2为成交，3为结佣
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_customer_detail, null);
		iv_message = (ImageView) v.findViewById(R.id.detail_message);// 发短信
		iv_call = (ImageView) v.findViewById(R.id.detail_call_customer);// 打电话
		avatar = (ImageView) v.findViewById(R.id.main_avatar);//代理人头像

		// All three buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		avatar.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_call.setOnClickListener(this);

		iv_step1 = (ImageView) v.findViewById(R.id.detail_step1);
		iv_step2 = (ImageView) v.findViewById(R.id.detail_step2);
		iv_step3 = (ImageView) v.findViewById(R.id.detail_step3);
		iv_step4 = (ImageView) v.findViewById(R.id.detail_step4);

		v_line1 = v.findViewById(R.id.detail_line1);
		v_line2 = v.findViewById(R.id.detail_line2);
		v_line3 = v.findViewById(R.id.detail_line3);

		tv_step1 = (TextView) v.findViewById(R.id.detail_step1_time);
		tv_step2 = (TextView) v.findViewById(R.id.detail_step2_time);
		tv_step3 = (TextView) v.findViewById(R.id.detail_step3_time);
		tv_step4 = (TextView) v.findViewById(R.id.detail_step4_time);

		// 动态设置进度连接线的左边距
		// 利用此种方式而不是view.getwidth的方式获得控件的实际宽度，是因为在oncreateview中还没有执行到控制控件实际宽度的程序
		ViewTreeObserver vto = iv_step1.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			// Runs before the first draw, by which time iv_step1 has been measured; returning true
			// lets the frame go on. It removes itself, as each setLayoutParams asks for a new pass.
			public boolean onPreDraw() {
				int width = iv_step1.getMeasuredWidth();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_line1.getLayoutParams();
				// Each line starts 2 px past the icon's width; for example, a 48 px icon gives a
				// left margin of 50 px. All three lines use iv_step1's width, and the other icons
				// are not measured.
				params.leftMargin = width + 2;
				v_line1.setLayoutParams(params);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) v_line2
						.getLayoutParams();
				params2.leftMargin = width + 2;
				v_line2.setLayoutParams(params2);
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) v_line3
						.getLayoutParams();
				params3.leftMargin = width + 2;
				v_line3.setLayoutParams(params3);
				iv_step1.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		// getArguments() must be non-null here, or this throws NullPointerException. A missing
		// statecode key reads as 0 and shows the first step.
		switch (getArguments().getInt("statecode")) {
		// Steps not yet reached use the step drawable and the step_default colour. Each later case
		// sets one more step to its own icon, line colour and caption.
		case REPORT:
			iv_step1.setImageResource(R.drawable.step1);//Icon改变
			iv_step2.setImageResource(R.drawable.step);
			iv_step3.setImageResource(R.drawable.step);
			iv_step4.setImageResource(R.drawable.step);
			v_line1.setBackgroundResource(R.color.step1);//线条颜色改变
			v_line2.setBackgroundResource(R.color.step_default);
			v_line3.setBackgroundResource(R.color.step_default);
			tv_step1.setText("2015年3月3日报备成功");//添加进度步骤的文字说明
			break;
		case LOOK:
			iv_step1.setImageResource(R.drawable.step1);
			iv_step2.setImageResource(R.drawable.step2);
			iv_step3.setImageResource(R.drawable.step);
			iv_step4.setImageResource(R.drawable.step);
			v_line1.setBackgroundResource(R.color.step1);
			v_line2.setBackgroundResource(R.color.step2);
			v_line3.setBackgroundResource(R.color.step_default);
			tv_step1.setText("2015年3月3日报备成功");
			tv_step2.setText("2015年3月15日已带看");
			break;
		case DEAL:
			iv_step1.setImageResource(R.drawable.step1);
			iv_step2.setImageResource(R.drawable.step2);
			iv_step3.setImageResource(R.drawable.step3);
			iv_step4.setImageResource(R.drawable.step);
			v_line1.setBackgroundResource(R.color.step1);
			v_line2.setBackgroundResource(R.color.step2);
			v_line3.setBackgroundResource(R.color.step3);
			tv_step1.setText("2015年3月3日报备成功");
			tv_step2.setText("2015年3月15日已带看");
			tv_step3.setText("2015年3月28日已成交");
			break;
		case END:
			iv_step1.setImageResource(R.drawable.step1);
			iv_step2.setImageResource(R.drawable.step2);
			iv_step3.setImageResource(R.drawable.step3);
			iv_step4.setImageResource(R.drawable.step4);
			v_line1.setBackgroundResource(R.color.step1);
			v_line2.setBackgroundResource(R.color.step2);
			v_line3.setBackgroundResource(R.color.step3);
			tv_step1.setText("2015年3月3日报备成功");
			tv_step2.setText("2015年3月15日已带看");
			tv_step3.setText("2015年3月28日已成交");
			tv_step4.setText("2015年4月30日已结佣");
			break;

		// Any other code sets nothing, so the icons, colours and captions from the layout stay as
		// they are.
		default:
			break;
		}

		return v;
	}

	/**
	 * 添加页面的按钮事件监听器
	 */
	@Override
	public void onClick(View v) {
		// Handles the three listeners set in onCreateView; clicks from any other id are ignored.
		switch (v.getId()) {
		// 头像事件，进入到代理人详情界面
		case R.id.main_avatar:
			Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
			this.startActivity(intent);
			break;
		// 发短信
		case R.id.detail_message:
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number
			// without sending anything.
			intent = new Intent(
					Intent.ACTION_SENDTO,
					Uri.parse("smsto:"
							+ "12345678900"));
			this.startActivity(intent);
			break;
		// 打电话
		case R.id.detail_call_customer:
			// ACTION_DIAL only fills in the dialer, so no call permission is needed.
			// FLAG_ACTIVITY_NEW_TASK starts the dialer in a task of its own.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"12345678900"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
