/*
 * Shows an OK/Cancel confirmation dialog for a list of form fields and reports the user's choice
 * to the host activity through ConfirmDialogListener. The three-argument constructor keeps the
 * fields in memory. It also flattens them into the arguments bundle as parallel lists of element
 * ids and form values. When the framework recreates the fragment through the empty constructor,
 * onCreate rebuilds the fields from those lists using MenuActivity.myAppState. onAttach binds the
 * listener, and both buttons call it directly.
 */
package com.solratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solratra.android.R;
import com.solratra.android.bean.FormField;
import com.solratra.android.ui.MenuActivity;
import com.solratra.business.menu.FormState;
import com.solratra.business.menu.POSWindowElement;

import java.util.ArrayList;

public class ActionConfirmDialogFragment extends SherlockDialogFragment {

	/**
	 * CONFIRMATION_MESSAGE fills a custom layout from the first two field values, while
	 * CONFIRMATION_FORM uses the last field's form title as the plain message.
	 */
	public enum DialogType {
		CONFIRMATION_FORM, CONFIRMATION_MESSAGE
	};

	private String myTitle;
	private DialogType myType;
	/**
	 * Null only on a fragment created by the framework before onCreate runs, which is how onCreate
	 * knows it has to rebuild the list.
	 */
	private ArrayList<FormField> myFields;
	private ConfirmDialogListener mListener;

	public interface ConfirmDialogListener {
		void onConfirmationClick(ArrayList<FormField> fields);

		void onCancelConfirmation(boolean isResetFields);
	}

	/**
	 * For the framework, which recreates the dialog from its arguments.
	 */
	public ActionConfirmDialogFragment() {
	}

	/**
	 * The arguments keep the type, the title and each field as its element id and value.
	 */
	public ActionConfirmDialogFragment(final DialogType type, final String title,
			final ArrayList<FormField> fields) {
		this.myType = type;
		this.myTitle = title;
		this.myFields = fields;
		// Parallel lists where index i of both describes the same field; onCreate pairs them back
		// up by index, so they must stay the same length.
		ArrayList<Integer> elementIds = new ArrayList<Integer>();
		ArrayList<String> values = new ArrayList<String>();
		for (FormField field : fields) {
			elementIds.add(field.getWinElement().getId());
			values.add(field.getFormState().getFormValue());
		}
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putString("title", title);
		args.putIntegerArrayList("element_ids", elementIds);
		args.putStringArrayList("values", values);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any host activity that does not implement the interface fails here at attach time,
			// with its name in the message, rather than at the first button press.
			mListener = (ConfirmDialogListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ConfirmDialogListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (myFields == null) {
			// Recreated: the fields are built again from their elements and values
			myType = (DialogType) getArguments().getSerializable("type");
			myTitle = getArguments().getString("title");
			myFields = new ArrayList<FormField>();
			ArrayList<Integer> elementIds = getArguments().getIntegerArrayList("element_ids");
			ArrayList<String> values = getArguments().getStringArrayList("values");
			// Each rebuilt field gets a new POSWindowElement from its saved id and a new FormState
			// whose only value set here is the saved form value.
			for (int i = 0; i < elementIds.size(); i++) {
				POSWindowElement element = new POSWindowElement(getSherlockActivity(),
						MenuActivity.myAppState, elementIds.get(i));
				FormState state = new FormState(getSherlockActivity(), element, MenuActivity.myAppState);
				state.setFormValue(values.get(i));
				myFields.add(new FormField(state, element));
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(myTitle);

		// A message dialog requires at least two fields: index 0 fills the import value and index
		// 1 the phone value.
		if (myType.equals(DialogType.CONFIRMATION_MESSAGE)) {
			final View view = getSherlockActivity().getLayoutInflater().inflate(
					R.layout.fragment_confirm_message, null);
			final TextView value = (TextView) view.findViewById(R.id.confirm_import_value);
			value.setText(myFields.get(0).getFormState().getFormValue());
			TextView phone = (TextView) view.findViewById(R.id.confirm_phone_value);
			phone.setText(myFields.get(1).getFormState().getFormValue());
			builder.setView(view);
		} else {
			// The list must not be empty; with three fields the message is the form title of
			// myFields.get(2).
			builder.setMessage(myFields.get(myFields.size() - 1).getFormState()
					.getFormTitle());
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {

						ActionConfirmDialogFragment.this.dismiss();
						// The listener gets the list that was passed to the constructor, or its
						// rebuilt copy.
						mListener.onConfirmationClick(myFields);
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancel on a form passes true so the listener resets its fields, and a
						// message dialog passes false.
						if (myType.equals(DialogType.CONFIRMATION_FORM)) {
							ActionConfirmDialogFragment.this.dismiss();
							mListener.onCancelConfirmation(true);
						} else {
							ActionConfirmDialogFragment.this.dismiss();
							mListener.onCancelConfirmation(false);
						}
					}
				});

		return builder.create();
	}
}
