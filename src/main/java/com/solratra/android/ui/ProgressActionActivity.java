package com.solratra.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.solratra.android.R;
import com.solratra.android.utils.Exchanger;
import com.solratra.business.features.ActionResult;
import com.solratra.business.menu.POSWindowElement;

import java.lang.ref.WeakReference;

/**
 * Progress Action class is just in charge of launching an action asynchronously via an
 * AsyncTask. It also presents a Dialog box with a "Please wait" message while the
 * action is executing in background.
 */
public class ProgressActionActivity extends BaseActivity {

	public static final String CLASS_TAG = ProgressActionActivity.class.getName();

	// Dialog constants
	public static final int PROGRESS_DIALOG = 1;
	
	private CSQActionTask myTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(CLASS_TAG, "onCreate");
		// Must run before setContentView, which this class calls after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_action);
		
		// Executes the action in background
		POSWindowElement wElement = Exchanger.windowElement;
		// Exchanger.windowElement must already be set; the task starts on every onCreate,
		// including a recreated activity.
		myTask = new CSQActionTask(this);
		myTask.execute(wElement);
	}

	@Override
	protected void onPause() {
		Log.d(CLASS_TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d(CLASS_TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d(CLASS_TAG, "onResume");
		super.onResume();
	}
	
	@Override
    protected void onStart() { 
    	Log.d(CLASS_TAG, "onStart");
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	Log.d(CLASS_TAG, "onStop");
        super.onStop();
    }
	
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// Essential functionality
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disable touch events in background process
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than PROGRESS_DIALOG yields null.
		Dialog dialog = null;
		switch(id) {
			case PROGRESS_DIALOG:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setTitle(R.string.working);
				pd.setMessage(this.getResources().getString(R.string.please_wait));
				dialog = pd;
				break;
		}
		
		return dialog;
	}
	
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// Async Task class
	
	/**
	 * class CSQActionTask
	 * Class that executes the action in background avoiding the blocking of user interaction.   
	 */
	public class CSQActionTask extends AsyncTask<POSWindowElement, Void, ActionResult> {
		
		/**
		 * A weak reference, so the running task does not keep a closed activity in memory.
		 */
		WeakReference<Activity> context;
		
		/**
		 * Keeps a weak reference to the launching activity.
		 */
		public CSQActionTask(Activity act) {
			context = new WeakReference<Activity>(act);
		}
		
		/**
		 * doInBackground
		 */
		@Override
		protected ActionResult doInBackground(POSWindowElement ... wElements) {
			ActionResult actionReturn = null;
	        
	        // Waits until the action can be processed alone
	        while (!MenuActivity.isCancelableAction) {}
	        // The flag stays false while this action runs, so only one action runs at a time. It
	        // is set back to true even when performAction throws.
	        MenuActivity.isCancelableAction = false;
			
	        // Synchronous execution of the action
		    try {
				// An exception leaves actionReturn null, which onPostExecute reports as
				// RESULT_CANCELED.
				actionReturn = MenuActivity.myActions.performAction(wElements[0], MenuActivity.myCommandFrame);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MenuActivity.isCancelableAction = true;
		    
		    return actionReturn;
		}
		
		/**
		 * onPostExecute
		 */
		@Override
		protected void onPostExecute(ActionResult result) {
			Activity myActivity = context.get();
			// If the activity is gone or finishing, nothing is stored and no result is set.
			if(myActivity != null && !myActivity.isFinishing() ) {
				// Stored before finish(), including a null result.
				Exchanger.actionResult = result;
				if (result != null) {
					myActivity.setResult(Activity.RESULT_OK);
				} else {
					myActivity.setResult(Activity.RESULT_CANCELED);
				}
				
				myActivity.finish();
			}
		}
	}
}
