/*
 * Opens the floor-plan pager on the second plan of a house detail and drives the shown
 * GestureImageView with raw touch events. event builds each multi-finger MotionEvent after moving
 * the main looper clock on by 10 ms, and the down field carries one gesture's start time across
 * its events. The test waits until the shown page holds the bitmap cached for the tapped plan's
 * URL. It then checks that spreading two fingers from 100 to 200 px apart doubles the scale, and
 * that a quick drag moves the image and the fling that follows carries it further, with page and
 * scale unchanged.
 */
package melmetix.system.reportCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import melmetix.polites.android.GestureImageView;
import melmetix.system.R;
import melmetix.system.TestEnv;

/** The floor plans open on the tapped one, which zooms by a pinch and moves by a fling. */
@RunWith(RobolectricTestRunner.class)
public class ApartActivityTest {
	/**
	 * Down time shared by every event of the current gesture; set again before each new gesture.
	 */
	private long down;

	@BeforeClass
	public static void backend() {
		TestEnv.backend();
	}

	/** A touch event 10 ms after the last one, a finger at each (x, y). */
	private MotionEvent event(int action, float... xy) {
		// Each (x, y) pair becomes one finger with pointer id equal to its index; for example,
		// four floats make two fingers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Moving the clock 10 ms before stamping the event gives each event a later time, so the
		// gesture handling sees time pass between events.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		// Meta and button state 0, x and y precision 1, and device id, edge flags, source and
		// flags all 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensOnTappedPlanThenPinchZoomsAndFlingMoves() {
		HouseDetailActivity detail = HouseDetailActivityTest.open(true);
		GridView grid = detail.findViewById(R.id.gv_apartment);
		// Tapping grid position 1 must open the pager on page 1 of 3.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ApartActivity apart = Robolectric.buildActivity(ApartActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ViewPager pager = apart.findViewById(R.id.apart_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		GestureImageView image = null;
		// The pager keeps neighbouring pages as children; the shown page is the child whose left
		// edge equals the pager's scroll.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				image = (GestureImageView) page;
			}
		}
		// url1 is the extra for page 1, the tapped plan; the shown bitmap must be one cached for
		// that URL, so a neighbour's image or the placeholder cannot pass.
		String url = apart.getIntent().getStringExtra("url1");
		GestureImageView shown = image;
		TestEnv.waitFor("the tapped plan", () -> shown.getDrawable() instanceof BitmapDrawable
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
						.contains(((BitmapDrawable) shown.getDrawable()).getBitmap()));

		// Scale at which the loaded plan first fits, the base for the doubling check.
		float fit = image.getScale();
		float cx = pager.getWidth() / 2f, cy = pager.getHeight() / 2f;
		down = SystemClock.uptimeMillis();
		// First finger 50 px above the centre; the second lands 50 px below it, so they start 100
		// px apart.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy - 50));
		// Index 1 is shifted into the action, marking the second finger as the one going down.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				cx, cy - 50, cx, cy + 50));
		// Both fingers move out to 100 px from the centre, 200 px apart, so the span doubles and
		// the scale must reach 2 × fit.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy - 100, cx, cy + 100));
		assertEquals(2 * fit, image.getScale(), 0.01);
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				cx, cy - 100, cx, cy + 100));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx, cy - 100));
		// The pinch was centred, so after lifting the image's x is still the centre.
		assertEquals(cx, image.getImageX(), 0.01);

		// a quick swipe to the left: the drag moves the image, then the fling carries it on
		down = SystemClock.uptimeMillis();
		// A finger starts 60 px right of the centre and moves left in two 30 px steps, 10 ms
		// apart.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx + 60, cy));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx + 30, cy));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx, cy));
		// The zoomed image takes the drag, so the pager stays on page 1.
		assertEquals(1, pager.getCurrentItem());
		float dropped = image.getImageX();
		// At release the image has moved exactly the 60 px dragged.
		assertEquals(cx - 60, dropped, 0.01);
		// Advancing one second runs the fling, which must carry the image more than 20 px further
		// left without changing its zoom.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("fling moved the image on from " + dropped + " to " + image.getImageX(), image.getImageX() < dropped - 20);
		assertEquals(2 * fit, image.getScale(), 0.01);
	}
}
