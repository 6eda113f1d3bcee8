/*
 * Binds a list of MyCustomerItem to rows showing name, phone, reported property and state,
 * recycling rows through a view holder kept in each row's tag.
 */
package melmetix.system.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melmetix.system.R;

import java.util.List;

/**
 * 我的客户三个标签页共用的列表adapter
 */
public class MyCustomerAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; getCount and getView read it at each layout, so the
	 * caller changes it on the UI thread and then calls notifyDataSetChanged.
	 */
	private List<MyCustomerItem> list;
	private Context context;

	public MyCustomerAdapter(List<MyCustomerItem> list, Context context) {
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
		// The position doubles as the id, so ids are not stable across inserts or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its four TextViews; a recycled convertView
		// skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_my_customer, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.my_customer_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.my_customer_phone);
			holder.property = (TextView) convertView
					.findViewById(R.id.my_customer_property);
			holder.state = (TextView) convertView
					.findViewById(R.id.my_customer_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCustomerItem item = list.get(position);
		// All four texts are set on every bind, which overwrites whatever a recycled row showed
		// for an earlier item.
		holder.name.setText(item.getName());
		holder.phone.setText(item.getPhone());
		holder.property.setText(item.getProperty());
		holder.state.setText(item.getState());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView phone;
		private TextView property;
		private TextView state;
	}

}
