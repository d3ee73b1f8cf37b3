/*
 * Startup screen that builds the app's shared objects, runs an update check, and then shows a
 * password entry view that unlocks the app. On activity creation it either goes straight to the
 * entry view, when "is_return" is set and isDataSet finds every static object on MenuActivity
 * present, or it runs CSQRefreshTask to build them in the background. A successful refresh with a
 * default configuration chains into CSQUpdateTask, which can rerun the refresh when a reboot is
 * required. Both tasks take turns through MenuActivity.isCancelableAction. Every screen switch
 * shows one of the loader, entry and retry views and hides the other two.
 */
package com.solratra.android.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solratra.android.R;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.Comms;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.business.features.ActionResult;
import com.solratra.business.features.POSActions;
import com.solratra.business.menu.LocalisedText;
import com.solratra.business.menu.POSMenu;

import java.lang.ref.WeakReference;

public class LoaderFragment extends SherlockFragment implements View.OnClickListener {

	private static final String CLASS_TAG = LoaderFragment.class.getName();

	private LinearLayout loaderView;
	private TextView textLoaderView;
	private LinearLayout entryView;
	private RelativeLayout retryView;
	private AutoCompleteTextView codeView;

	private LoaderFragmentListener mListener;
	private View containerView;

	/**
	 * Passing true lets onActivityCreated skip loading when isDataSet finds all shared objects
	 * already present.
	 */
	public static LoaderFragment newInstance(boolean isWaitReturn) {
		final LoaderFragment df = new LoaderFragment();
		final Bundle args = new Bundle();
		args.putBoolean("is_return", isWaitReturn);
		df.setArguments(args);
		return df;
	}

	@Override
	public void onAttach(Activity activity) {

		Log.v(CLASS_TAG, "onAttach");
		super.onAttach(activity);
		try {
			// The host activity must implement LoaderFragmentListener, since a correct password
			// and a failed update are both reported through it.
			mListener = (LoaderFragmentListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LoaderFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(CLASS_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(CLASS_TAG, "onCreateView");
		containerView = inflater.inflate(R.layout.fragment_loader_screensaver,
				container, false);
		initializeUI();

		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(CLASS_TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		getSherlockActivity().getSupportActionBar().setTitle(R.string.slogan);
		// Both conditions are needed: a returning fragment whose shared objects are not all set,
		// for instance one left null, still runs a full refresh.
		if (getArguments().getBoolean("is_return", false) && isDataSet()) {
			loaderView.setVisibility(View.GONE);
			entryView.setVisibility(View.VISIBLE);
			retryView.setVisibility(View.GONE);
		} else {
			new CSQRefreshTask(getSherlockActivity()).execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(CLASS_TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Must run after inflation in onCreateView, because it looks views up in containerView; the
	 * retry layout and the unlock button share this fragment's onClick.
	 */
	private void initializeUI() {
		loaderView = (LinearLayout) containerView.findViewById(R.id.screen_loader);
		entryView = (LinearLayout) containerView.findViewById(R.id.screen_entry);
		retryView = (RelativeLayout) containerView.findViewById(R.id.screen_retry);
		retryView.setClickable(true);
		retryView.setOnClickListener(this);
		textLoaderView = (TextView) containerView.findViewById(R.id.splash_loading);
		codeView = (AutoCompleteTextView) containerView.findViewById(R.id.block_edit);
		containerView.findViewById(R.id.block_button).setOnClickListener(this);
	}

	/**
	 * Returns true only when it started an update task; the caller then leaves the loader view up
	 * and lets CSQUpdateTask choose the next screen.
	 */
	private boolean checkUpdates() {

		boolean res = false;
		if (MenuActivity.myAppState.hasDefaultConfig()) {
			new CSQUpdateTask(getSherlockActivity()).execute();
			res = true;
		}
		return res;
	}

	/**
	 * True only when all six static objects that CSQRefreshTask assigns are non-null.
	 */
	private boolean isDataSet() {

		return (MenuActivity.myAppConfig != null
				&& MenuActivity.myAppState != null
				&& MenuActivity.myCommandFrame != null
				&& MenuActivity.myComms != null
				&& MenuActivity.myMenu != null && MenuActivity.myActions != null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.block_button:
			// The typed text must equal the configured screensaver password exactly; a mismatch
			// does nothing and leaves the entry screen as it is.
			if (codeView.getText().toString()
					.equals(MenuActivity.myAppConfig.getScreensaverPwd()))
				mListener.onPasswordEntry();
			break;
		case R.id.screen_retry:
			((MenuActivity) getSherlockActivity()).startAgain();
			break;
		default:
			break;
		}
	}

	public class CSQRefreshTask extends AsyncTask<Void, Void, Boolean> {

		WeakReference<Activity> context;

		public CSQRefreshTask(final Activity activity) {
			context = new WeakReference<Activity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			textLoaderView
					.setText(getString(R.string.initializing_wait_please));
			loaderView.setVisibility(View.VISIBLE);
			entryView.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean b = false;

			try {
				while (!MenuActivity.isCancelableAction);//Wait until no other task is running
				// Clearing the flag right after the wait makes any other task spinning on it wait
				// until this one sets it back to true.
				MenuActivity.isCancelableAction = false;

				AndroidInfo ai = AndroidInfo.getInstance(getSherlockActivity());

				// Configuration and state are built first, because the command frame, comms, menu
				// and actions are all built from them; actions come last because they also take
				// the comms object.
				MenuActivity.myAppConfig = new Configuration(
						getSherlockActivity());
				MenuActivity.myAppState = new AppState(getSherlockActivity(),
						ai.getAppVersion());
				new LocalisedText(getSherlockActivity());
				MenuActivity.myCommandFrame = new CommandFrame(
						MenuActivity.myAppConfig, MenuActivity.myAppState,
						FrameType.REQUEST);
				MenuActivity.myComms = new Comms(MenuActivity.myAppConfig,
						MenuActivity.myAppState);
				MenuActivity.myMenu = new POSMenu(getSherlockActivity(),
						MenuActivity.myAppState);
				MenuActivity.myActions = new POSActions(getSherlockActivity(),
						MenuActivity.myAppConfig, MenuActivity.myAppState,
						MenuActivity.myComms);
				
				MenuActivity.isCancelableAction = true;
				// Only reached when every constructor above returned without throwing, so a true
				// result means all shared objects were replaced.
				b = true;

			} catch (final Exception e) {
				e.printStackTrace();
				// A failed build frees the flag too, so the retry and later tasks can run
				MenuActivity.isCancelableAction = true;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The weak reference does not keep the activity alive; if it is gone or finishing, the
			// result is dropped and no view is touched.
			final Activity myActivity = context.get();
			if (myActivity != null && !myActivity.isFinishing()) {
				// Success with no update started shows the entry view; failure shows the retry
				// view, whose click calls startAgain.
				if (result) {
					if (!checkUpdates()) {
						loaderView.setVisibility(View.GONE);
						entryView.setVisibility(View.VISIBLE);
						retryView.setVisibility(View.GONE);
					}
				} else {
					loaderView.setVisibility(View.GONE);
					entryView.setVisibility(View.GONE);
					retryView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private class CSQUpdateTask extends AsyncTask<Void, Void, ActionResult> {

		WeakReference<Activity> context;

		public CSQUpdateTask(final Activity activity) {
			context = new WeakReference<Activity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			textLoaderView.setText(R.string.updatingApp);
		}

		@Override
		protected ActionResult doInBackground(Void... params) {

			while (!MenuActivity.isCancelableAction);//Wait until no other task is running
			MenuActivity.isCancelableAction = false;

			final ActionResult res = MenuActivity.myActions.updatePOS();

			// The flag is set back to true once updatePOS returns, so a refresh chained below can
			// take it.
			MenuActivity.isCancelableAction = true;
			return res;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			super.onPostExecute(result);

			final Activity myActivity = context.get();
			if (myActivity != null && !myActivity.isFinishing()) {
				// KO shows the retry screen and passes the message to the listener. Any other
				// result reruns the full refresh when a reboot is required, and otherwise shows the
				// entry screen.
				if (result.resultCode() == ResultCode.KO) {
					loaderView.setVisibility(View.GONE);
					entryView.setVisibility(View.GONE);
					retryView.setVisibility(View.VISIBLE);
					mListener.onErrorCall(result.getMessage());
				} else {
					// After a successful update, the app state's reboot flag decides whether a new
					// refresh rebuilds every shared object from scratch.
					if (MenuActivity.myAppState.getRebootRequired()) {
						new CSQRefreshTask(getSherlockActivity()).execute();
					} else {
						loaderView.setVisibility(View.GONE);
						entryView.setVisibility(View.VISIBLE);
						retryView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * The host activity gets onPasswordEntry after a correct password, and onErrorCall with the
	 * message of a KO update result.
	 */
	public interface LoaderFragmentListener {

		void onPasswordEntry();

		void onErrorCall(String data);
	}
}
