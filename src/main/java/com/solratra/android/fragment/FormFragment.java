/*
 * Builds a data-entry form from a chain of menu windows and hands the entered values back to the
 * hosting activity. When the view is first created, an AsyncTask shows a progress dialog and walks
 * consecutive FORM windows in the background, making one FormField per window. Back on the UI
 * thread it lays out a title and an input widget for each field type, then a send button or a pair
 * of printer and screen buttons. Each input's text watcher checks the text through the field's
 * FormState, stores only valid values and shows a tick. The send button checks every field again
 * and calls the listener's confirmation callbacks, while date buttons go out through the
 * listener's date dialog and come back through setDateInfo. formFieldList, validatorMap and
 * dateMap all share the same field index as their key.
 */
package com.solratra.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.solratra.android.R;
import com.solratra.android.bean.FormField;
import com.solratra.android.database.TicketDBHelper;
import com.solratra.android.enumeration.FormType;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.TicketType;
import com.solratra.android.enumeration.WindowType;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.Constants;
import com.solratra.business.features.CSQTicket;
import com.solratra.business.menu.FormState;
import com.solratra.business.menu.POSWindow;
import com.solratra.business.menu.POSWindowElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The host activity must implement FormFragmentListener, which onAttach enforces, and must also be
 * a MenuActivity, because the progress dialog calls cast it to that class.
 */
public class FormFragment extends SherlockFragment {

	/**
	 * onShowDateDialog receives the date button's current text in dd/MM/yyyy form and the field
	 * index, which the host passes back to setDateInfo.
	 */
	public interface FormFragmentListener {
		public void onShowDateDialog(String dateString, int idForm);
		public void onConfirmationForm(String authsTitle, ArrayList<FormField> fieldList);
		public void onConfirmationMessage(String authsTitle, ArrayList<FormField> fieldList);
	}
	
	private ScrollView scrollContainerView;
	private LinearLayout formContainerView;
	private LayoutParams editTextParams;
	private LayoutParams labelParams;
	private View containerView;
	/**
	 * Starting window of the chain. It is set by the one-argument constructor, or by onCreate from
	 * the "window_id" argument when the framework rebuilt the fragment through the no-argument
	 * constructor.
	 */
	private POSWindow myCurrentWindow;
	private FormFragmentListener mListener;

	//form data
	private ArrayList<FormField> formFieldList;
	/**
	 * Holds one window title per field that addForm added, in the same order as formFieldList.
	 * Only the last entry is read, as the confirmation title.
	 */
	private ArrayList<String> windowTitleList;

	/**
	 * Maps a field index to the validation image beside its input. DATE and CONFIRM fields get no
	 * entry, which is why the send check skips those types.
	 */
	private HashMap<Integer, ImageView> validatorMap; 
	private HashMap<Integer, Button> dateMap;

	/**
	 * Shared by every numeric field. It is true only while a numeric watcher is running its own
	 * setText, so the nested onTextChanged call does not apply the mask a second time.
	 */
	private boolean isChanged = false;
	/**
	 * Set by generateForm when any field has type CONFIRM. It decides whether the send button
	 * calls onConfirmationForm or onConfirmationMessage.
	 */
	private boolean isConfirmation = false;
	/**
	 * Written in each numeric field's beforeTextChanged. It is true only when the edit inserts
	 * characters (after > 0), so deleting text never triggers the mask.
	 */
	private boolean letChange = false;

	/**
	 * Reads the windows off the UI thread and builds the views on it. The activity is held weakly,
	 * so a collected or finishing activity skips the dialog hide and the view building.
	 */
	public class CSQUpdateFormUI extends AsyncTask<Void, Void, Void> {

		WeakReference<Activity> context;

		public CSQUpdateFormUI(Activity context) {
			this.context = new WeakReference<Activity>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((MenuActivity)FormFragment.this.getSherlockActivity()).showABSProgressDialog();
			// The action bar shows the title of the starting window's first element, not the
			// window's own title.
			FormFragment.this.getSherlockActivity().getSupportActionBar().setTitle(FormFragment.this.myCurrentWindow.getElements().get(0).getTitle());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fills formFieldList and windowTitleList. No view is touched here; the views are
			// created in onPostExecute.
			FormFragment.this.addForm();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Activity myActivity = this.context.get();
			// If the activity is gone or finishing, the method returns before any view is added to
			// a screen that is closing.
			if(myActivity != null) {
				if(myActivity.isFinishing()) {
					return;
				}
			}else {
				return;
			}
			((MenuActivity)FormFragment.this.getSherlockActivity()).hideABSProgressDialog();
			// Must run after addForm has filled formFieldList, since it creates one widget per
			// entry in that list.
			FormFragment.this.generateForm();
		}
	}

	/**
	 * For the framework, which recreates the fragment with the window id kept in its arguments.
	 */
	public FormFragment() {
		super();
		this.formFieldList = new ArrayList<FormField>();
		this.windowTitleList = new ArrayList<String>();
	}

	/**
	 * The window is passed in the constructor and kept in a field, and its id in the arguments.
	 */
	public FormFragment(POSWindow currentWindow) {
		this();
		this.myCurrentWindow = currentWindow;
		Bundle args = new Bundle();
		// This key must match the one onCreate reads, or a recreated fragment would look up the
		// wrong window.
		args.putInt("window_id", currentWindow.getId());
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the host does not implement the interface. The exception is then
			// rethrown with a message naming the activity.
			mListener = (FormFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FormFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is null only after recreation through the no-argument constructor. The window
		// is then fetched from the static menu by the id stored in the arguments.
		if(this.myCurrentWindow == null) {
			this.myCurrentWindow = MenuActivity.myMenu.getWindow(getArguments().getInt("window_id"));
		}
		// The maps are made here, before onCreateView starts the async build that fills them.
		this.initializeVars();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// containerView is kept across view recreation, so inflation and the async form build run
		// only once per fragment instance. Later calls return the same view.
		if(this.containerView == null) {
			this.containerView = inflater.inflate(R.layout.fragment_form, container, false);
			this.initializeUI();
		}
		return containerView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved. Only the window id survives, through the fragment arguments;
		// entered values are not stored in the bundle.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup)this.getView()).removeAllViews();
	}

	public ArrayList<FormField> getFields() {
		// Returns the fragment's own list, not a copy. Callers see and share the same FormField
		// objects that the watchers update.
		return this.formFieldList;
	}

	/**
	 * The host calls this after the date dialog closes, passing the idForm it got from
	 * onShowDateDialog. The month is written as given, so it must be 1-based like the month
	 * addDateField writes. Example: day 7, month 11 give the button text "07/11/" plus the year,
	 * and the stored value "0711" plus the year.
	 */
	public void setDateInfo(int day, int month, int year, int idForm) {
		String currDayString = String.valueOf(day);
		String currMonthString = String.valueOf(month);
		String currYearString = String.valueOf(year);
		if(day < 10) {
			currDayString = "0" + currDayString;
		}
		if(month < 10) {
			currMonthString = "0" + currMonthString;
		}
		// idForm must be the index of a DATE field. Only addDateField puts entries into dateMap,
		// so any other index finds no button here.
		this.dateMap.get(idForm).setText(new StringBuilder().append(currDayString).append("/").
				append(currMonthString).append("/").append(currYearString).toString());
		this.formFieldList.get(idForm).getFormState().setFormValue(new StringBuilder().append(currDayString).
				append(currMonthString).append(currYearString).toString());
	}

	private void initializeVars() {
		this.validatorMap = new HashMap<Integer, ImageView>();
		this.dateMap = new HashMap<Integer, Button>();
	}

	private void initializeUI() {
		// Both views come from the inflated layout, so this may only run after containerView is
		// set.
		this.formContainerView = (LinearLayout) containerView.findViewById(R.id.home_form_container);
		this.scrollContainerView = (ScrollView) containerView.findViewById(R.id.home_form_scroll);
		// The shared layout params are built before the async task starts, because every field
		// builder and action button uses them.
		this.addEditTextParams();
		this.addLabelParams();
		//Adding form asynchronously creating a progress dialog
		new CSQUpdateFormUI(FormFragment.this.getSherlockActivity()).execute();
	}

	private void addEditTextParams() {
		// Input rows are 48dp tall, with 5dp above and 15dp below, converted to pixels at the
		// screen density. At density 2.0 that gives 96px, 10px and 30px.
		float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		int bottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		this.editTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) heightInPixels);
		this.editTextParams.bottomMargin = bottomMarginPx;
		this.editTextParams.topMargin = topMarginPx;
	}

	private void addLabelParams() {
		// Hint labels under a field are 24dp tall, with the same 5dp and 15dp margins as the input
		// rows.
		float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		int bottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		this.labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) heightInPixels);
		this.labelParams.bottomMargin = bottomMarginPx;
		this.labelParams.topMargin = topMarginPx;
	}

	private void addTitleForm(int idForm) {
		TextView txtTitleForm = new TextView(this.getSherlockActivity());
		txtTitleForm.setTextColor(this.getSherlockActivity().getResources().getColor(R.color.table_text));
		txtTitleForm.setTextSize(20);
		txtTitleForm.setTypeface(null, Typeface.BOLD); 
		// The heading text comes from the field's FormState, not from the window title.
		txtTitleForm.setText(this.formFieldList.get(idForm).getFormState().getFormTitle());
		formContainerView.addView(txtTitleForm);
	}

	//Adds alphaNumeric field with a validation image
	private void addAlphaNumericField(final int idForm) {
		// Each row is a RelativeLayout. The EditText fills the width minus a 48dp right margin,
		// and the validation image, 48dp wide, is pinned into that right-hand gap.
		float validationWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		int validationPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		RelativeLayout formContainer = new RelativeLayout(this.getSherlockActivity());
		formContainer.setBackgroundResource(R.drawable.edit_text_background);
		RelativeLayout.LayoutParams validViewParams = new RelativeLayout.LayoutParams((int)validationWidth, LayoutParams.MATCH_PARENT);
		validViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		final ImageView imgValidView = new ImageView(this.getSherlockActivity());
		imgValidView.setPadding(validationPaddingPx, validationPaddingPx, validationPaddingPx, validationPaddingPx);

		RelativeLayout.LayoutParams formViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		formViewParams.rightMargin = (int) validationWidth;
		final EditText etxtView = new EditText(this.getSherlockActivity());
		int maxLength = this.formFieldList.get(idForm).getFormState().getMaxLength();
		InputFilter[] FilterArray = new InputFilter[1];        
		// The length filter also applies to text set from code, so an initial value or masked text
		// longer than maxLength is cut to that length.
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		etxtView.setFilters(FilterArray);	
		etxtView.setSingleLine(true);
		etxtView.setBackgroundDrawable(null);
		etxtView.setTextSize(20);
		int paddingInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		etxtView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		etxtView.setTextColor(getSherlockActivity().getResources().getColor(R.color.table_text));
		etxtView.setEllipsize(TextUtils.TruncateAt.END);
		etxtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Not used
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Not used
			}
			@Override
			public void afterTextChanged(Editable inputValue) {
				//Only valid data goes to the formState
				if(FormFragment.this.formFieldList.get(idForm).getFormState().isValidData(inputValue.toString())) {
					imgValidView.setImageResource(R.drawable.ic_action_tick);
					FormFragment.this.formFieldList.get(idForm).getFormState().setFormValue(inputValue.toString());
				}else {
					imgValidView.setImageBitmap(null);
				}
				// setText inside afterTextChanged runs this watcher again, so it is called only when
				// the mask changes the text, with the cursor put back at its end.
				if(FormFragment.this.formFieldList.get(idForm).getFormState().hasMaskedData()){
					String newValue = FormFragment.this.formFieldList.get(idForm).getFormState().getMaskedData(inputValue.toString());
					if(!newValue.equals(inputValue.toString())) {
						etxtView.setText(newValue);
						etxtView.setSelection(newValue.length());
					}
				}
			}
		});

		// The initial value is set after the watcher is attached, so it is checked, stored and
		// masked just like typed text.
		if(this.formFieldList.get(idForm).getFormState().hasInitialValue()) {
			etxtView.setText(this.formFieldList.get(idForm).getFormState().getInitialValue());
		}
		// The field index is the key, so the send button can mark this field's image with a cross
		// when its value fails the check.
		this.validatorMap.put(idForm, imgValidView);
		formContainer.addView(etxtView, formViewParams);
		formContainer.addView(imgValidView, validViewParams);
		formContainerView.addView(formContainer, editTextParams);
		// Allowed values, when the FormState has any, are shown as a plain label under the input
		// row.
		if(this.formFieldList.get(idForm).getFormState().hasPossibleValues()) {
			TextView txtPossibleValues = new TextView(this.getSherlockActivity());
			txtPossibleValues.setText(formFieldList.get(idForm).getFormState().getPossibleValues());
			formContainerView.addView(txtPossibleValues, labelParams);
		}
	}

	//Adds numeric field with a validation image
	private void addNumericField(final int idForm) {
		// Built like the alphanumeric row, but the text is checked in onTextChanged, the keyboard
		// is numeric, and the first field of one window type gets an extra button.
		float validationWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		int validationPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		RelativeLayout formContainer = new RelativeLayout(this.getSherlockActivity());
		formContainer.setBackgroundResource(R.drawable.edit_text_background);
		RelativeLayout.LayoutParams validViewParams = new RelativeLayout.LayoutParams((int)validationWidth, LayoutParams.MATCH_PARENT);
		validViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		final ImageView imgValidView = new ImageView(this.getSherlockActivity());
		imgValidView.setPadding(validationPaddingPx, validationPaddingPx, validationPaddingPx, validationPaddingPx);

		RelativeLayout.LayoutParams formViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		formViewParams.rightMargin = (int) validationWidth;
		final EditText etxtView = new EditText(this.getSherlockActivity());
		int maxLength = this.formFieldList.get(idForm).getFormState().getMaxLength();
		InputFilter[] FilterArray = new InputFilter[1];        
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		etxtView.setFilters(FilterArray);
		etxtView.setSingleLine(true);
		etxtView.setBackgroundDrawable(null);
		int paddingInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		etxtView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		etxtView.setTextColor(getSherlockActivity().getResources().getColor(R.color.table_text));
		etxtView.setTextSize(20);
		etxtView.setEllipsize(TextUtils.TruncateAt.END);
		etxtView.setInputType(InputType.TYPE_CLASS_NUMBER);
		etxtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence inputValue, int arg1, int arg2, int arg3) {
				//Only valid data goes to the formState
				if(FormFragment.this.formFieldList.get(idForm).getFormState().isValidData(inputValue.toString())) {
					imgValidView.setImageResource(R.drawable.ic_action_tick);
					FormFragment.this.formFieldList.get(idForm).getFormState().setFormValue(inputValue.toString());
				}else {
					imgValidView.setImageBitmap(null);
				}
				//Apply the mask only once per user edit (isChanged guards against re-entry)
				if(FormFragment.this.formFieldList.get(idForm).getFormState().hasMaskedData() && !isChanged && letChange) {
					isChanged = true;
					String newValue = FormFragment.this.formFieldList.get(idForm).getFormState().getMaskedData(inputValue.toString());
					etxtView.setText(newValue);
					etxtView.setSelection(newValue.length());
					isChanged = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int after) {
				//If user types something letChange = true
				//Else (user hits backspace) letChange = false (avoid infinite loop)
				letChange = (after>0);
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				//Not used	
			}  

		});
		if(this.formFieldList.get(idForm).getFormState().hasInitialValue()) {
			// The Java literal "\\T" is the two characters backslash and T. For that value the
			// worker's current turn is filled in, unless the turn equals Constants.CLOSED_TURN_ID,
			// in which case the field stays empty.
			final String initialValue = formFieldList.get(idForm).getFormState().getInitialValue();
			//If it is T (turno) then get the actual worker turn
			if(initialValue.equals("\\T")) {
				String actualTurn = MenuActivity.myAppState.getWorkerTurn();
				if(!actualTurn.equals(Constants.CLOSED_TURN_ID)) {
					etxtView.setText(actualTurn);
				}
			}else {
				etxtView.setText(this.formFieldList.get(idForm).getFormState().getInitialValue());
			}
		}
		this.validatorMap.put(idForm, imgValidView);
		formContainer.addView(etxtView, formViewParams);
		formContainer.addView(imgValidView, validViewParams);
		//Ugly hack to allow a most common use cases -> RECHARGE TICKET NUMBER
		//If we have a recharge window (id:20), the ticket number field allows inserting the last recharge ticket number
		if(idForm == 0 && this.myCurrentWindow.getFrameField() == FrameFieldId.OPERATION_TYPE.getCode() && this.myCurrentWindow.getFrameData().equals("20")) {
			//This is the first element, we should create the hack
			LinearLayout lastTicketContainer = new LinearLayout(this.getSherlockActivity());
			// The input row gets weight 1 and fills the space left beside the button, which keeps
			// its own width. The pair uses the standard input-row layout params.
			lastTicketContainer.setOrientation(LinearLayout.HORIZONTAL);
			lastTicketContainer.setLayoutParams(editTextParams);
			//Create the last ticket button
			TextView txtLastTicket = new TextView(this.getSherlockActivity());
			txtLastTicket.setPadding(validationPaddingPx, validationPaddingPx, validationPaddingPx, validationPaddingPx);
			txtLastTicket.setText(R.string.lastTicket);
			txtLastTicket.setGravity(Gravity.CENTER);
			txtLastTicket.setTextSize(20);
			txtLastTicket.setTextColor(this.getSherlockActivity().getResources().getColor(R.color.blue_dark));
			txtLastTicket.setBackgroundResource(R.drawable.button_send_background);
			txtLastTicket.setTypeface(null, Typeface.BOLD); 
			txtLastTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each click reads the last RECHARGE ticket from the local database. Its
					// operation number is set as the text, which runs the watcher above, so the
					// number is checked, stored and possibly masked.
					TicketDBHelper dbHelper = new TicketDBHelper(FormFragment.this.getSherlockActivity());
					CSQTicket lastTicket = dbHelper.getLastTicket(TicketType.RECHARGE);
					if(lastTicket == null) {
						Toast.makeText(FormFragment.this.getSherlockActivity(), R.string.error_last_recharge_ticket_not_exists, Toast.LENGTH_LONG).show();
					}else {
						etxtView.setText(String.valueOf(lastTicket.getOperationNumber()));
					}
				}
			});
			LinearLayout.LayoutParams etxtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			etxtParams.setMargins(0, 0, 3, 0);
			lastTicketContainer.addView(formContainer, etxtParams);
			LinearLayout.LayoutParams lastTicketParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lastTicketParams.setMargins(3, 0, 0, 0);
			lastTicketContainer.addView(txtLastTicket, lastTicketParams);
			// In this branch the possible-values label is not added, even when the FormState has
			// values to show.
			this.formContainerView.addView(lastTicketContainer);
		}else {
			formContainerView.addView(formContainer, editTextParams);
			if(this.formFieldList.get(idForm).getFormState().hasPossibleValues()) {
				TextView txtPossibleValues = new TextView(this.getSherlockActivity());
				txtPossibleValues.setText(formFieldList.get(idForm).getFormState().getPossibleValues());
				formContainerView.addView(txtPossibleValues, labelParams);
			}
		}
	}

	//Adds decimal field with a validation image
	private void addDecimalField(final int idForm) {
		// Built like the alphanumeric row. The only differences are the number keyboard with the
		// decimal-point flag and that layout params are also set on the EditText itself.
		float validationWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		int validationPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		RelativeLayout formContainer = new RelativeLayout(this.getSherlockActivity());
		formContainer.setBackgroundResource(R.drawable.edit_text_background);
		RelativeLayout.LayoutParams validViewParams = new RelativeLayout.LayoutParams((int)validationWidth, LayoutParams.MATCH_PARENT);
		validViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		final ImageView imgValidView = new ImageView(this.getSherlockActivity());
		imgValidView.setPadding(validationPaddingPx, validationPaddingPx, validationPaddingPx, validationPaddingPx);

		RelativeLayout.LayoutParams formViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		formViewParams.rightMargin = (int) validationWidth;
		final EditText etxtView = new EditText(this.getSherlockActivity());
		int maxLength = this.formFieldList.get(idForm).getFormState().getMaxLength();
		InputFilter[] FilterArray = new InputFilter[1];        
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		etxtView.setFilters(FilterArray);
		etxtView.setLayoutParams(formViewParams);
		etxtView.setSingleLine(true);
		etxtView.setBackgroundDrawable(null);
		etxtView.setTextSize(20);
		etxtView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		int paddingInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		etxtView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		etxtView.setTextColor(getSherlockActivity().getResources().getColor(R.color.table_text));
		etxtView.setEllipsize(TextUtils.TruncateAt.END);
		etxtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Not used
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Not used
			}
			@Override
			public void afterTextChanged(Editable inputValue) {
				//Only valid data goes to the formState
				if(FormFragment.this.formFieldList.get(idForm).getFormState().isValidData(inputValue.toString())) {
					imgValidView.setImageResource(R.drawable.ic_action_tick);
					FormFragment.this.formFieldList.get(idForm).getFormState().setFormValue(inputValue.toString());
				}else {
					imgValidView.setImageBitmap(null);
				}
				// As in the alphanumeric field, setText only when the mask changes the text
				if(FormFragment.this.formFieldList.get(idForm).getFormState().hasMaskedData()){
					String newValue = FormFragment.this.formFieldList.get(idForm).getFormState().getMaskedData(inputValue.toString());
					if(!newValue.equals(inputValue.toString())) {
						etxtView.setText(newValue);
						etxtView.setSelection(newValue.length());
					}
				}

			}
		});

		if(this.formFieldList.get(idForm).getFormState().hasInitialValue()) {
			etxtView.setText(this.formFieldList.get(idForm).getFormState().getInitialValue());
		}
		this.validatorMap.put(idForm, imgValidView);
		formContainer.addView(etxtView, formViewParams);
		formContainer.addView(imgValidView, validViewParams);
		formContainerView.addView(formContainer, editTextParams);
		if(this.formFieldList.get(idForm).getFormState().hasPossibleValues()) {
			TextView txtPossibleValues = new TextView(this.getSherlockActivity());
			txtPossibleValues.setText(formFieldList.get(idForm).getFormState().getPossibleValues());
			formContainerView.addView(txtPossibleValues, labelParams);
		}
	}

	//Adds field with a button to select date
	private void addDateField(final int idForm) {
		// Calendar.MONTH counts from 0, hence the +1. Today's date is stored at once, so a date
		// field already has a value if the user never opens the dialog; the send check skips DATE
		// fields.
		Calendar cal = Calendar.getInstance();
		int currDay = cal.get(Calendar.DAY_OF_MONTH);
		int currMonth = cal.get(Calendar.MONTH)+1;
		int currYear = cal.get(Calendar.YEAR);

		String currDayString = String.valueOf(currDay);
		String currMonthString = String.valueOf(currMonth);
		String currYearString = String.valueOf(currYear);
		if(currDay < 10) {
			currDayString = "0" + currDayString;
		}
		if(currMonth < 10) {
			currMonthString = "0" + currMonthString;
		}
		final Button dateView = new Button(this.getSherlockActivity());
		dateView.setGravity(Gravity.CENTER);
		dateView.setBackgroundResource(R.drawable.edit_text_background);
		dateView.setText(new StringBuilder().append(currDayString).append("/").
				append(currMonthString).append("/").append(currYearString).toString());
		this.formFieldList.get(idForm).getFormState().setFormValue(new StringBuilder().append(currDayString).
				append(currMonthString).append(currYearString).toString());

		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The host opens its dialog from this text and is expected to answer with
				// setDateInfo using the same idForm.
				mListener.onShowDateDialog(dateView.getText().toString(), idForm);
			}
		});
		this.dateMap.put(idForm, dateView);
		formContainerView.addView(dateView, editTextParams);
	}
	
	//Adds printer / screen options
	private void addPrinterScreenOptions() {
		// Two equal-weight buttons sit side by side with 3px between them. Both come from
		// getActionButton, so they run the same check and callbacks and differ only in their
		// label; their layout params are replaced with weighted ones.
		LinearLayout printerScreenContainer = new LinearLayout(this.getSherlockActivity());
		printerScreenContainer.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams printerScreenParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		printerScreenContainer.setLayoutParams(printerScreenParams);
		//Create printer button
		LinearLayout.LayoutParams printerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		printerParams.setMargins(0, 0, 3, 0);
		TextView txtPrinter = this.getActionButton(R.string.printer);
		txtPrinter.setLayoutParams(printerParams);
		printerScreenContainer.addView(txtPrinter);
		//Create screen button
		LinearLayout.LayoutParams screenParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		screenParams.setMargins(3, 0, 0, 0);
		TextView txtScreen = this.getActionButton(R.string.screen);
		txtScreen.setLayoutParams(screenParams);
		printerScreenContainer.addView(txtScreen);
		this.formContainerView.addView(printerScreenContainer);
	}

	//Shows the given ticket below the form
	public void printTicketInScreen(CSQTicket csqTicket) {
		//Clean the form
		this.formContainerView.removeAllViews();
		//Rebuild the form
		this.generateForm();
		// The form is rebuilt from the existing formFieldList. New inputs start from their initial
		// values, and each date field is set back to today and stored again; the map entries are
		// overwritten under the same indices.
		TextView txtValue = new TextView(this.getSherlockActivity());
		txtValue.setText("\n\n" + csqTicket.getReadableTicket(this.getSherlockActivity()));
		formContainerView.addView(txtValue);
		//Move scroll to bottom asynchronously
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FormFragment.this.scrollContainerView.fullScroll(View.FOCUS_DOWN);
			}
		}, 100L );
	}

	private void addSendButton() {
		TextView txtSend = this.getActionButton(R.string.send);
		formContainerView.addView(txtSend);
	}

	private TextView getActionButton(int resourceToShow) {
		// Used for every action button: a bold, full-width TextView styled as a button, with the
		// given label and the shared check-and-confirm click handler.
		TextView txtSend = new TextView(this.getSherlockActivity());
		txtSend.setGravity(Gravity.CENTER);
		int paddingInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		txtSend.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		txtSend.setTextSize(20);
		txtSend.setTextColor(this.getSherlockActivity().getResources().getColor(R.color.blue_dark));
		txtSend.setBackgroundResource(R.drawable.button_send_background);
		txtSend.setTypeface(null, Typeface.BOLD);
		txtSend.setLayoutParams(editTextParams);
		txtSend.setText(getSherlockActivity().getString(resourceToShow));
		txtSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every field except DATE and CONFIRM is checked against its stored value through
				// isValidData(). Failures get a cross, while passing fields keep the image their
				// watcher set. No callback runs if any field fails.
				boolean isAllOk = true;
				for(int x = 0; x < FormFragment.this.formFieldList.size(); x++) {
					//Date and confirm types are not validated
					if(FormFragment.this.formFieldList.get(x).getFormState().getType() != FormType.DATE && 
							FormFragment.this.formFieldList.get(x).getFormState().getType() != FormType.CONFIRM) {
						if(!FormFragment.this.formFieldList.get(x).getFormState().isValidData()) {
							isAllOk = false;
							FormFragment.this.validatorMap.get(x).setImageResource(R.drawable.ic_action_cancel);
						}
					}
				}
				if(isAllOk && isConfirmation) {
					// The title of the last window in the chain is used. isConfirmation is only
					// set when at least one field exists, so the list is not empty here.
					String authTitle = FormFragment.this.windowTitleList.get(FormFragment.this.windowTitleList.size()-1);
					//This means we are preparing the confirmation of a form
					if(authTitle.length() != 0) {
						//Windows have a title to display
						mListener.onConfirmationForm(authTitle, FormFragment.this.formFieldList);	
					}else {
						//Windows don't have a title
						String confirmationTitle = FormFragment.this.getString(R.string.confirm_data);
						mListener.onConfirmationForm(confirmationTitle, FormFragment.this.formFieldList);
					}
				}else if(isAllOk && !isConfirmation){
					//This means we are preparing the confirmation of a message
					String confirmationTitle = FormFragment.this.getString(R.string.confirm_data);
					mListener.onConfirmationMessage(confirmationTitle, FormFragment.this.formFieldList);
				}
			}
		});
		return txtSend;
	}

	/**
	 * Follows the chain: each FORM window adds a field for its first element, and the next window
	 * is the one whose id equals that element's id. It stops at the first window that is not of
	 * type FORM and returns true once any field was added. Every chained window must exist in the
	 * menu and have at least one element. Example: window A has element 5, window 5 has element 9,
	 * and window 9 is not a form, giving two fields.
	 */
	private boolean addForm() {
		boolean validForm = false;
		//Condition when a form is created
		if(this.myCurrentWindow.getWindowType() == WindowType.FORM && this.myCurrentWindow.getNumElements() >= 1) {
			POSWindowElement currElement;
			POSWindow iteratorWindow = this.myCurrentWindow; 
			//This while allows to concatenate consecutive form windows
			while(iteratorWindow.getWindowType().equals(WindowType.FORM)) {
				currElement = iteratorWindow.getElements().get(0);
				FormState formState = new FormState(this.getSherlockActivity(), currElement, MenuActivity.myAppState);
				this.formFieldList.add(new FormField(formState, currElement));
				this.windowTitleList.add(iteratorWindow.getTitle());
				validForm = true;
				iteratorWindow = MenuActivity.myMenu.getWindow(currElement.getId());
			}
		}
		return validForm;
	}

	/**
	 * The loop index is the idForm that each listener captures and the key used in both maps.
	 * UNDEFINED fields are built as alphanumeric and MAGNETIC_CARD fields as numeric. CONFIRM adds
	 * no view, and any other type shows a toast and adds nothing.
	 */
	private void generateForm() {
		FormField currField;
		for(int x = 0; x < this.formFieldList.size(); x++) {
			currField = this.formFieldList.get(x);
			switch(currField.getFormState().getType()) {
			case UNDEFINED:
				this.addTitleForm(x);
				this.addAlphaNumericField(x);
				break;
			case ALPHANUMERIC:
				this.addTitleForm(x);
				this.addAlphaNumericField(x);
				break;
			case NUMERIC:
				this.addTitleForm(x);
				this.addNumericField(x);
				break;
			case MAGNETIC_CARD:
				this.addTitleForm(x);
				this.addNumericField(x);
				break;
			case DATE:
				this.addTitleForm(x);
				this.addDateField(x);
				break;
			case CONFIRM:
				this.isConfirmation = true;
				break;
			case NUMERIC_WITH_DECIMALS:
				this.addTitleForm(x);
				this.addDecimalField(x);
				break;
			default:
				Toast.makeText(this.getSherlockActivity(), getSherlockActivity().getString(R.string.operation_not_available), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		// Action buttons are added when there is more than one field, or exactly one field that is
		// not CONFIRM. A lone CONFIRM field falls to the next branch and raises the confirmation
		// at once; an empty list adds nothing.
		if(formFieldList.size() > 1 || (formFieldList.size() == 1 && formFieldList.get(0).getFormState().getType()!= FormType.CONFIRM)) {
			ArrayList<Integer> onlyPrinterWindows = 
					new ArrayList<Integer>(Arrays.asList(

							980,
							985

							));
			// Windows whose id is in this list get printer and screen buttons; every other window
			// gets a single send button.
			if(onlyPrinterWindows.contains(this.myCurrentWindow.getId())) {
				this.addPrinterScreenOptions();
			}else {
				this.addSendButton();
			}
		}else if(this.isConfirmation) {
			/*
			 * Condition when there is just a form without data, and it's used to display confirmation
			 */
			String authTitle = this.windowTitleList.get(this.windowTitleList.size()-1);
			//This means we are preparing the confirmation of a form
			if(authTitle.length() != 0) {
				//Windows have a title to display
				this.mListener.onConfirmationForm(authTitle, this.formFieldList);	
			}else {
				//Windows don't have a title
				authTitle = this.getSherlockActivity().getString(R.string.confirm_data);
				this.mListener.onConfirmationForm(authTitle, this.formFieldList);
			}
		}
	}
}
