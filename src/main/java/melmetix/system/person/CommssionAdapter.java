/*
 * Binds a List of CommissionItem to list rows for both the commission and the deal screens. The
 * flag given at construction picks the row layout and decides whether the tax-deduction column is
 * filled. Views are reused through a ViewHolder stored as the row's tag.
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

public class CommssionAdapter extends BaseAdapter {
	private List<CommissionItem> list;
	private Context context;
	private boolean flag;

	public CommssionAdapter(List<CommissionItem> list, Context context,
			boolean flag) {
		// The list is kept by reference, not copied, so callers add items to their own list and
		// then call notifyDataSetChanged.
		this.list = list;
		this.context = context;
		this.flag = flag;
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
		// The row id is just its position, so it is not stable if items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// true inflates list_commission, false inflates list_commssion2. The flag is fixed for
			// the adapter's lifetime, so every recycled view has the same layout.
			if(flag)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_commission, null);
			else
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_commssion2, null);
			holder.property = (TextView) convertView
					.findViewById(R.id.list_commission_property);
			holder.get_commission = (TextView) convertView
					.findViewById(R.id.list_commission_get_commission);
			holder.tax_deduction = (TextView) convertView
					.findViewById(R.id.list_commission_taxdeduction);
			holder.state = (TextView) convertView
					.findViewById(R.id.list_commission_state);
			// Storing the holder lets a recycled convertView skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With flag false the tax_deduction view is never set, matching the three-column layout.
		if (flag) {
			CommissionItem item = list.get(position);
			holder.property.setText(item.getProperty());
			holder.get_commission.setText(item.getCommission());
			holder.tax_deduction.setText(item.getTaxdeduction());
			holder.state.setText(item.getState());
		} else {
			CommissionItem item = list.get(position);
			holder.property.setText(item.getProperty());
			holder.get_commission.setText(item.getCommission());
			holder.state.setText(item.getState());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView property;
		private TextView get_commission;
		private TextView tax_deduction;
		private TextView state;
	}

}
