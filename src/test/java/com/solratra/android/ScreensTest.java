/*
 * Covers screens around the menu: printing a ticket over Bluetooth, the profile screen, the
 * terminal info dialog, the relaunch after a long stop and the design screen. A Robolectric shadow
 * of BluetoothSocket, registered through @Config, collects the bytes written, records the
 * connecting thread and can refuse connections, so the print test can follow the print activity
 * through discovery, failure, retry and success. Helpers send discovery broadcasts, deliver
 * activity results to the menu and move the menu's stop time back by reflection. Static state in
 * the shadow and in the print activity outlives one activity, so the test resets it before the
 * steps that rely on it.
 */
package com.solratra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solratra.android.bean.MenuImage;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.fragment.MenuFragment;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.ui.ProfileActivity;
import com.solratra.android.ui.TestDesignActivity;
import com.solratra.android.ui.TicketPrintActivity;
import com.solratra.android.utils.Printer;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

/** Printing, profile, terminal info, relaunch after a long stop, design screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.PrinterSocket.class)
public class ScreensTest extends AppTestSupport {

	/**
	 * Test-side stand-in for the MP300 printer's link: the socket keeps what the app writes to it,
	 * notes the thread that connects, and fails to connect while the printer is off.
	 */
	@Implements(BluetoothSocket.class)
	public static class PrinterSocket extends ShadowBluetoothSocket {
		/**
		 * Static and shared by every socket, so each write from any print lands here; the test
		 * resets it before printing.
		 */
		static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		/**
		 * Volatile because the test thread sets it while connect runs on the printing thread.
		 */
		static volatile boolean off;
		static volatile Thread connectedOn;

		@Implementation
		protected void connect() throws IOException {
			// Throwing here makes the connection fail before any thread is recorded.
			if (off) {
				throw new IOException("printer off");
			}
			// Recorded before the real connect so the test can check that printing ran off the
			// main thread.
			connectedOn = Thread.currentThread();
			super.connect();
		}

		@Implementation
		protected OutputStream getOutputStream() {
			// Returning the shared buffer lets the test read back the exact bytes the app sent.
			return printed;
		}
	}

	@Test
	public void aTicketIsPrintedOnTheMP300OnceBluetoothIsOnAndRetriedWhenNoneIsFound() throws Exception {
		startServer();
		installed(1);
		ActivityController<MenuActivity> controller = startMenu();
		MenuActivity menu = controller.get();
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "10");
		MenuActivity.myCommandFrame.setData(FrameFieldId.PHONE_NUMBER, "600111222");
		MenuActivity.myCommandFrame.setData(FrameFieldId.AMOUNT, "5");
		// The recharge must succeed for the done dialog offering the print to appear.
		assertEquals(ResultCode.OK, perform(controller, action(10)).resultCode());

		// The done dialog asks to enable Bluetooth; enabled, the menu starts the printing
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Bluetooth starts off in the shadow adapter, so accepting asks for it to be enabled
		// through a start for result.
		Intent enable = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled before RESULT_OK is returned, as an accepted request would leave
		// it; only then does the menu start the print activity.
		shadowOf(adapter).setEnabled(true);
		returnResult(controller, enable, Activity.RESULT_OK);
		Intent print = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(TicketPrintActivity.class.getName(), print.getComponent().getClassName());

		// The found printer is kept in a static field of the print activity and reused by later
		// instances, so it is cleared to force a new search.
		Field found = TicketPrintActivity.class.getDeclaredField("device");
		found.setAccessible(true);
		found.set(null, null);
		PrinterSocket.printed.reset();
		// Left during the search: its receivers go and its search ends
		ActivityController<TicketPrintActivity> left = Robolectric.buildActivity(TicketPrintActivity.class, print).setup();
		// Discovery starts after setup, possibly from posted work, hence the wait.
		waitFor(() -> adapter.isDiscovering());
		left.get().finish();
		left.pause().stop().destroy();
		// After destroy no receiver for the discovery-finished action may remain on the
		// application, and the wait below checks that the search was ended.
		assertFalse(shadowOf(left.get().getApplication()).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));
		waitFor(() -> !adapter.isDiscovering());

		TicketPrintActivity printing = Robolectric.buildActivity(TicketPrintActivity.class, print).setup().get();
		// A device with another name ends the search without a printer, so only the retry panel
		// shows and nothing is written.
		discover(printing, adapter, "00:11:22:33:44:55", "OTHER");
		waitFor(() -> printing.findViewById(R.id.ticket_print_retry_container).getVisibility() == View.VISIBLE);
		assertEquals(0, PrinterSocket.printed.size());

		// The MP300 is found but off: the retry is offered again
		PrinterSocket.off = true;
		// With the socket refusing, finding the expected name still fails at connect, and the
		// retry panel shows again instead of the reprint one.
		printing.findViewById(R.id.ticket_print_retry_ok).performClick();
		discover(printing, adapter, "00:11:22:33:44:66", "MP300");
		waitFor(() -> printing.findViewById(R.id.ticket_print_retry_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, printing.findViewById(R.id.ticket_print_reprint_container).getVisibility());

		// On, it prints away from the main thread
		PrinterSocket.off = false;
		// Cleared again so this retry goes through discovery rather than reusing a stored device.
		found.set(null, null);
		printing.findViewById(R.id.ticket_print_retry_ok).performClick();
		discover(printing, adapter, "00:11:22:33:44:66", "MP300");
		waitFor(() -> printing.findViewById(R.id.ticket_print_reprint_container).getVisibility() == View.VISIBLE);
		// The connecting thread recorded by the shadow must not be the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), PrinterSocket.connectedOn);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The expected prefix is built from the Printer constants and text in the order the ticket
		// writes them, and only that prefix is compared byte for byte.
		for (byte[] part : new byte[][] { Printer.CENTER_IN, Printer.LINE_BREAK, Printer.BOLD_IN, "RECARGA".getBytes(),
				Printer.LINE_BREAK, Printer.BOLD_OUT, Printer.CENTER_OUT, Printer.LINE_BREAK, "Telefono: 600111222".getBytes() }) {
			expected.write(part);
		}
		byte[] bytes = PrinterSocket.printed.toByteArray();
		assertArrayEquals(expected.toByteArray(), Arrays.copyOf(bytes, expected.size()));
		// The amount 5 set in the frame is printed with two decimals somewhere after the prefix.
		assertTrue(new String(bytes).contains("Importe: 5.00 EUR"));

		// The printer found earlier prints at once, away from the main thread too
		PrinterSocket.connectedOn = null;
		// The device kept in the static field from the last run lets this activity print without a
		// search.
		TicketPrintActivity next = Robolectric.buildActivity(TicketPrintActivity.class, print).setup().get();
		waitFor(() -> next.findViewById(R.id.ticket_print_reprint_container).getVisibility() == View.VISIBLE);
		assertNotSame(Looper.getMainLooper().getThread(), PrinterSocket.connectedOn);

		// Closing the printing brings back the root menu
		printing.findViewById(R.id.ticket_print_reprint_cancel).performClick();
		assertTrue(printing.isFinishing());
		// The menu gets RESULT_CANCELED for the print request and must then show its root
		// fragment.
		returnResult(controller, print, Activity.RESULT_CANCELED);
		assertTrue(menu.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MenuFragment);
	}

	@Test
	public void profileShowsTheTerminalFollowsTheLanguageChecksThePasswordAndResets() throws Exception {
		MenuActivity menu = updatedMenu().get();
		unlock(menu);
		// Set directly so the profile's balance field can be compared with a known text.
		MenuActivity.myAppState.setAvailableCredit("123.45");
		shadowOf(menu).clickMenuItem(R.id.profile_user);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		assertEquals("123.45", text(profile, R.id.profile_balance_value));
		assertEquals("1", text(profile, R.id.profile_menu_version_value));
		assertEquals("1", text(profile, R.id.profile_config_version_value));
		assertEquals(SERIAL, text(profile, R.id.profile_serial_value));
		assertEquals("00042", text(profile, R.id.profile_tpv_num_value));

		// The language spinner starts on Spanish; English changes the menu's texts
		Spinner language = (Spinner) profile.findViewById(R.id.profile_language_value);
		assertEquals(0, language.getSelectedItemPosition());
		// Position 2 in the spinner is stored as language code 3, read back from a fresh AppState
		// below, and switches the menu texts to English.
		language.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new AppState(context).getUserLanguage().getCode());
		// The menu goes back to its main window so its rows are rebuilt in the new language.
		menu.returnToMainWindow();
		assertEquals("Open/close turn", ((MenuImage) menuList(menu).getAdapter().getItem(0)).getText());

		// Only the screensaver password opens the admin part
		EditText password = (EditText) profile.findViewById(R.id.profile_password_value);
		password.setText("999");
		// The password is checked on the editor's done action, not on each change.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(profile.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, profile.findViewById(R.id.profile_admin_container_2).getVisibility());
		password.setText(MenuActivity.myAppConfig.getScreensaverPwd());
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_admin_container_2).getVisibility());

		// Reset: database deleted, configuration copied again, menu restarted
		File appcfg = new File(profile.getDir("csq_files", 0), "appcfg");
		// The copied configuration file is absent here, so its presence after the reset shows the
		// reset copied it again.
		assertFalse(appcfg.exists());
		profile.findViewById(R.id.profile_reset_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reset asks for confirmation first; the positive button deletes the database, copies
		// the configuration and starts the menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(appcfg.exists());
		assertEquals(0, new AppState(context).getMenuVersion());
	}

	@Test
	public void terminalInfoShowsSerialContactAndTerminalNumber() throws Exception {
		MenuActivity menu = updatedMenu().get();
		unlock(menu);
		shadowOf(menu).clickMenuItem(R.id.terminal_info);
		// The info opens as an alert dialog titled with the contact string.
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.contactInfo), shadowOf(info).getTitle().toString());
		// All texts in the dialog are gathered so each expected value can be found regardless of
		// layout.
		List<String> texts = texts(info.getWindow().getDecorView());
		assertTrue(texts.contains(SERIAL));
		assertTrue(texts.contains("900 000 042"));
		assertTrue(texts.contains("terminal42@example.com"));
		assertTrue(texts.contains("00042"));
	}

	@Test
	public void aStopOfOverThreeMinutesRelaunchesTheMenuOnTheEntryScreenWithoutARefresh() throws Exception {
		installed(1);
		ActivityController<MenuActivity> controller = startMenu();
		controller.pause().stop();
		// 60 seconds is below the three-minute limit, so the restart starts nothing.
		stoppedSecondsAgo(controller.get(), 60);
		controller.restart();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		controller.pause().stop();
		// 181 seconds passes the 180-second limit, so the restart starts a new menu flagged
		// is_screen.
		stoppedSecondsAgo(controller.get(), 181);
		controller.restart();
		Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(relaunch.getBooleanExtra("is_screen", false));
		Configuration config = MenuActivity.myAppConfig;
		MenuActivity again = Robolectric.buildActivity(MenuActivity.class, relaunch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, again.findViewById(R.id.screen_entry).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.screen_loader).getVisibility());
		// The relaunched menu keeps the same static configuration object, showing no refresh
		// replaced it, while it opens on the entry screen with the loader hidden.
		assertTrue(config == MenuActivity.myAppConfig);
	}

	@Test
	public void designScreenToastsTheDisplaySize() {
		TestDesignActivity design = Robolectric.buildActivity(TestDesignActivity.class).setup().get();
		Display display = design.getWindowManager().getDefaultDisplay();
		// The toast gives height then width; a zero width would mean no display size was read.
		assertEquals(display.getHeight() + "x" + display.getWidth(), ShadowToast.getTextOfLatestToast());
		assertFalse(display.getWidth() == 0);
	}

	/** Moves the menu's stop time back, as a stop of that long would leave it. */
	private static void stoppedSecondsAgo(MenuActivity menu, long seconds) throws Exception {
		Field timer = MenuActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// timer holds the stop time in seconds since the epoch, so the current second minus the
		// given seconds reads as a stop that long ago.
		timer.set(menu, System.currentTimeMillis() / 1000 - seconds);
	}

	/** The Bluetooth discovery the printing waits for, finding one device of that name. */
	private void discover(TicketPrintActivity printing, BluetoothAdapter adapter, String address, String name) {
		// getRemoteDevice gives a shadowed device whose name can be set, so the print activity can
		// match or reject it.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// The broadcasts are sent only once discovery runs, since the activity's receivers belong
		// to that search.
		waitFor(() -> adapter.isDiscovering());
		printing.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Ending the discovery after the one found device lets the activity choose between
		// printing and offering a retry.
		printing.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	private static void returnResult(ActivityController<MenuActivity> controller, Intent request, int result) {
		// Pausing, delivering the result and resuming follows how an activity receives a result,
		// and the idle runs whatever the menu posts in response.
		controller.pause();
		shadowOf(controller.get()).receiveResult(request, result, null);
		controller.resume().postResume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> texts(View root) {
		// Collects the text of every TextView under the root, in the order views returns them.
		List<String> found = new ArrayList<String>();
		for (TextView text : views(root, TextView.class)) {
			found.add(text.getText().toString());
		}
		return found;
	}
}
