package com.solratra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Utils;
import com.solratra.business.config.AppState;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What every test of the app starts from: the device serial set, the shared business objects of
 * an earlier test dropped, and helpers to wait for the app's background tasks.
 */
public abstract class AppTestSupport {

	public static final String SERIAL = "a1b2c3d4e5f60718";

	protected Context context;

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

	/** MenuActivity once its loader has built the business objects and no task runs. */
	protected static ActivityController<MenuActivity> startMenu() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(() -> MenuActivity.myActions != null && MenuActivity.isCancelableAction);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
