/*
 * Reads the image addresses from the intent into an array once. A pager adapter then builds a
 * zoomable GestureImageView for each page and has the shared ImageLoader fill it. Each page
 * reports canScrollHorizontally from its image edges, so the pager turns the page only when the
 * image has no more to show in that direction.
 */
package melmetix.system.reportCustomer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.polites.android.GestureImageView;
import melmetix.system.R;

/**
 * The floor plans of a house, one a page, each to pinch, drag and fling. The images come as the
 * extras url0 .. url{count-1}; the pager opens on "position".
 */
public class ApartActivity extends Activity {
	private ViewPager pager;
	private ImageButton back;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apart);
		pager = (ViewPager) findViewById(R.id.apart_pager);
		back = (ImageButton) findViewById(R.id.ib_back);
		// A missing count gives an empty array and an empty pager; a missing url extra leaves
		// null, which the loader shows as the empty-uri placeholder.
		urls = new String[getIntent().getIntExtra("count", 0)];
		for(int i=0;i<urls.length;i++)
			urls[i] = getIntent().getStringExtra("url" + i);
		pager.setAdapter(new ApartAdapter());
		// This is set after the adapter because the page count is needed; a position past the end
		// is clamped by ViewPager.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
	}

	private class ApartAdapter extends PagerAdapter {
		/**
		 * One options object serves every page: the same placeholder while loading, for a null url
		 * and on failure, with memory and disk caching so a page built again does not fetch over
		 * the network again.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_load1)
				.showImageForEmptyUri(R.drawable.default_load1)
				.showImageOnFail(R.drawable.default_load1).cacheInMemory(true)
				.cacheOnDisk(true).build();

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GestureImageView image = new GestureImageView(ApartActivity.this);
			// MATCH_PARENT both ways gives the view the page size, and GestureImageView fits the
			// image to that size in onSizeChanged.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The image arrives after this returns; GestureImageView refits whenever
			// setImageDrawable replaces its image.
			ImageLoader.getInstance().displayImage(urls[position], image, options);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
