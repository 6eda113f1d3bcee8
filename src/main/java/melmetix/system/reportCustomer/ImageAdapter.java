/*
 * Binds each ImageItem to a grid cell: it sets the room text directly and hands the thumbnail
 * address to the shared ImageLoader, which fills the ImageView later and shows a placeholder until
 * then. Cells are recycled through a view holder kept in the tag.
 */
package melmetix.system.reportCustomer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.system.R;

import java.util.List;

/**
 * The floor-plan grid of the house detail: a thumbnail and its room text per cell.
 */
public class ImageAdapter extends BaseAdapter {
	private List<ImageItem> list;
	private Context context;

	public ImageAdapter(List<ImageItem> list, Context context) {
		// Keeps the caller's list itself, so the caller's additions show after notifyDataSetChanged.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ImageItem getItem(int position) {
		// Narrows the return type from Object to ImageItem, so callers need no cast.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_house_apartment, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.grid_apartment_image);
			holder.introduction = (TextView) convertView
					.findViewById(R.id.grid_apartment_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = list.get(position);
		holder.introduction.setText(item.getIntroduction());
		// A new options object is built on every bind, with the same settings for all cells: one
		// placeholder for loading, for a null url and for failure, plus memory and disk caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_load1)
				.showImageForEmptyUri(R.drawable.default_load1)
				.showImageOnFail(R.drawable.default_load1).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The loader ties the request to this ImageView, so a recycled cell ends on the current
		// item's image rather than the one it was first given.
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				holder.image, options);
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView introduction;
	}
}
