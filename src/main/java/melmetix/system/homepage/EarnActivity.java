/*
 * Shows a fixed page with the saved avatar and a back button. Tapping the avatar always opens
 * PersonInfoActivity, with no check of a stored id. Back finishes the activity and plays an exit
 * animation. The avatar is loaded only when SavaData returns a non-null URL.
 */
package melmetix.system.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import melmetix.system.R;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.util.SavaData;

public class EarnActivity extends Activity {
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn);
		ImageView avatar = (ImageView) findViewById(R.id.main_avatar);
		back = (ImageButton) findViewById(R.id.ib_back);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EarnActivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		if (SavaData.getAvatar(this) != null) {
			ImageLoader
					.getInstance()
					.displayImage(SavaData.getAvatar(this), avatar);
		}
	}
}
