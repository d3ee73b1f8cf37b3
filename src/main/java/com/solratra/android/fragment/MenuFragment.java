package com.solratra.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solratra.android.adapter.ImageMenuAdapter;
import com.solratra.android.bean.MenuImage;
import com.solratra.android.ui.MenuActivity;
import com.solratra.business.menu.POSWindow;
import com.solratra.business.menu.POSWindowElement;

/**
 * Lists the elements of one menu window, each with its text and icon, and reports a tap to the
 * host activity, which must implement MenuListener.
 */
public class MenuFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	public interface MenuListener {
		void onItemSelected(POSWindow currentWindow, POSWindowElement itemSelected);

		void showHideABSDialogMenu(boolean value);
	}

	private POSWindow myCurrentWindow;
	private MenuListener mListener;

	/**
	 * For the framework, which recreates the fragment with the window id kept in its arguments.
	 */
	public MenuFragment() {
		super();
	}

	/**
	 * The window is kept in a field, and its id in the arguments, as FormFragment does.
	 */
	public MenuFragment(POSWindow currentWindow) {
		super();
		this.myCurrentWindow = currentWindow;
		Bundle args = new Bundle();
		args.putInt("window_id", currentWindow.getId());
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (MenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MenuListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (myCurrentWindow == null) {
			myCurrentWindow = MenuActivity.myMenu.getWindow(getArguments().getInt("window_id"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListener.showHideABSDialogMenu(true);
		getSherlockActivity().getSupportActionBar().setTitle(myCurrentWindow.getTitle());
		ImageMenuAdapter adapter = new ImageMenuAdapter(getSherlockActivity(),
				MenuActivity.myAppConfig.getFtpUpdatesIp());
		for (POSWindowElement element : myCurrentWindow.getElements()) {
			adapter.add(new MenuImage(element.getDisplayText(), element.getIconFile()));
		}
		ListView listView = new ListView(getSherlockActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mListener.showHideABSDialogMenu(false);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onItemSelected(myCurrentWindow, myCurrentWindow.getElements().get(position));
	}
}
