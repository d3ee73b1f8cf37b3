package com.solratra.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;

import com.solratra.android.R;

/**
 * SplashActivity class has the purpose to present a splash screen during the
 * loading of the application.
 * After the splash, the code block screen is opened on the first execution
 * of the application and the menu otherwise.
 */
public class SplashActivity extends BaseActivity {

	// Duration of the Splash, can be tuned or configured
    private static final int SPLASH_DURATION_MS = 2000;
    // Helps stop the Splash during the flow
    private Handler mHandler = new Handler();
    private Runnable mEndSplash = new Runnable() {
		@Override
		public void run() {
			// Both the delayed post and a touch call this runnable; after the first finish()
			// isFinishing() is true, so later calls do nothing.
			if (!isFinishing()) {
				// Stops the handler
				mHandler.removeCallbacks(this);
				
				// Initializes and start the next activity
				Intent intent;
				// The "is_first" key defaults to true when absent, and this class never writes it.
				if (isFirst()) {
					intent = new Intent(SplashActivity.this, CodeBlockActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, MenuActivity.class);
				}
				startActivity(intent);
				// Finishes the Activity
				SplashActivity.this.finish();
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_splash);
        
        // Sets needed variables, generally related to the system
        initializeVars();
        // Sets the UI
        initializeUI();
        
        // Finishes the splash after a amount of Milliseconds
        mHandler.postDelayed(mEndSplash, SPLASH_DURATION_MS);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// Stops the handler by executing the finish splash runnable
    	mEndSplash.run();
		// The touch is still passed on to the default handling.
		return super.onTouchEvent(event);
    }
    
    /**
     * Allows every operation on the main thread.
     */
    @SuppressLint("NewApi")
	private void initializeVars() {
    	// The thread policy applies to the calling thread, here the main thread.
    	if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy); 
		}
	}
    
    /**
     * Initializes the UI components of this Activity.
     */
    private void initializeUI() {
    	// Hides the ActionBar
    	getSupportActionBar().hide();
    }
    
    /**
     * Reads the SharedPreferences Additional Data to know if here has been already
     * a execution by the user and consequently true or false to the first execution.
     * 
     * @return true if this is the first execution
     */
    private boolean isFirst() {
        SharedPreferences prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        return prefs.getBoolean("is_first", true);
    }
}
