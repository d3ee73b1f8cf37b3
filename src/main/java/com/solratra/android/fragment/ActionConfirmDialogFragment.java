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

import java.util.ArrayList;

/**
 * Asks the user to confirm an action and reports the choice to the host activity, which must
 * implement ConfirmDialogListener.
 */
public class ActionConfirmDialogFragment extends SherlockDialogFragment {

	public enum DialogType {
		CONFIRMATION_FORM, CONFIRMATION_MESSAGE
	};

	private String myTitle;
	private DialogType myType;
	private ArrayList<FormField> myFields;
	private ConfirmDialogListener mListener;

	public interface ConfirmDialogListener {
		void onConfirmationClick(ArrayList<FormField> fields);

		void onCancelConfirmation(boolean isResetFields);
	}

	public ActionConfirmDialogFragment(final DialogType type, final String title,
			final ArrayList<FormField> fields) {
		this.myType = type;
		this.myTitle = title;
		this.myFields = fields;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host activity does not implement ConfirmDialogListener.
			mListener = (ConfirmDialogListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAuthsListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(myTitle);

		// A message dialog needs at least two fields. The first field's value fills the import
		// line and the second fills the phone line.
		if (myType.equals(DialogType.CONFIRMATION_MESSAGE)) {
			final View view = getSherlockActivity().getLayoutInflater().inflate(
					R.layout.fragment_confirm_message, null);
			final TextView value = (TextView) view.findViewById(R.id.confirm_import_value);
			value.setText(myFields.get(0).getFormState().getFormValue());
			TextView phone = (TextView) view.findViewById(R.id.confirm_phone_value);
			phone.setText(myFields.get(1).getFormState().getFormValue());
			builder.setView(view);
		} else {
			// A form dialog shows the title of the last field, so the list must not be empty.
			builder.setMessage(myFields.get(myFields.size() - 1).getFormState()
					.getFormTitle());
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {

						ActionConfirmDialogFragment.this.dismiss();
						// The listener gets the same list that was passed to the constructor.
						mListener.onConfirmationClick(myFields);
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only a cancelled form asks the listener to reset its fields. A cancelled
						// message passes false.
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
