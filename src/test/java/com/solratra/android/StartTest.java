/*
 * Follows the first start from the splash screen to the entry code screen and into the menu, then
 * checks a later start and the menu's loader. The code screen copies the configuration file only
 * after the right code and then starts the menu; a wrong code does neither. The second test starts
 * the menu with the configuration already installed, checks values read from it, and checks that
 * only the configured screensaver password replaces the entry screen with the menu fragment.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solratra.android.fragment.MenuFragment;
import com.solratra.android.ui.CodeBlockActivity;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.ui.SplashActivity;
import com.solratra.android.utils.Config;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First start, loader and unlock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartAsksForTheEntryCodeThenLaterStartsOpenTheMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Running two seconds of main looper time lets the splash's delayed start of the next
		// screen happen.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CodeBlockActivity.class.getName(), next.getComponent().getClassName());

		CodeBlockActivity block = Robolectric.buildActivity(CodeBlockActivity.class, next).setup().get();
		LinearLayout container = (LinearLayout) block.findViewById(R.id.block_container);
		// The configuration copy is written to this file in the app's private directory, so its
		// existence shows whether the code was accepted.
		File copied = new File(block.getDir("csq_files", 0), "appcfg");
		((TextView) container.getChildAt(0)).setText("12345");
		// Child 0 of the container is the code field and child 1 the confirm button.
		container.getChildAt(1).performClick();
		assertEquals(block.getString(R.string.error_invalid_code), ShadowToast.getTextOfLatestToast());
		assertFalse(copied.exists());
		assertNull(shadowOf(block).getNextStartedActivity());

		((TextView) container.getChildAt(0)).setText(Config.APP_ENTRY_PWD);
		container.getChildAt(1).performClick();
		assertTrue(copied.exists());
		assertEquals(MenuActivity.class.getName(),
				shadowOf(block).getNextStartedActivity().getComponent().getClassName());

		// A later start, ended by a touch, goes straight to the menu
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A down event ends the splash without waiting, and with the configuration now copied it
		// goes straight to the menu.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(MenuActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loaderBuildsTheAppFromTheCopiedConfigurationAndTheScreensaverPasswordUnlocks() {
		installed(1);
		MenuActivity menu = startMenu().get();
		// These values come from the installed configuration, loaded when the menu starts.
		assertEquals("csqterm", MenuActivity.myAppConfig.getServerUserName());
		assertEquals("127.0.0.1", MenuActivity.myAppConfig.getFtpUpdatesIp());
		assertNotNull(MenuActivity.myMenu.getWindow(0));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_entry).getVisibility());

		TextView code = (TextView) menu.findViewById(R.id.block_edit);
		code.setText("999");
		menu.findViewById(R.id.block_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong password keeps the entry screen, so the content slot holds no MenuFragment.
		assertFalse(currentFragment(menu) instanceof MenuFragment);

		code.setText(MenuActivity.myAppConfig.getScreensaverPwd());
		menu.findViewById(R.id.block_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentFragment(menu) instanceof MenuFragment);
	}

	private static Fragment currentFragment(MenuActivity menu) {
		// The fragment in the activity's content slot, or null when none is there.
		return menu.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}
}
