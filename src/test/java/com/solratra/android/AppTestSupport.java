package com.solratra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.solratra.android.bean.FormField;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.ui.ProgressActionActivity;
import com.solratra.android.utils.Exchanger;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Utils;
import com.solratra.business.config.AppState;
import com.solratra.business.features.ActionResult;
import com.solratra.business.menu.POSWindowElement;
import com.solratra.stubs.TransactionServer;
import com.solratra.stubs.UpdateHost;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What every test of the app starts from: the device serial set, the shared business objects and
 * cached icons of an earlier test dropped, and helpers to wait for the app's background tasks.
 * Each test ends with its icon loads ended and its servers stopped.
 */
public abstract class AppTestSupport {

	public static final String SERIAL = "a1b2c3d4e5f60718";

	protected Context context;
	protected TransactionServer server;
	protected UpdateHost updates;

	@Before
	public void resetApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
		Field instance = AndroidInfo.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AndroidInfo.getInstance(context);
		MenuActivity.myAppConfig = null;
		MenuActivity.myAppState = null;
		MenuActivity.myCommandFrame = null;
		MenuActivity.myComms = null;
		MenuActivity.myMenu = null;
		MenuActivity.myActions = null;
		MenuActivity.isCancelableAction = true;
		// AQuery keeps an earlier test's icons and cache folder in static state
		BitmapAjaxCallback.clearCache();
		AQUtility.setCacheDir(null);
	}

	@After
	public void stopServer() throws Exception {
		// The test's icon loads end while their host still serves them, and their results reach
		// this test's views now, so that none reaches a later test's host or icon cache
		Field running = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		running.setAccessible(true);
		ExecutorService loads = (ExecutorService) running.get(null);
		AjaxCallback.cancel();
		if (loads != null) {
			assertTrue(loads.awaitTermination(20, TimeUnit.SECONDS));
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (server != null) {
			server.close();
		}
		if (updates != null) {
			updates.close();
		}
	}

	/** The transaction server stand-in where the shipped appcfg points. */
	protected TransactionServer startServer() throws IOException {
		server = new TransactionServer("127.0.0.1", TransactionServer.PORT, null);
		return server;
	}

	/** The transaction server with the updates host behind it (FTP and icons). */
	protected TransactionServer startServers() throws Exception {
		updates = new UpdateHost("127.0.0.1", UpdateHost.FTP_PORT, UpdateHost.HTTP_PORT);
		server = new TransactionServer("127.0.0.1", TransactionServer.PORT, updates);
		return server;
	}

	/** A menu element whose function is the given action code. */
	protected static POSWindowElement action(int function) {
		return new POSWindowElement(RuntimeEnvironment.getApplication(),
				MenuActivity.myAppState, 900, 0, function, 0, -1, -1, -1, -1, -1, "", 0, "");
	}

	/**
	 * Runs an action as MenuActivity does after a confirmation: ProgressActionActivity performs it,
	 * its result comes back to the menu, which shows it when resumed.
	 */
	protected static ActionResult perform(ActivityController<MenuActivity> menu, POSWindowElement action) {
		ArrayList<FormField> fields = new ArrayList<FormField>();
		fields.add(new FormField(null, action));
		menu.get().onConfirmationClick(fields);
		return finishAction(menu);
	}

	/** Lets the started ProgressActionActivity finish and hands its result to the menu. */
	protected static ActionResult finishAction(ActivityController<MenuActivity> menu) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
		ActivityController<ProgressActionActivity> progress =
				Robolectric.buildActivity(ProgressActionActivity.class, intent).setup();
		waitFor(() -> progress.get().isFinishing());
		menu.pause();
		shadowOf(menu.get()).receiveResult(intent, shadowOf(progress.get()).getResultCode(), null);
		menu.resume().postResume();
		shadowOf(Looper.getMainLooper()).idle();
		return Exchanger.actionResult;
	}

	/** The first start against the stand-ins: update downloaded and the entry screen shown. */
	protected ActivityController<MenuActivity> updatedMenu() throws Exception {
		startServers();
		assertTrue(Utils.copyConfigToSandBox(context));
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(() -> menu.get().findViewById(R.id.screen_entry).getVisibility() == View.VISIBLE);
		return menu;
	}

	/** Types the screensaver password on the entry screen. */
	protected static void unlock(MenuActivity menu) {
		((TextView) menu.findViewById(R.id.block_edit)).setText(MenuActivity.myAppConfig.getScreensaverPwd());
		menu.findViewById(R.id.block_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the menu window on screen. */
	protected static ListView menuList(MenuActivity menu) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = menu.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		return (ListView) ((ViewGroup) view).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not reached in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The state after the entry code: appcfg in the sandbox and, when versions are given, menu and
	 * config already updated.
	 */
	protected void installed(int menuAndConfigVersion) {
		assertTrue(Utils.copyConfigToSandBox(context));
		AppState state = new AppState(context);
		state.setMenuVersion(menuAndConfigVersion);
		state.setConfigVersion(menuAndConfigVersion);
	}

	/** MenuActivity once its loader has ended: the business objects built and the next screen shown. */
	protected static ActivityController<MenuActivity> startMenu() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(() -> controller.get().findViewById(R.id.screen_loader).getVisibility() == View.GONE);
		return controller;
	}

	/** The views of that type in the tree under root, in order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
