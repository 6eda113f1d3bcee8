/*
 * Keeps the launch layout on screen for 2500 ms, then routes from the Timer's background thread.
 * It opens GuideActivity on the first launch or MainActivity afterwards, enters each with the same
 * slide animation, and finishes itself. The timer is created in onCreate and cancelled in
 * onDestroy.
 */
package melmetix.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import melmetix.system.homepage.MainActivity;
import melmetix.system.util.SavaData;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity {
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				// the first launch opens the guide, later launches go straight to the main screen
				if(SavaData.getFirst(LaunchActivity.this)){
					// The flag is cleared before the guide starts, so a guide left early is not
					// shown again.
					SavaData.savaFirst(LaunchActivity.this, false);
					Intent intent = new Intent(LaunchActivity.this, GuideActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_left,
							R.anim.exit_from_default);
				}else{
					Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_left,
							R.anim.exit_from_default);
				}
				// Finishing removes the launch screen, so Back from the next screen does not
				// return to it.
				finish();
			}
		};
		timer.schedule(task, 2500);
		System.out.println("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE
				+ "   version = " + Build.VERSION.SDK_INT);
	}

	@Override
	protected void onDestroy() {
		// a splash left before its delay opens no screen after it
		timer.cancel();
		super.onDestroy();
	}
}
