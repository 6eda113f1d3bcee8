/*
 * Calls MainActivity.setContentFragment1 with stage codes 0 to 3 and checks the four step icons,
 * their time labels and the three connecting lines of the CustomerDetail page. Each round swaps
 * out the fragment shown in the previous round, starting from the home fragment.
 */
package melmetix.system.mycustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.homepage.MainActivity;

/** MainActivity.setContentFragment1 shows a customer's progress, stage 0 (报备) to 3 (结佣). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {

	@Test
	public void showsStagesZeroToThree() {
		TestEnv.backend();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		// Parallel arrays: four step icons with their lit drawables and time labels, and three
		// lines between the steps with their lit colours.
		int[] icons = { R.id.detail_step1, R.id.detail_step2, R.id.detail_step3, R.id.detail_step4 };
		int[] lit = { R.drawable.step1, R.drawable.step2, R.drawable.step3, R.drawable.step4 };
		int[] times = { R.id.detail_step1_time, R.id.detail_step2_time, R.id.detail_step3_time, R.id.detail_step4_time };
		int[] lines = { R.id.detail_line1, R.id.detail_line2, R.id.detail_line3 };
		int[] colours = { R.color.step1, R.color.step2, R.color.step3 };
		for (int code = 0; code <= 3; code++) {
			CustomerDetail detail = CustomerDetail.getInstance();
			// Passes the currently shown fragment, which must end up hidden while the detail page
			// is shown.
			main.setContentFragment1(detail, shown, code);
			ShadowLooper.idleMainLooper();
			assertTrue(detail.isVisible());
			assertFalse(shown.isVisible());
			View v = detail.getView();
			for (int i = 0; i < 4; i++) {
				int icon = shadowOf(((ImageView) v.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
				// Steps up to the code are lit, e.g. code 1 gives step1 and step2, then the plain
				// step drawable twice.
				assertEquals("stage " + code + " step " + i, i <= code ? lit[i] : R.drawable.step, icon);
				// A time label has text exactly when its step is lit.
				assertEquals(i <= code, ((TextView) v.findViewById(times[i])).getText().length() > 0);
			}
			for (int i = 0; i < 3; i++) {
				int colour = ((ColorDrawable) v.findViewById(lines[i]).getBackground()).getColor();
				// Line i takes its colour when i <= code, so at code 0 the first line is already
				// coloured and the other two use step_default.
				assertEquals(main.getResources().getColor(i <= code ? colours[i] : R.color.step_default), colour);
			}
			// The detail page is what the next round has to hide.
			shown = detail;
		}
		controller.pause().stop().destroy();
	}
}
