package melmetix.system.homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melmetix.system.person.HelpUseActivityTest;

/** The earn page's avatar opens PersonInfoActivity; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class EarnActivityTest {

	@Test
	public void avatarAndBack() {
		HelpUseActivityTest.avatarOpensPersonInfoAndBackCloses(EarnActivity.class);
	}
}
