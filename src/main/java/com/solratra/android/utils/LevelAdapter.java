/*
 * Binds an array of Level objects to list rows. It reuses a recycled row when the list passes one
 * and otherwise inflates the layout given at construction.
 */
package com.solratra.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solratra.android.R;

/**
 * Shows each Level in the given row layout: phone in R.id.phone and info in R.id.info.
 */
public class LevelAdapter extends ArrayAdapter<Level> {

	/**
	 * getView inflates rows itself, so the layout id handed to the superclass is kept here as
	 * well.
	 */
	private int mLayout;

	public LevelAdapter(Context context, int layout, Level[] items) {
		super(context, layout, items);
		mLayout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the phone and info views. Passing parent with false gives
		// the row layout params without attaching it, which the list does itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		}
		Level level = getItem(position);
		((TextView) convertView.findViewById(R.id.phone)).setText(level.phone);
		((TextView) convertView.findViewById(R.id.info)).setText(level.info);
		return convertView;
	}
}
