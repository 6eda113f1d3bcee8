package melmetix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import melmetix.system.homepage.MainActivity;
import melmetix.system.util.SavaData;

/** The launch opens the guide once, then the main screen; the guide's button opens it too. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private Intent launchAndWait() {
		long start = System.currentTimeMillis();
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		final ShadowActivity shadow = shadowOf(launch);
		assertNull("nothing opens before the 2.5 s wait", shadow.peekNextStartedActivity());
		TestEnv.waitFor("the launch to open a screen and finish",
				() -> shadow.peekNextStartedActivity() != null && launch.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 2500);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensGuideThenMainScreen() {
		assertTrue("AppContext sets up the image loader", ImageLoader.getInstance().isInited());
		assertEquals(GuideActivity.class.getName(), launchAndWait().getComponent().getClassName());
		assertFalse(SavaData.getFirst(RuntimeEnvironment.getApplication()));
		assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}

	@Test
	public void guideButtonOpensMainScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
