package com.solratra.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solratra.android.R;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.ui.MenuActivity;

/**
 * Shows the result of an action. After OK its button asks the system to enable Bluetooth, and
 * MenuActivity then prints the ticket or returns to the root menu. After KO the action can be
 * retried. It must be shown from a MenuActivity.
 */
public class ActionDoneDialogFragment extends SherlockDialogFragment {

	private ResultCode myResultCode;
	private String myMessage;

	/**
	 * For the framework, which recreates the dialog with the result kept in its arguments.
	 */
	public ActionDoneDialogFragment() {
	}

	public ActionDoneDialogFragment(ResultCode resultCode, String message) {
		Bundle args = new Bundle();
		args.putSerializable("result_code", resultCode);
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		myResultCode = (ResultCode) getArguments().getSerializable("result_code");
		myMessage = getArguments().getString("message");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(myMessage);
		if (myResultCode == ResultCode.OK) {
			builder.setTitle(R.string.ok);
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					getSherlockActivity().startActivityForResult(
							new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							MenuActivity.REQUEST_ENABLE_BT_RESULT);
				}
			});
		} else {
			builder.setTitle(R.string.error);
			builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((MenuActivity) getSherlockActivity()).retryCall();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((MenuActivity) getSherlockActivity()).returnToMainWindow();
				}
			});
		}
		setCancelable(false);
		return builder.create();
	}
}
