/*
 * Binds a list of HouseItem objects to list_home_page rows and reuses each row's views through a
 * holder kept in the row tag. A tap on a row's report view is sent to the given Handler as a
 * Message: what is ACTIVITY_CLICK when flag is true and FRAGMENT_CLICK otherwise. arg1 carries the
 * row position, and the bundle holds the list under "f_list". What follows the tap is decided
 * wherever the Handler handles the message.
 */
package melmetix.system.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.system.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {
	public static final int FRAGMENT_CLICK = 1;
	public static final int ACTIVITY_CLICK = 0;
	public static final String BUNDLE_KEY_DATA = "data";
	private ImageView report;
	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private List<HouseItem> list = new ArrayList<HouseItem>();
	private boolean flag;
	private Context context;
	private Handler mHandle;

	public HomePageAdapter(List<HouseItem> list, boolean flag, Context context,
			Handler mHandle) {
		super();
		// Keeps the caller's list object itself, so changes through clear() or by the caller are
		// seen on both sides.
		this.list = list;
		this.flag = flag;
		this.context = context;
		this.mHandle = mHandle;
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
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Empties the shared list and then refreshes the view so the rows go away.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
	/**
	 * Holds a row's looked-up views so a recycled row skips the findViewById calls.
	 */
	private class ViewHodler {
		private TextView vh_houseNmae;
		private TextView vh_houseAddress;
		private TextView vh_houseState;
		private TextView vh_houseSale;
		private ImageView vh_image;
		private TextView report;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// A new row is inflated only when there is no recycled row to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_home_page, null);
			hodler = new ViewHodler();
			hodler.report = (TextView) convertView.findViewById(R.id.iv_report);
			hodler.vh_houseNmae = (TextView) convertView
					.findViewById(R.id.list_home_page_name);
			hodler.vh_image = (ImageView) convertView
					.findViewById(R.id.list_home_page_image);
			hodler.vh_houseAddress = (TextView) convertView
					.findViewById(R.id.list_home_page_address);
			hodler.vh_houseSale = (TextView) convertView
					.findViewById(R.id.list_home_page_sale);
			hodler.vh_houseState = (TextView) convertView
					.findViewById(R.id.list_home_page_state);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Resolves an img src by parsing it as a drawable resource id and giving it its natural
		// size, so a src that is not an integer makes parseInt throw.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};
		// The flag only sets what; both branches send the same position and list.
		if (flag) {
			// The listener is set again on every bind, so a recycled row reports its current
			// position and not its earlier one.
			hodler.report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = ACTIVITY_CLICK;
					msg.arg1 = position;
					// The list is wrapped as the only element of an outer list, so the receiver
					// reads element 0 of "f_list" and indexes it with arg1.
					List<List<HouseItem>> bigList = new ArrayList<List<HouseItem>>();
					bigList.add(list);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("f_list",
							(ArrayList) bigList);
					msg.setData(bundle);
					mHandle.sendMessage(msg);
				}
			});
		} else {
			hodler.report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = FRAGMENT_CLICK;
					msg.arg1 = position;
					List<List<HouseItem>> bigList = new ArrayList<List<HouseItem>>();
					bigList.add(list);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("f_list",
							(ArrayList) bigList);
					msg.setData(bundle);
					mHandle.sendMessage(msg);
				}
			});
		}
		HouseItem item = list.get(position);
		hodler.vh_houseNmae.setText(item.getHouseNmae());
		// imageGetter parses the src as an int and loads that drawable, so the value must be a
		// parsable drawable id. The address is escaped, so it shows as the text it is.
		hodler.vh_houseAddress.setText(Html.fromHtml("<img src=\"" + R.drawable.loc_log + "\">"
				+ TextUtils.htmlEncode(item.getHouseAddress()), imageGetter, null));
		hodler.vh_houseState.setText(item.getHouseState());
		hodler.vh_houseSale.setText(item.getHouseSale());
		// The same placeholder covers loading, an empty URI and a failed load; images are cached
		// in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_load1)
				.showImageForEmptyUri(R.drawable.default_load1)
				.showImageOnFail(R.drawable.default_load1).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Loading into a recycled row replaces the image of the row's earlier item.
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				hodler.vh_image, options);
		return convertView;
	}
}
