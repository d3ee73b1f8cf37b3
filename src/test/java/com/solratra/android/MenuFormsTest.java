/*
 * Drives the menu activity under Robolectric through its list, submenus and forms, and checks what
 * each tap leaves on screen, in the shared command frame and at the server. Each step taps a row
 * with click, waits for the form with form, fills its inputs and presses send, then idles the main
 * looper so posted fragment work has run before asserting. The first test is one ordered story:
 * the turn must be open before navigation works, and the recharge sent there is the one the cancel
 * and check forms later refer to. The last test recreates the activity and checks that its dialog
 * fragments keep their contents.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.android.bean.FormField;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.fragment.DateDialogFragment;
import com.solratra.android.fragment.FormFragment;
import com.solratra.android.ui.MenuActivity;
import com.solratra.business.config.AppState;
import com.solratra.business.features.ActionResult;
import com.solratra.business.menu.POSWindowElement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu navigation and forms, on the menu served by the stand-in; both after a turn of the device. */
@RunWith(RobolectricTestRunner.class)
public class MenuFormsTest extends AppTestSupport {

	/**
	 * Row positions in the root menu list that click passes to performItemClick; they count from
	 * zero in the adapter's order.
	 */
	private static final int TURN = 0, RECHARGES = 2, CANCELS = 3, CHECK = 4;

	@Test
	public void navigationFormsAndTheirValidationLeadToTheActions() throws Exception {
		ActivityController<MenuActivity> controller = updatedMenu();
		MenuActivity menu = controller.get();
		unlock(menu);

		// No turn open: navigation only shows the message
		click(menuList(menu), RECHARGES);
		// Without an open turn the tap only shows a message, so the list keeps its root rows and
		// no operation type enters the static frame.
		assertTrue(findText(menu.getWindow().getDecorView(), "abra turno"));
		assertEquals(8, menuList(menu).getAdapter().getCount());
		assertNull(MenuActivity.myCommandFrame.getData(FrameFieldId.OPERATION_TYPE));

		// Opening the turn through its row is what lets the later taps enter submenus and forms.
		click(menuList(menu), TURN);
		assertEquals(ResultCode.OK, finishAction(controller).resultCode());
		menu.returnToMainWindow();

		// Into a submenu and back: its frame data goes
		click(menuList(menu), RECHARGES);
		assertEquals(2, menuList(menu).getAdapter().getCount());
		// Entering the submenu writes its operation type into the static frame, and going back
		// must remove it, or the next form would be sent with a leftover type.
		assertEquals("10", MenuActivity.myCommandFrame.getData(FrameFieldId.OPERATION_TYPE).getValue());
		menu.onBackPressed();
		// The back press posts its fragment change, so the looper is idled before the frame is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MenuActivity.myCommandFrame.getData(FrameFieldId.OPERATION_TYPE));

		// The cancel form's last ticket button with no recharge yet
		click(menuList(menu), CANCELS);
		ViewGroup form = form(menu);
		// No recharge has been sent yet in this test, so the button has no ticket to fill in and
		// shows the error toast.
		lastTicketButton(form).performClick();
		assertEquals(menu.getString(R.string.error_last_recharge_ticket_not_exists), ShadowToast.getTextOfLatestToast());
		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		// Recharge form: an amount outside the interval is refused, a valid one is confirmed and sent
		click(menuList(menu), RECHARGES);
		click(menuList(menu), 0);
		form = form(menu);
		List<EditText> inputs = views(form, EditText.class);
		// Inputs come in form order: the amount first, then the phone number.
		inputs.get(0).setText("200");
		inputs.get(1).setText("600111222");
		send(form);
		// The first image in the form is the amount's check mark; an out-of-range amount gets the
		// cancel icon and no confirm dialog is opened.
		ImageView amountCheck = views(form, ImageView.class).get(0);
		assertEquals(R.drawable.ic_action_cancel, shadowOf(amountCheck.getDrawable()).getCreatedFromResId());
		assertNull(menu.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
		// Same phone and a new amount: this send passes validation and opens the confirm dialog
		// showing both values as typed.
		inputs.get(0).setText("10.50");
		send(form);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("10.50", ((TextView) confirm.findViewById(R.id.confirm_import_value)).getText().toString());
		assertEquals("600111222", ((TextView) confirm.findViewById(R.id.confirm_phone_value)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActionResult recharge = finishAction(controller);
		assertEquals(ResultCode.OK, recharge.resultCode());
		// The server keeps credit in cents, so the 10.50 recharge takes 1050 off: 50000 - 1050 =
		// 48950.
		assertEquals(50000 - 1050, server.getCreditCents());
		menu.returnToMainWindow();

		// The cancel form's last ticket button now fills in that recharge
		click(menuList(menu), CANCELS);
		form = form(menu);
		lastTicketButton(form).performClick();
		// The button copies the operation number of the recharge just sent into the form's first
		// input.
		assertEquals(String.valueOf(recharge.getTicket().getOperationNumber()),
				views(form, EditText.class).get(0).getText().toString());
		menu.returnToMainWindow();

		// The check form sends the date picked in DateDialogFragment
		click(menuList(menu), CHECK);
		form = form(menu);
		// The form's first button opens the picker fragment under the tag datePicker once the
		// looper has run.
		views(form, Button.class).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DateDialogFragment picker = (DateDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("datePicker");
		// Calling onDateSet directly skips the picker widget, which is why a null DatePicker is
		// passed; the month argument is zero-based as in DatePicker.
		picker.onDateSet((DatePicker) null, 2025, 1, 3);
		views(form, EditText.class).get(0).setText(String.valueOf(recharge.getTicket().getOperationNumber()));
		send(form);
		finishAction(controller);
		assertEquals("30", server.requests.get(server.requests.size() - 1).get(11));
		// Key 18 of the last request holds the picked date as two-digit day, two-digit month and
		// four-digit year, the month being one more than the zero-based value passed to onDateSet.
		assertEquals("03022025", server.requests.get(server.requests.size() - 1).get(18));
	}

	@Test
	public void maskedFieldsTakeWhatIsTyped() throws Exception {
		installed(1);
		ActivityController<MenuActivity> controller = startMenu();
		AppState state = MenuActivity.myAppState;
		// A form of a masked alphanumeric field and a masked decimal field
		POSWindowElement form = new POSWindowElement(context, state, 950, 0, 1, 0, -1, -1, 0, -1, -1, "", 0, "");
		form.saveInDataBase();
		new POSWindowElement(context, state, 951, 950, 1, 2, -1, 12, 10, -1, -1, "\u00AC###", 1, "").saveInDataBase();
		new POSWindowElement(context, state, 952, 951, 10, 6, -1, 14, 6, -1, -1, "\u00AC##", 1, "").saveInDataBase();
		// A worker turn is set so selecting the form opens it instead of the open-turn message
		// seen in the first test.
		state.setWorkerTurn("1");
		controller.get().onItemSelected(MenuActivity.myMenu.getWindow(0), form);
		List<EditText> inputs = views(form(controller.get()), EditText.class);
		inputs.get(0).setText("ABC");
		inputs.get(1).setText("2.5");
		List<FormField> fields = ((FormFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content)).getFields();
		// The masked inputs must pass the typed text unchanged into each field's form state,
		// letters for the first field and a decimal point for the second.
		assertEquals("ABC", fields.get(0).getFormState().getFormValue());
		assertEquals("2.5", fields.get(1).getFormState().getFormValue());
	}

	@Test
	public void screensAndDialogsComeBackWhenTheDeviceTurns() throws Exception {
		ActivityController<MenuActivity> controller = updatedMenu();
		MenuActivity menu = controller.get();
		unlock(menu);
		MenuActivity.myAppState.setWorkerTurn("1");
		click(menuList(menu), RECHARGES);
		click(menuList(menu), 0);
		ViewGroup form = form(menu);
		List<EditText> inputs = views(form, EditText.class);
		inputs.get(0).setText("10.50");
		inputs.get(1).setText("600111222");
		// The valid send leaves the confirm dialog open; the date and error dialogs are added next
		// so all three exist when the activity is recreated.
		send(form);
		menu.onShowDateDialog("03/02/2025", 0);
		menu.onErrorCall("Sin conexion");
		shadowOf(Looper.getMainLooper()).idle();

		// recreate rebuilds the activity as a configuration change would, so each dialog is looked
		// up again by tag in the new fragment manager rather than kept from before.
		controller.recreate();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		Dialog confirm = ((DialogFragment) fragments.findFragmentByTag("confirm_dialog")).getDialog();
		assertEquals("10.50", ((TextView) confirm.findViewById(R.id.confirm_import_value)).getText().toString());
		assertEquals("600111222", ((TextView) confirm.findViewById(R.id.confirm_phone_value)).getText().toString());
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("datePicker")).getDialog();
		assertEquals(2025, date.getDatePicker().getYear());
		// DatePicker months count from zero, so the second month in the text reads back as 1.
		assertEquals(1, date.getDatePicker().getMonth());
		AlertDialog error = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("error_initialize_dialog")).getDialog();
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Sin conexion"));
		// The entry screen may only show after posted work has run, hence the wait instead of a
		// direct check.
		waitFor(() -> controller.get().findViewById(R.id.screen_entry).getVisibility() == View.VISIBLE);
	}

	/**
	 * Builds the row view through the adapter and clicks it with the position also as id, then
	 * idles the main looper so fragment transactions posted by the click have run.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fields of the form on screen, once FormFragment has built them. */
	private static ViewGroup form(MenuActivity menu) {
		// The fragment adds its field views only after its transaction runs, so this waits for a
		// FormFragment in the content slot and a non-empty container; an empty one would make
		// later index lookups fail.
		waitFor(() -> menu.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FormFragment
				&& menu.findViewById(R.id.home_form_container) != null
				&& ((ViewGroup) menu.findViewById(R.id.home_form_container)).getChildCount() > 0);
		return (ViewGroup) menu.findViewById(R.id.home_form_container);
	}

	/**
	 * Presses the container's last child, which the form uses as its send button, then idles so
	 * validation and any dialog have run.
	 */
	private static void send(ViewGroup form) {
		form.getChildAt(form.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View lastTicketButton(ViewGroup form) {
		// Matches the exact lastTicket string from resources, so the search follows the current
		// language.
		for (TextView text : views(form, TextView.class)) {
			if (text.getText().toString().equals(form.getContext().getString(R.string.lastTicket))) {
				return text;
			}
		}
		// Failing here names the missing button instead of leaving a null to fail later on click.
		throw new AssertionError("no last ticket button");
	}

	/**
	 * Substring search over every text view under the root; returns false when none contains the
	 * part.
	 */
	private static boolean findText(View root, String part) {
		for (TextView text : views(root, TextView.class)) {
			if (text.getText().toString().contains(part)) {
				return true;
			}
		}
		return false;
	}
}
