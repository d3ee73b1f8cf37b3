/*
 * Base for the app's activities. It runs each screen full screen and keeps isActivityShown true
 * between start and stop, which a subclass checks before it shows dialogs. It also shows or hides
 * the action bar's indeterminate progress spinner.
 */
package com.solratra.android.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseActivity extends SherlockFragmentActivity {

	protected boolean isActivityShown = false;
	/**
	 * Guards the spinner calls so that repeated show or hide requests reach the action bar only
	 * when the state really changes.
	 */
	private boolean isShown = false;

	public void showABSProgressDialog() {
		if (!isShown) {
			isShown = true;
			setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	public void hideABSProgressDialog() {
		if (isShown) {
			isShown = false;
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		isActivityShown = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isActivityShown = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityShown = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityShown = false;
	}
}
