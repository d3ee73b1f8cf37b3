/*
 * Shows the app's version, credit, turn and device details, read from MenuActivity's shared state
 * and config, and lets the user pick the interface language from a spinner. onCreate inflates the
 * layout, then setViews finds the views that setData fills. Entering the screensaver password
 * unlocks a second admin section. The reset button opens DeleteAppDialogFragment, and
 * onDeleteClick deletes the database, restores the configuration and restarts the menu.
 */
package com.solratra.android.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.solratra.android.R;
import com.solratra.android.database.BaseDBHelper;
import com.solratra.android.enumeration.Language;
import com.solratra.android.fragment.DeleteAppDialogFragment;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Utils;

/**
 * ProfileActivity class has the purpose to present the Profile to the user. The Profile
 * actually shows extra information of the application, this class is just in charge
 * of setting the views.
 */
public class ProfileActivity extends BaseActivity implements TextView.OnEditorActionListener,
		View.OnClickListener {

	public static final String CLASS_TAG = ProfileActivity.class.getName();
    
    /**
     * Spinner entries in the order of Language codes: entry i stands for code i + 1, so inserting
     * or reordering entries changes which Language each position sets.
     */
    private static final String[] languages = {"ESP", "CAT", "ENG", "FRA", "ARAB", "MANDARIN", "URDU"};
    
    private Spinner languageView;
    private RelativeLayout container1View;
    private RelativeLayout container2View;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(CLASS_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Sets all the views
        setViews();
        // Sets all the data
        setData();
    }

    @Override
    protected void onStart() { 
    	Log.v(CLASS_TAG, "onStart");
    	super.onStart();
    }

    @Override
    protected void onResume() {
    	Log.v(CLASS_TAG, "onResume");
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	Log.v(CLASS_TAG, "onPause");
    	super.onPause();
    }

    @Override
    protected void onStop() {
    	Log.v(CLASS_TAG, "onStop");
        super.onStop();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
	    // home is the up arrow enabled in setViews; it closes this screen rather than starting a
	    // parent activity.
	    case android.R.id.home:
            // Closes de activity
	    	this.finish();
	        result = true;
	        break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
    
    /**
     * Resets the application.
     */
    public void onDeleteClick() {
    	// Performs the reset with no check of its own, so any confirmation has to happen before it
    	// is called.
    	resetApplication();
	}

    /**
     * Finds and sets all of the views
     */
    private void setViews() {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	languageView       = (Spinner)        findViewById(R.id.profile_language_value);
    	container1View 	   = (RelativeLayout) findViewById(R.id.profile_admin_container_1);
    	container2View 	   = (RelativeLayout) findViewById(R.id.profile_admin_container_2);
	}
    
    /**
     * Sets all the corresponding data to the views.
     */
    private void setData() {
    	String version = "";
		try {
			// When the package lookup fails, version stays empty and the app version field shows
			// the state's value alone; otherwise the installed versionName is appended after a
			// dash.
			version = " - " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	((TextView) findViewById(R.id.profile_balance_value)).setText(MenuActivity.myAppState.getAvailableCredit());
    	((TextView) findViewById(R.id.profile_app_version_value)).setText(MenuActivity.myAppState.getApplicationVersion() + version);
    	((TextView) findViewById(R.id.profile_config_version_value)).setText(MenuActivity.myAppState.getConfigVersion() + "");
    	((TextView) findViewById(R.id.profile_turn_value)).setText(MenuActivity.myAppState.getWorkerTurn());
    	((TextView) findViewById(R.id.profile_menu_version_value)).setText(MenuActivity.myAppState.getMenuVersion() + "");
    	((TextView) findViewById(R.id.profile_serial_value)).setText(AndroidInfo.getInstance().getDeviceSerial());
    	((TextView) findViewById(R.id.profile_tpv_num_value)).setText(MenuActivity.myAppConfig.getTpvNum() + "");
    	
    	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languages);
    	languageView.setAdapter(dataAdapter);
    	// Position 0 is ESP, Language code 1, and so on in Language's order
    	languageView.setSelection(MenuActivity.myAppState.getUserLanguage().getCode() - 1);
    	languageView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			// For example, choosing CAT at position 1 stores Language.get(2), and a stored
    			// code of 3 puts the spinner on ENG at position 2.
    			MenuActivity.myAppState.setUserLanguage(Language.get(position + 1));
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
    	});
    	
    	// Extra
    	((EditText) findViewById(R.id.profile_password_value)).setOnEditorActionListener(this);
    	((Button) findViewById(R.id.profile_reset_button)).setOnClickListener(this);
    }
    
    /**
     * Deletes the database, copies the configuration back to the sandbox and
     * restarts the menu.
     */
    private void resetApplication() {
    	// && short-circuits: the configuration is copied only after the database was deleted, and
    	// a false from either step shows the error toast and keeps this screen open.
    	if (deleteDatabase(BaseDBHelper.DB_NAME) && Utils.copyConfigToSandBox(this)) {
    		Intent intent = new Intent(this, MenuActivity.class);
            // NEW_TASK with CLEAR_TOP finishes the activities above an existing MenuActivity in
            // its task, this one included, so the menu starts over.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
    	} else {
    		Toast.makeText(this.getApplicationContext(), R.string.error_erase_database, Toast.LENGTH_LONG).show();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	// Only the reset button is given this listener, so v is not checked.
    	FragmentManager fm = getSupportFragmentManager();
		
		// Creates and shows the Delete Application dialog
    	FragmentTransaction ft = fm.beginTransaction();
        // Removing a dialog left under the same tag in the same transaction keeps at most one
        // delete dialog showing.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("delete_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        
        // With the transaction on the back stack, Back pops it and so dismisses the dialog; show
        // commits the transaction.
        ft.addToBackStack(null);
        DialogFragment dialog = new DeleteAppDialogFragment();
        dialog.show(ft, "delete_dialog");
    	
	}
    
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = true;
		// Change to EXTRA CONTENT of profile
    	if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().equals(MenuActivity.myAppConfig.getScreensaverPwd())) {
			// Only Done with text equal to the config's screensaver password reveals the second
			// admin container and removes the first from layout.
			container2View.setVisibility(View.VISIBLE);
			container1View.setVisibility(View.GONE);
		} else {
			// Any other action, or a wrong password, shows the toast, returns false and leaves
			// both containers as they are.
			Toast.makeText(this.getApplicationContext(), R.string.error_invalid_password, Toast.LENGTH_LONG).show();
			result = false;
		}
		  
		return result;
	}
}
