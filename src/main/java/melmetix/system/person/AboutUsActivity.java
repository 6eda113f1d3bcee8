/*
 * Shows the about page with a back button and the user's avatar; tapping the avatar opens the
 * personal info screen, and the back button closes this screen.
 */
package melmetix.system.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.system.R;
import melmetix.system.util.SavaData;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
	private ImageButton back;// 后退按钮
	private ImageView avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar = (ImageView) findViewById(R.id.main_avatar);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, this replaces the default closing animation with a
				// slide-out to the right.
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		// The avatar is loaded only when a stored value exists; otherwise the layout's own image
		// stays. The stored value is read twice, once to test it and once to load it.
		if (SavaData.getAvatar(this) != null)
			ImageLoader.getInstance().displayImage(SavaData.getAvatar(this),
					avatar);
	}
}
