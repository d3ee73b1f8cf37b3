/*
 * Entry screen that asks for an access code. A click on the second child of the block container
 * compares the text in the first child with the configured entry code. On a match it copies the
 * configuration into the sandbox, clears the first-run flag in preferences and opens the menu;
 * otherwise it shows an error toast.
 */
package com.solratra.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solratra.android.R;
import com.solratra.android.utils.Config;
import com.solratra.android.utils.Utils;

public class CodeBlockActivity extends BaseActivity implements OnClickListener {

	public static final String CLASS_TAG = CodeBlockActivity.class.getName();

	private AutoCompleteTextView codeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(CLASS_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_block);
		initializeUI();
	}

	@Override
	public void onClick(View v) {
		checkEntry();
	}

	/**
	 * Get the views from the layout
	 */
	private void initializeUI() {
		// Hide the action bar
		getSupportActionBar().hide();

		// The layout is read by position: child 0 must be the code field and child 1 the clickable
		// control, so reordering the container breaks both lookups.
		codeView = (AutoCompleteTextView) ((LinearLayout) findViewById(R.id.block_container))
				.getChildAt(0);
		((LinearLayout) findViewById(R.id.block_container)).getChildAt(1)
				.setOnClickListener(this);
	}

	/**
	 * Verify the written code. If code doesn't match an error message is shown
	 */
	private void checkEntry() {
		if (codeView.getText().toString().equals(Config.APP_ENTRY_PWD)) {
			// The first-run flag is written only after the copy succeeds, so a failed copy leaves
			// is_first unchanged for the next attempt.
			if (Utils.copyConfigToSandBox(this)) {
				// Mark that the first run is done
				SharedPreferences prefs = getSharedPreferences(
						"my_preferences", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("is_first", false);
				editor.commit();
				startActivity(new Intent(this, MenuActivity.class));
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.error_config_not_copied, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.error_invalid_code, Toast.LENGTH_LONG).show();
		}
	}

}
