package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.SavaData;

/** The help page (and the about page, made the same way): the stored avatar, which opens PersonInfoActivity, and back. */
@RunWith(RobolectricTestRunner.class)
public class HelpUseActivityTest {

	/** Shared with EarnActivityTest. */
	public static void avatarOpensPersonInfoAndBackCloses(Class<? extends Activity> page) {
		SavaData.savaAvatar(RuntimeEnvironment.getApplication(), TestEnv.backend().baseUrl() + "/images/avatar.png");
		Activity activity = Robolectric.buildActivity(page).setup().get();
		final ImageView avatar = (ImageView) activity.findViewById(R.id.main_avatar);
		// the stand-in's avatar (#546E7A) replaces the layout's placeholder (#78909C)
		TestEnv.waitFor("the stored avatar", () -> centre(avatar.getDrawable()) == 0xFF546E7A);
		avatar.performClick();
		assertEquals(PersonInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.ib_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The colour in the middle of a shown picture, 0 when none is shown. */
	static int centre(Drawable d) {
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void helpAndAboutPages() {
		avatarOpensPersonInfoAndBackCloses(HelpUseActivity.class);
		avatarOpensPersonInfoAndBackCloses(AboutUsActivity.class);
	}
}
