/*
 * Feeds the report page's list of chosen houses; each row takes its name text and its icon and
 * divider images from the item's resource ids. Deleting happens elsewhere: a tap on a row's icon
 * sends a Message to the handler passed in, carrying the row position and the backing list, and
 * the handler's owner acts on it.
 */
package melmetix.system.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import melmetix.system.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报备页选中的房源：一行一个房源名称、删除图标和下面的线
 */
public class ReportHouseAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied, so the list this adapter draws is the same object that
	 * goes out in each delete message.
	 */
	private List<ReportHouseItem> list;
	private Context context;
	private Handler mHandler;

	public ReportHouseAdapter(List<ReportHouseItem> list, Context context,
			Handler mHandler) {
		this.list = list;
		this.context = context;
		this.mHandler = mHandler;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the views are looked up once for each inflated row and kept in its
		// tag, and later binds reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_report_house, null);
			holder.house_name = (TextView) convertView
					.findViewById(R.id.list_report_house_name);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.list_report_house_delete);
			holder.line = convertView.findViewById(R.id.list_report_house_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReportHouseItem item = list.get(position);
		holder.house_name.setText(item.getHouse_name());
		holder.delete.setImageResource(item.getDelete());
		holder.line.setBackgroundResource(item.getLine());
		// A new listener on every bind, because a recycled row must report its current position,
		// not the one it was first built for.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除：arg1为位置，"list"的第0个元素为房源列表
				Message msg = new Message();
				msg.arg1 = position;
				// The raw ArrayList cast is what lets a list of lists pass through the
				// Parcelable-typed putParcelableArrayList, so the receiver has to cast it back the
				// same way.
				List<List<ReportHouseItem>> bigList = new ArrayList<List<ReportHouseItem>>();
				bigList.add(list);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("list", (ArrayList) bigList);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView house_name;
		private ImageView delete;
		private View line;
	}
}
