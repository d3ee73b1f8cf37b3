/*
 * Hosts the point-of-sale menu: a loader fragment starts first, then menu and form fragments are
 * swapped into the content area as the user navigates. Selecting items and confirming forms writes
 * fields into the shared static command frame, while dataList records their frame field ids so
 * back, cancel and return can take them out again. Actions run in ProgressActionActivity through
 * startActivityForResult. onActivityResult only records results and flags, and onPostResume acts
 * on them. Returning to the main window rebuilds the command frame and empties the navigation
 * stack.
 */
package com.solratra.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solratra.android.R;
import com.solratra.android.bean.FormField;
import com.solratra.android.database.BaseDBHelper;
import com.solratra.android.enumeration.FormType;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.enumeration.WindowType;
import com.solratra.android.fragment.ActionConfirmDialogFragment;
import com.solratra.android.fragment.ActionDoneDialogFragment;
import com.solratra.android.fragment.ConfigurationMessageDialogFragment;
import com.solratra.android.fragment.DateDialogFragment;
import com.solratra.android.fragment.FormFragment;
import com.solratra.android.fragment.LoaderFragment;
import com.solratra.android.fragment.MenuFragment;
import com.solratra.android.service.AutoCancelationService;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Constants;
import com.solratra.android.utils.Exchanger;
import com.solratra.android.utils.Utils;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.Comms;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.business.features.ActionResult;
import com.solratra.business.features.CSQTicket;
import com.solratra.business.features.POSActions;
import com.solratra.business.menu.POSMenu;
import com.solratra.business.menu.POSWindow;
import com.solratra.business.menu.POSWindowElement;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

public class MenuActivity extends BaseActivity implements LoaderFragment.LoaderFragmentListener, MenuFragment.MenuListener, ActionConfirmDialogFragment.ConfirmDialogListener, FormFragment.FormFragmentListener {

	public static final String CLASS_TAG = MenuActivity.class.getName();
	
	// Request codes for startActivityForResult method
	private final static int PERFORM_ACTION_RESULT = 0;
	/**
	 * onActivityResult treats this code as the answer to a Bluetooth enable request: any result
	 * sets isReturn, and RESULT_OK also sets isBluetooth so the ticket is printed.
	 */
	public final static int REQUEST_ENABLE_BT_RESULT = 1;
    /**
     * Any result with this code sets isHome, so the menu goes back to the root window after
     * printing.
     */
    private final static int PRINT_RESULT = 2;
	
	private MenuFragment myMenuFragment = null;
	/**
	 * Last opened form; retryCall reads its fields and onDateChanged forwards picked dates to it.
	 */
	private FormFragment myFormFragment = null;
	
	/**
	 * Set together in onActivityResult and consumed once in onPostResume, which needs both to be
	 * non-null.
	 */
	private ResultCode myResultCode = null;
	private String myResultMessage = null;
	/**
	 * Kept after the result is shown so printTicket can later check whether it carries a ticket.
	 */
	private ActionResult myResult = null;
	
	/**
	 * Stack of frame field ids written into myCommandFrame, newest last; each removal pops the
	 * last id and removes that field from the frame.
	 */
	private ArrayList<Integer> dataList;
	
	/**
	 * Error held by onErrorCall while the activity is not shown, and displayed from onPostResume.
	 */
	private String error;
	
	/**
	 * Flags set in onActivityResult or onErrorCall and handled, then cleared, in onPostResume.
	 */
	private boolean isReturn = false;
	private boolean isHome = false;
	private boolean isAsyncReturn = false;
	private boolean isBluetooth = false;
	
	/**
	 * One more than the number of dataList entries pushed by form confirmations that are still
	 * pending. Example: confirming a form with two framed fields raises it from 1 to 3; cancel or
	 * back then pops two entries and brings it back to 1.
	 */
	private int dataToRemove = 1;

	// Business variables, single instance
	public static Configuration myAppConfig = null;
	public static AppState myAppState = null;
	/**
	 * Accumulates the request data for the current navigation; returnToMainWindow replaces it with
	 * an empty request frame.
	 */
	public static CommandFrame myCommandFrame = null;
	public static Comms myComms = null;
	public static POSMenu myMenu = null;
	public static POSActions myActions = null;
	public static boolean isCancelableAction = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(CLASS_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setData();
		initializeFragments();
		
		// Start auto cancelation service
		startService(new Intent(this, AutoCancelationService.class));
		
	}

	@Override
	protected void onResume() {
		Log.v(CLASS_TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPostResume() {
		Log.v(CLASS_TAG, "onPostResume");
		super.onPostResume();
		// Results are shown here rather than in onActivityResult because that callback runs before
		// the activity resumes, when committing fragment transactions can fail with a state-loss
		// error.
		if(myResultCode != null && myResultMessage != null) {
			// Handling done
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("done_dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			// show result depending on action type
			if(myCommandFrame.isQueryData()) {
				CSQTicket ticket = Exchanger.actionResult.getTicket();
				Intent i = new Intent(this, TransactionListActivity.class);
				i.putExtra("transactionList", ticket.getData());
				startActivity(i);
			}else {
				new ActionDoneDialogFragment(myResultCode, myResultMessage).show(ft, "done_dialog");
			}
			// Clearing both values makes each result show only once.
			myResultCode = null;
			myResultMessage = null;
		}
		if(isReturn) {
			isReturn = false;
			// isBluetooth comes from the enable request's result code: with RESULT_OK the ticket
			// is printed, otherwise the menu goes straight home.
			if(isBluetooth) {
				printTicket();
			}
			else {
				returnToMainWindow();
			}
		}
		if(isHome) {
			isHome = false;
			returnToMainWindow();
		}
		if(isAsyncReturn) {
			isAsyncReturn = false;
			showErrorDialog(error);
		}
	}

	@Override
	protected void onPause() {
		Log.v(CLASS_TAG, "onPause");
		super.onPause();
	}
	
	// time in seconds when the activity was last stopped
	private Long timer;

	@Override
	protected void onStart() {
		Log.v(CLASS_TAG, "onStart");
		super.onStart();
		// restart the menu if the activity was stopped for more than three minutes
		if(timer != null && ((System.currentTimeMillis() / 1000) - timer) > Constants.DEFAULT_SCREENSAVER_DELAY)
		{
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("is_screen", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		Log.v(CLASS_TAG, "onStop");
		super.onStop();
		// remember when the activity was stopped
		timer = (System.currentTimeMillis() / 1000);
	}

	/** ActionBarSherlock code **/
	private boolean isAuthenticated = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Below API 11 the menu is always inflated, because onPasswordEntry requests a rebuild
		// through invalidateOptionsMenu only from API 11 up.
		if(isAuthenticated || Build.VERSION.SDK_INT < 11) {
		    MenuInflater inflater = getSupportMenuInflater();
		    inflater.inflate(R.menu.profile_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The profile item reacts only after authentication; the terminal info case below is
		// handled either way.
		if(isAuthenticated) {
			switch (item.getItemId()) {
			case R.id.profile_user:
				Intent intent = new Intent(this, ProfileActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		switch (item.getItemId()) {
		case R.id.terminal_info:
			
			// A fresh Configuration is built here, and this local variable hides the static
			// myAppConfig.
			Configuration myAppConfig = new Configuration(this);
			
			// Information layout
			TableLayout container = new TableLayout(this);
			container.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
			
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			TableRow row = new TableRow(this);
			row.setLayoutParams(rowParams);
			
			TextView lblNumSerie = new TextView(this);
			lblNumSerie.setTextColor(Color.parseColor("#FFFFFF"));			
			lblNumSerie.setText(R.string.terminalSerial);
			TextView txtNumSerie = new TextView(this);
			txtNumSerie.setTextColor(Color.parseColor("#FFFFFF"));
			txtNumSerie.setText(AndroidInfo.getInstance().getDeviceSerial());
			
			row.addView(lblNumSerie); 
			row.addView(txtNumSerie);
			
			container.addView(row);
			
			TableRow row2 = new TableRow(this);
			row2.setLayoutParams(rowParams);
			
			TextView lblTitle2 = new TextView(this);
			lblTitle2.setTextColor(Color.parseColor("#FFFFFF"));
			lblTitle2.setText(R.string.phone);
			TextView txtTitle2 = new TextView(this);
			txtTitle2.setTextColor(Color.parseColor("#FFFFFF"));
			txtTitle2.setText(myAppConfig.getContactPhone());
			
			row2.addView(lblTitle2); 
			row2.addView(txtTitle2);
			
			container.addView(row2);
			
			TableRow row3 = new TableRow(this);
			row3.setLayoutParams(rowParams);
			
			TextView lblTitle3 = new TextView(this);
			lblTitle3.setTextColor(Color.parseColor("#FFFFFF"));
			lblTitle3.setText(R.string.mail);
			TextView txtTitle3 = new TextView(this);
			txtTitle3.setTextColor(Color.parseColor("#FFFFFF"));
			txtTitle3.setText(myAppConfig.getContactMail());
			
			row3.addView(lblTitle3); 
			row3.addView(txtTitle3);
			
			container.addView(row3);
			
			TableRow row4 = new TableRow(this);
			row4.setLayoutParams(rowParams);
			
			TextView lblTitle4 = new TextView(this);
			lblTitle4.setTextColor(Color.parseColor("#FFFFFF"));
			lblTitle4.setText(R.string.machineId);
			TextView txtTitle4 = new TextView(this);
			txtTitle4.setTextColor(Color.parseColor("#FFFFFF"));
			txtTitle4.setText(myAppConfig.getTpvNum());
			
			row4.addView(lblTitle4); 
			row4.addView(txtTitle4);
			
			container.addView(row4);
			
			// The accept button only dismisses the dialog.
			new AlertDialog.Builder(this)
				.setTitle(R.string.contactInfo)
				.setView(container)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            }).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public void onPasswordEntry() {
		isAuthenticated = true;
		POSWindow currentWindow = myMenu.getWindow(Constants.ROOT_WINDOW_ID);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// This replace is not added to the back stack, so the root menu takes the place of the
		// loader rather than covering it.
		ft.replace(android.R.id.content, new MenuFragment(currentWindow));
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.commit();
		if(Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}
	
	@Override
	public void onErrorCall(String error) {
		// The dialog is shown only between onStart and onStop; otherwise the error is kept and
		// shown from onPostResume.
		if(isActivityShown) {
			showErrorDialog(error);
		}else {
			isAsyncReturn = true;
			this.error = error;
		}
	}
	
	@Override
	public void showHideABSDialogMenu(boolean value) {
		if (value) {
			showABSProgressDialog();
		} else {
			hideABSProgressDialog();
		}
	}
	
	@Override
	public void onItemSelected(POSWindow currentWindow, POSWindowElement itemSelected) {
		
		switch (currentWindow.getWindowType()) {
		
			// Only submenu windows push the selected item's frame field and data here; forms write
			// their fields when they are confirmed.
			case SUBMENU:

				// Add window element to list
				dataList.add(itemSelected.getFrameField());
				myCommandFrame.setData(itemSelected.getFrameField(), itemSelected.getFrameData());
				break;
			default:
				break;
		}
		
		// Items with a function code of 10 or more perform an action
		if(itemSelected.getFunction() >= Constants.FUNCTION_ACTION_ID_START) {
			performAction(itemSelected);
		}else {
			
			// Navigation is blocked when no worker turn is open and turns are enabled, and an info
			// crouton asks the user to open one; action items above skip this check.
			if(!myAppState.getWorkerTurnIsOpen()  && !myAppConfig.getTurnsAreDisabled()) {// Turns are not open
				// The submenu entry pushed above goes again, as no window opens for it
				if(currentWindow.getWindowType() == WindowType.SUBMENU) {
					myCommandFrame.removeData(dataList.remove(dataList.size() - 1));
				}
				Crouton.cancelAllCroutons();
				Crouton.makeText(this, "\n\nPor favor, abra turno antes de realizar operaciones\n\n", Style.INFO).show();
			}else {
				// The window to open is looked up by the selected item's id; only submenu and form
				// windows open, and other types commit nothing.
				POSWindow window =  myMenu.getWindow(itemSelected.getId());
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				
				switch (window.getWindowType()) {
				case SUBMENU:
					myMenuFragment = new MenuFragment(window);
					ft.replace(android.R.id.content, myMenuFragment);
					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					// Kept on the back stack so back returns to the previous window, while
					// onBackPressed pops the matching dataList entry.
					ft.addToBackStack(null);
					ft.commit();
					break;
				case FORM:
			        myFormFragment = new FormFragment(window);
					ft.replace(android.R.id.content, myFormFragment);
					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					ft.addToBackStack(null);
					ft.commit();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onConfirmationMessage(String title, ArrayList<FormField> fields) {
		// Fields with a negative frame field are skipped. Each other field pushes its id and
		// raises dataToRemove so cancel can undo exactly these entries, and alphanumeric values
		// are stored with the "[AZ09]" prefix.
		for(FormField field : fields) {
			if(field.getWinElement().getFrameField() >= 0) {
				dataList.add(field.getWinElement().getFrameField());
				dataToRemove++;
				if (field.getFormState().getType() == FormType.ALPHANUMERIC) {
					myCommandFrame.setData(field.getWinElement().getFrameField(), "[AZ09]" + field.getFormState().getFormFrameValue());
				} else {
					myCommandFrame.setData(field.getWinElement().getFrameField(), field.getFormState().getFormFrameValue());
				}
			}
		}
		
		// Only purchase frames ask for confirmation; any other frame goes straight to
		// onConfirmationClick.
		if(myCommandFrame.isPurchaseFrame()) {
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("confirm_dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			new ActionConfirmDialogFragment(ActionConfirmDialogFragment.DialogType.CONFIRMATION_MESSAGE, title, fields).show(ft, "confirm_dialog");
			
		}else {
			this.onConfirmationClick(fields);
		}
	}
	
	@Override
	public void onConfirmationForm(String title, ArrayList<FormField> fields) {
		for(FormField field : fields) {
			if(field.getWinElement().getFrameField() >= 0) {
				dataList.add(field.getWinElement().getFrameField());
				dataToRemove++;
				if (field.getFormState().getType() == FormType.ALPHANUMERIC) {
					myCommandFrame.setData(field.getWinElement().getFrameField(), "[AZ09]" + field.getFormState().getFormFrameValue());
				} else {
					myCommandFrame.setData(field.getWinElement().getFrameField(), field.getFormState().getFormFrameValue());
				}
			}
		}
		
		// Unlike onConfirmationMessage, the form variant always shows the confirmation dialog,
		// replacing any earlier one with the same tag.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("confirm_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		new ActionConfirmDialogFragment(ActionConfirmDialogFragment.DialogType.CONFIRMATION_FORM, title, fields).show(ft, "confirm_dialog");
	}
	
	@Override
	public void onCancelConfirmation(boolean isReturn) {
		// Pops only the entries pushed by confirmations and stops when the counter is back at 1,
		// so submenu entries stay in the frame.
		while(dataList.size() > 0 && dataToRemove > 1) {
			dataToRemove--;
			myCommandFrame.removeData(dataList.remove(dataList.size() - 1));
		}
		if(isReturn) {
			returnToMainWindow();
		}
	}
	
	@Override
	public void onConfirmationClick(ArrayList<FormField> fields) {
		
		// The action comes from the last field's window element, so fields must not be empty.
		POSWindowElement action = fields.get(fields.size()-1).getWinElement();
		
		if(action.getFunction() >= Constants.FUNCTION_ACTION_ID_START) {
			performAction(action);
		}else {
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onShowDateDialog(String date, int id) {
		// The id travels back through onDateChanged so the form knows which field the picked date
		// belongs to.
		DialogFragment newFragment = new DateDialogFragment(date, id);
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK records a result. The default success text is replaced when the result
		// has its own message.
		if(requestCode == PERFORM_ACTION_RESULT) {
			if (resultCode == RESULT_OK) {
				myResult = Exchanger.actionResult;
				String message = "La acci\u00f3n se realiz\u00f3 correctamente";
				if (myResult.hasMessage()) {
					message = myResult.getMessage();
				}
				this.myResultMessage = message;
				this.myResultCode = myResult.resultCode();
			}
		}else if(requestCode == REQUEST_ENABLE_BT_RESULT) {
			isReturn = true;
			if (resultCode == RESULT_OK) {
				isBluetooth = true;
			} else {
				isBluetooth = false;
			}
		}else if(requestCode == PRINT_RESULT) {
			isHome = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With confirmation entries pending, back removes all of them; otherwise it removes only
		// the newest entry, the one the current submenu pushed. Example: opening a submenu pushes
		// field 5, and back pops 5 before leaving that window.
		if(dataList.size() > 0 && dataToRemove > 1) {
			while(dataList.size() > 0 && dataToRemove > 1) {
				dataToRemove--;
				myCommandFrame.removeData(dataList.remove(dataList.size() - 1));
			}
		}else if(dataList.size() > 0) {
			myCommandFrame.removeData(dataList.remove(dataList.size() - 1));
		}
		super.onBackPressed();
	}
	
	public void returnToMainWindow() {
		// Reset the command frame
		myCommandFrame = new CommandFrame(myAppConfig, myAppState, FrameType.REQUEST);
		POSWindow currentWindow = myMenu.getWindow(Constants.ROOT_WINDOW_ID);
		
		// Clear list of data and backstack (navigation flow)
		dataList.clear();
		dataToRemove = 1;
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count does not shrink during the loop and one pop
		// is queued for each entry.
		for(int i = 0; i < fm.getBackStackEntryCount(); i++){
		    fm.popBackStack();
		}
		
		// Off we go...
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, new MenuFragment(currentWindow));
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.commit();
	}
	
	public void printTicket() {
		// Printing needs a ticket, a Bluetooth adapter and Bluetooth turned on; in every other
		// case the menu goes back to the root window.
		if(myResult.hasTicket()) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Is Bluetooth supported on this device?
			if (mBluetoothAdapter != null) {
				// Is Bluetooth turned on?
				if (mBluetoothAdapter.isEnabled()) {
					startPrinting();
				} else {
					returnToMainWindow();
				}
			} else {
				returnToMainWindow();
			}
		}else {
			returnToMainWindow();
		}
	}
	
	public void retryCall() {
		// Reruns the action from the current form's fields, so a form must have been opened first.
		onConfirmationClick(myFormFragment.getFields());
	}
	
	public void onDateChanged(int day, int month, int year, int id) {
		if(myFormFragment != null) {
			myFormFragment.setDateInfo(day, month, year, id);
		}
	}
	
	/** Clears the database, copies the configuration again and restarts the menu **/
	public void startAgain() {
		// Because of the short-circuit, the configuration is copied only if the database delete
		// succeeded; a false from either step shows the error toast.
		if(deleteDatabase(BaseDBHelper.DB_NAME) && Utils.copyConfigToSandBox(this)) {
			// Redirect user to initial command
			Intent intent = new Intent(this, MenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			Toast.makeText(getApplicationContext(), R.string.error_erase_database, Toast.LENGTH_LONG).show();
		}
	}

	/* private methods */

	private void setData() {
		dataList = new ArrayList<Integer>();
	}

	private void startPrinting() {
		startActivityForResult(new Intent(this, TicketPrintActivity.class), PRINT_RESULT);
	}
	
	private void initializeFragments() {
		// Start initialization fragment (and initialize core objects)
		boolean isReturn = false; 
		// is_screen is set by the timeout restart in onStart.
		if(this.getIntent().getExtras()!=null) {
			isReturn = getIntent().getExtras().getBoolean("is_screen", false);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Uses add rather than replace because the content area is still empty at creation.
		ft.add(android.R.id.content, LoaderFragment.newInstance(isReturn));
		ft.commit();
	}
	
	private boolean performAction(POSWindowElement selectedItem) {
		Intent intent = new Intent(this, ProgressActionActivity.class);
		// The selected element is handed to ProgressActionActivity through the static Exchanger
		// field rather than intent extras. The method always returns true.
		Exchanger.windowElement = selectedItem;
		startActivityForResult(intent, PERFORM_ACTION_RESULT);
		return true;
	}
	
	private void showErrorDialog(String error) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any earlier dialog with this tag is removed first, so errors do not stack up on screen.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("error_initialize_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// show error dialog
		new ConfigurationMessageDialogFragment(error).show(ft, "error_initialize_dialog");
	}
	
	
}
