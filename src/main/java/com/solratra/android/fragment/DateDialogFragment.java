/*
 * Opens a date picker preset from a day/month/year string and passes the chosen date, with the
 * caller's id, back to the hosting MenuActivity through onDateChanged.
 */
package com.solratra.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solratra.android.ui.MenuActivity;

public class DateDialogFragment extends SherlockDialogFragment 
							implements DatePickerDialog.OnDateSetListener {
	
	private String date;
	private int dateId;
	
	public DateDialogFragment(String selectedDate, int id){
		Bundle args = new Bundle();
		args.putString("date", selectedDate);
		args.putInt("id", id);
		setArguments(args);
	}

	/**
	 * For the framework, which recreates the dialog with the date and id kept in its arguments.
	 */
	public DateDialogFragment(){
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            date = getArguments().getString("date");
            dateId = getArguments().getInt("id");
            // The string must split on "/" into at least three parts in day, month, year order;
            // the picker's month is zero-based, so a middle part of 3 opens on month index 2.
            String [] dateFields = date.split("/");
            return new DatePickerDialog(getSherlockActivity(), this, Integer.valueOf(dateFields[2]).intValue(),
            		Integer.valueOf(dateFields[1]).intValue()-1, Integer.valueOf(dateFields[0]).intValue());
    }

	/**
	 * The month is shifted back to one-based, matching the input string, and the id from the
	 * arguments is passed through unchanged so the activity can tell requests apart.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((MenuActivity) getSherlockActivity()).onDateChanged(day, month+1, year, dateId);
	}
	
}
