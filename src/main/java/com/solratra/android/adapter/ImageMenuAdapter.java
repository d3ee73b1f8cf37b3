/*
 * Feeds MenuImage items to a list, one row per item showing the item's text and an image fetched
 * from a fixed port on the host given at construction. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, so the child view lookups run only when a row is first
 * inflated.
 */
package com.solratra.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solratra.android.R;
import com.solratra.android.bean.MenuImage;

public class ImageMenuAdapter extends ArrayAdapter<MenuImage> {

	private LayoutInflater mInflater;
	private String mHostName;

	public ImageMenuAdapter(Context context, String hostName) {
		// Resource id 0 is passed because getView inflates list_row_home itself.
		super(context, 0);
		mInflater = LayoutInflater.from(context);
		mHostName = hostName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuImage menuItem = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_home, null);
			// Hold a reference to the children...
			holder = new ViewHolder(convertView);
			// A recycled row later returns this holder from its tag, so findViewById is skipped on
			// reuse.
			convertView.setTag(holder);
		} else
			// Otherwise, take them out again when needed.
			holder = (ViewHolder) convertView.getTag();

		// A fresh AQuery is bound to this row on each call, so the image load targets the row now
		// being shown.
		AQuery aq = new AQuery(convertView);

		holder.titleView.setText(menuItem.getText());

		// Build the image URL on the host and load it.
		String imageUrl = "http://" + mHostName + ":13800/"
				+ menuItem.getUrl();
		aq.id(holder.imageView).image(imageUrl, true, true, 0, -1);
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		ImageView imageView;

		public ViewHolder(View v) {
			titleView = (TextView) v.findViewById(R.id.menu_1_text);
			titleView.setGravity(Gravity.CENTER);
			imageView = (ImageView) v.findViewById(R.id.menu_1_image);
		}
	}
}
