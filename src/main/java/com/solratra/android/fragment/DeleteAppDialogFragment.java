/*
 * Builds a yes/no alert for the reset. Yes hands the reset to the host activity's onDeleteClick.
 * No has no listener, so it only closes the dialog.
 */
package com.solratra.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solratra.android.R;
import com.solratra.android.ui.ProfileActivity;

/**
 * Asks to confirm the reset of the terminal. It must be shown from a ProfileActivity.
 */
public class DeleteAppDialogFragment extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.reset);
		builder.setMessage(R.string.delete_app_question);
		// The cast happens when the button is clicked, so a host that is not a ProfileActivity
		// fails with ClassCastException then, not when the dialog is shown.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				((ProfileActivity) getSherlockActivity()).onDeleteClick();
			}
		});
		builder.setNegativeButton(R.string.no, null);
		return builder.create();
	}
}
