/*
 * Inflates the app's layouts one at a time with fixed data: onCreate reports the display size in a
 * toast, and each test_ helper sets one layout as content. The screensaver and profile helpers
 * take View visibility constants, so loader, entry, retry and the two admin containers can be
 * shown in any mix. Profile_setData fills the profile fields with fixed strings instead of app
 * state.
 */
package com.solratra.android.ui;

import android.os.Bundle;
import android.view.Display;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solratra.android.R;

public class TestDesignActivity extends BaseActivity {

	// screen_loader
	// screen_entry
	// screen_retry
	private LinearLayout loaderView;
	private LinearLayout entryView;
	private RelativeLayout retryView;
	
    // Profile Elements Views
    private TextView balanceValue;
    private TextView appVersionValue;
    private TextView configVersionValue;
    private TextView turnValue;
    private TextView menuVersionValue;
    private TextView tpvNumValue;
    private TextView serialValue;
    private Spinner languageView;
    private RelativeLayout container1View;
    private RelativeLayout container2View;
    
	// -------------------------------------------------------------------------

	private static final String[] languages = {"ESP", "CAT", "ENG", "FRA", "ARAB", "MANDARIN", "URDU"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shows the screen size as height x width
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Height comes first: a display 480 high and 800 wide shows "480x800".
		Toast.makeText(this, String.format("%dx%d", height, width), Toast.LENGTH_LONG).show();
	}

	private void test_splash() {
		setContentView(R.layout.activity_splash);
		getSupportActionBar().hide();
	}

	private void test_codeBlock() {
		setContentView(R.layout.activity_code_block);
		getSupportActionBar().hide();
	}
	
	/**
	 * loader, entry and retry are visibility constants such as View.VISIBLE or View.GONE, handed
	 * straight to setVisibility.
	 */
	private void test_screenSaver(int loader, int entry, int retry) {
		setContentView(R.layout.fragment_loader_screensaver);
		// Finds and sets the views of the ScreenSaver layout
		ScreenSaver_setViews(loader, entry, retry);
	}
	/**
	 * Needs the screensaver layout already set as content; otherwise findViewById returns null and
	 * setVisibility throws.
	 */
	private void ScreenSaver_setViews(int loader, int entry, int retry) {
		loaderView = (LinearLayout) findViewById(R.id.screen_loader);
		entryView = (LinearLayout) findViewById(R.id.screen_entry);
		retryView = (RelativeLayout) findViewById(R.id.screen_retry);
		
		loaderView.setVisibility(loader);
		entryView.setVisibility(entry);
		retryView.setVisibility(retry);
	}
	
	private void test_profile(int container1, int container2) {
		setContentView(R.layout.activity_profile);
		// Sets the views
        Profile_setViews(container1, container2);
        // Sets the data
        Profile_setData();
	}
	/**
	 * container1 and container2 take visibility constants, letting either admin container be shown
	 * without the password step ProfileActivity uses.
	 */
	private void Profile_setViews(int container1, int container2) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	languageView       = (Spinner)        findViewById(R.id.profile_language_value);
    	container1View 	   = (RelativeLayout) findViewById(R.id.profile_admin_container_1);
    	container2View 	   = (RelativeLayout) findViewById(R.id.profile_admin_container_2);
    	
		container1View.setVisibility(container1);
		container2View.setVisibility(container2);
	}
    /**
     * Sets text only; nothing is read from MenuActivity, so the layout can be viewed without app
     * state.
     */
    private void Profile_setData() {
    	((TextView) findViewById(R.id.profile_balance_value)).setText("898989 \u20ac");
    	((TextView) findViewById(R.id.profile_app_version_value)).setText("v 898989");
    	((TextView) findViewById(R.id.profile_config_version_value)).setText("898989");
    	((TextView) findViewById(R.id.profile_turn_value)).setText("Nochedas ddas");
    	((TextView) findViewById(R.id.profile_menu_version_value)).setText("898989");
    	((TextView) findViewById(R.id.profile_serial_value)).setText("898989 45465 123132");
    	((TextView) findViewById(R.id.profile_tpv_num_value)).setText("898989123546");
    	
    	// No selection or listener is set, so the spinner opens on ESP at position 0 and a choice
    	// changes nothing.
    	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languages);
    	languageView.setAdapter(dataAdapter);
	}
    
    /**
     * Only inflates the layout; none of its buttons gets a listener here.
     */
    private void test_ticketPrint() {
    	setContentView(R.layout.activity_ticket_print);
    }
    
}
