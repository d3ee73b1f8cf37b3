package com.solratra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.Constants;
import com.solratra.business.features.POSActions;

/**
 * Retries the cancellation of failed operations in the background while any are pending,
 * waiting FIRST_WAIT_INTERVAL_SECS between rounds, then stops itself.
 */
public class AutoCancelationService extends Service {

	public static final String CLASS_TAG = AutoCancelationService.class.getName();

	private Thread myWorker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (myWorker == null || !myWorker.isAlive()) {
			myWorker = new Thread(new Runnable() {
				@Override
				public void run() {
					cancelWhilePending();
				}
			});
			myWorker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myWorker != null) {
			myWorker.interrupt();
		}
	}

	private void cancelWhilePending() {
		POSActions actions;
		try {
			do {
				// The business objects exist once MenuActivity's loader has built them.
				actions = MenuActivity.myActions;
				if (actions != null) {
					// Waits until no other task is running, as the actions do
					while (!MenuActivity.isCancelableAction);
					MenuActivity.isCancelableAction = false;
					try {
						actions.getAutoCancelator().cancelOperation();
					} finally {
						MenuActivity.isCancelableAction = true;
					}
				}
				Thread.sleep(Constants.FIRST_WAIT_INTERVAL_SECS * 1000L);
			} while (actions == null || actions.getAutoCancelator().getNumPendingCancelations() > 0);
		} catch (InterruptedException e) {
			Log.v(CLASS_TAG, "stopped");
			return;
		}
		stopSelf();
	}
}
