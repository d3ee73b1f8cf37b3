/*
 * Shows an error dialog whose text is a caller-supplied message followed by support contact
 * numbers and the device serial number. Its single retry button dismisses the dialog and asks the
 * hosting MenuActivity to start again.
 */
package com.solratra.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solratra.android.R;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.AndroidInfo;

public class ConfigurationMessageDialogFragment extends SherlockDialogFragment {
	
	private String myMessage;
	
	/**
	 * For the framework, which recreates the dialog with the message kept in its arguments.
	 */
	public ConfigurationMessageDialogFragment(){
	}
	
	public ConfigurationMessageDialogFragment(String message){
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The message is read back from the arguments instead of a field set by the constructor,
		// so the same text appears after the framework recreates the dialog through the empty
		// constructor.
		myMessage = getArguments().getString("message");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.error);
		builder.setMessage(myMessage + "\nTelefonos de contacto:\nAcme Iberia: " +
							"900 000 001\nAcme Caribe: 809 555 0100" +
							"\nNúmero de serie: " + AndroidInfo.getInstance().getDeviceSerial());
		// The host activity must be a MenuActivity, because the retry click casts to it to call
		// startAgain.
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ConfigurationMessageDialogFragment.this.dismiss();
				((MenuActivity) getSherlockActivity()).startAgain();
			}
		});
		
		return builder.create();
	}

}
