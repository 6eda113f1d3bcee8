/*
 * Feeds a list of CustomerItem objects to an Android list view, one row per item. getView inflates
 * the list_customer row layout only when no recycled view is offered. It caches the row's child
 * views in a ViewHolder stored as the view's tag. It then copies the item's name, phone, address,
 * four progress-step images and four step captions into the row. Each call also sets the row's
 * ll_line margins from the current screen width. The adapter keeps the caller's list object
 * itself, so clear() empties that same list and asks the view to redraw.
 */
package melmetix.system.mycustomer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melmetix.system.R;

import java.util.List;

/**
 * 显示客户列表的数据adapter
 * 
 */
public class CustomerAdapter extends BaseAdapter {
	/**
	 * Assigned by reference in the constructor and never copied, so getCount and getItem read the
	 * caller's list directly. Changes made to it from outside need notifyDataSetChanged before
	 * they show.
	 */
	private List<CustomerItem> list;//每个item显示的数据
	private Context context;

	public CustomerAdapter(List<CustomerItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position, so an item's id changes when rows before it are added
		// or removed.
		return position;
	}

	public void clear(){
		// Also empties the caller's list, since it is the same object; the notify call then makes
		// the list view show zero rows.
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its children
		// are looked up once. Reused rows take them from the tag instead of calling findViewById
		// again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_customer, null);
			holder.name = (TextView)convertView.findViewById(R.id.list_customer_name);
			holder.phone=(TextView)convertView.findViewById(R.id.list_customer_phone);
			holder.address = (TextView)convertView.findViewById(R.id.list_customer_address);
			holder.step1 =(ImageView)convertView.findViewById(R.id.step1_list);
			holder.step2 =(ImageView)convertView.findViewById(R.id.step2_list);
			holder.step3 =(ImageView)convertView.findViewById(R.id.step3_list);
			holder.step4 =(ImageView)convertView.findViewById(R.id.step4_list);
			holder.tv_end = (TextView)convertView.findViewById(R.id.the_end);
			holder.tv_report = (TextView)convertView.findViewById(R.id.reported);
			holder.tv_guide = (TextView)convertView.findViewById(R.id.guide);
			holder.tv_deal = (TextView)convertView.findViewById(R.id.dealed);	
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		CustomerItem item = (CustomerItem)getItem(position);
		holder.name.setText(item.getName());//设置名字
		holder.phone.setText(item.getPhone());//电话号码
		holder.address.setText(item.getAddress());//地址
		holder.step1.setImageResource(item.getIv_step1());//进度条的四张图片
		holder.step2.setImageResource(item.getIv_step2());
		holder.step3.setImageResource(item.getIv_step3());
		holder.step4.setImageResource(item.getIv_step4());
	    holder.tv_end.setText(item.getEnd());
	    holder.tv_report.setText(item.getReport());
	    holder.tv_guide.setText(item.getGuide());
	    holder.tv_deal.setText(item.getDeal());
	    
	    // The params are cast to FrameLayout.LayoutParams, so ll_line's parent in list_customer
	    // must be a FrameLayout, or this cast throws ClassCastException.
	    LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.ll_line);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
		/*按屏幕宽度设置进度条的位置*/
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		// Each side gets one eighth of the screen width; for example, a 1080 px screen gives 135
		// px left and right, leaving 810 px for the bar.
		params.leftMargin = width/8;
		params.rightMargin = width/8;
		linearLayout.setLayoutParams(params);
		return convertView;
	}

	private class ViewHolder{
		private TextView name ,phone,address;//客户的基本信息
		private ImageView step1,step2,step3,step4;//客户进度的信息
		private View line1,line2,line3;//进度栏的分隔线
		private TextView tv_end,tv_report,tv_guide,tv_deal;//进度说明的文字
	}
}
