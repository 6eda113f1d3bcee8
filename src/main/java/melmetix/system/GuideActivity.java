/*
 * Shows three full-screen guide images in a swipeable pager, and the start button opens the main
 * screen with a slide-in animation and closes this one.
 */
package melmetix.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import melmetix.system.homepage.MainActivity;

/**
 * 第一次启动时的引导页
 */
public class GuideActivity extends Activity {

	/**
	 * Order here is page order; getCount and instantiateItem both read this array, so adding a
	 * drawable adds a page.
	 */
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GuideActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(PAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages away from the current one are removed and then rebuilt by instantiateItem
				// when the user swipes back.
				container.removeView((View) object);
			}
		});
		Button start = (Button) findViewById(R.id.guide_start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.enter_from_right_to_left,
						R.anim.exit_from_default);
				// Finishing after startActivity drops the guide from the back stack, so Back from
				// the main screen does not return here.
				finish();
			}
		});
	}
}
