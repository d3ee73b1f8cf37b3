/*
 * Drives MenuActivity's actions through perform and finishAction against a local
 * TransactionServer. The tests then check the result dialog, the shared app state, and the frames
 * and credit the server recorded. Each test starts the server and installs version 1 before the
 * menu loads, so the business objects exist before any action runs.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.android.bean.FormField;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.ui.TransactionListActivity;
import com.solratra.android.utils.Level;
import com.solratra.business.features.ActionResult;
import com.solratra.business.features.CSQTicket;
import com.solratra.business.features.SavedTicket;
import com.solratra.business.menu.FormState;
import com.solratra.business.menu.POSWindowElement;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The actions against the transaction server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends AppTestSupport {

	@Test
	public void turnsFollowTheServerAndCreditIsTheServers() throws Exception {
		startServer();
		installed(1);
		ActivityController<MenuActivity> menu = startMenu();

		// Function 20 runs twice here. The first answer opens turn 1 and the dialog shows the
		// server's text. The second run sets the turn back to '-'.
		assertEquals(ResultCode.OK, perform(menu, action(20)).resultCode());
		assertEquals("1", MenuActivity.myAppState.getWorkerTurn());
		assertEquals("Turno 1 abierto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		perform(menu, action(20));
		assertEquals("-", MenuActivity.myAppState.getWorkerTurn());
		// requests keeps each frame the server got as a map of field number to value. Index 1 is
		// the second run of function 20, whose field 11 must hold 91.
		assertEquals("91", server.requests.get(1).get(11));

		// Function 21 reads the credit: the server's 50000 cents appear as 500.00.
		assertEquals(ResultCode.OK, perform(menu, action(21)).resultCode());
		assertEquals("500.00", MenuActivity.myAppState.getAvailableCredit());
	}

	@Test
	public void rechargeIsConfirmedSavedReportedCancelledAndLogged() throws Exception {
		startServer();
		installed(1);
		ActivityController<MenuActivity> menu = startMenu();

		// The recharge submenu's choice, then its form fields as FormFragment hands them on
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "10");
		MenuActivity.myCommandFrame.setData(FrameFieldId.PRODUCT, "1");
		ArrayList<FormField> fields = new ArrayList<FormField>();
		// field() fails the test with the value as its message if the element rejects it, so
		// "10,50" and the phone number must both pass validation.
		fields.add(field(new POSWindowElement(context, MenuActivity.myAppState, 901, 0, 1, 6, -1, 14, 6, -1, -1, "", 1, ""), "10,50"));
		fields.add(field(new POSWindowElement(context, MenuActivity.myAppState, 902, 0, 10, 1, -1, 12, 9, -1, -1, "", 9, ""), "600111222"));
		menu.get().onConfirmationMessage("Recarga", fields);
		// The confirmation dialog exists only after the main looper has run the posted work.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("10,50", ((TextView) confirm.findViewById(R.id.confirm_import_value)).getText().toString());
		// Accepting starts ProgressActionActivity, which finishAction then runs to its end.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActionResult recharge = finishAction(menu);

		assertEquals(ResultCode.OK, recharge.resultCode());
		assertTrue(recharge.getTicket().getData().contains("Telefono: 600111222"));
		// 10,50 is 1050 cents, so the server's 50000 drops to 48950, shown as 489.50.
		assertEquals(50000 - 1050, server.getCreditCents());
		assertEquals("489.50", MenuActivity.myAppState.getAvailableCredit());
		CSQTicket saved = new SavedTicket(context, MenuActivity.myAppConfig).get(0, 7).get(0);
		assertEquals("600111222", saved.getPhone());
		// The saved ticket's number and date are what the day report row and the later cancel
		// refer to.
		int operation = saved.getOperationNumber();
		String date = saved.getDate();

		// Day report: TransactionListActivity opens with the recharge's row
		menu.get().returnToMainWindow();
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "93");
		perform(menu, action(24));
		// Robolectric only records the started activity, so the report is built here from that
		// intent.
		Intent list = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(TransactionListActivity.class.getName(), list.getComponent().getClassName());
		TransactionListActivity report = Robolectric.buildActivity(TransactionListActivity.class, list).setup().get();
		ListView rows = (ListView) report.findViewById(R.id.transaction_listview);
		assertEquals(1, rows.getAdapter().getCount());
		// The row joins phone, ticket number and the amount written with a point, 10.50.
		assertTrue(((Level) rows.getAdapter().getItem(0)).phone.contains("600111222 Tk " + operation + " Imp 10.50"));

		// Cancel request for that recharge
		menu.get().returnToMainWindow();
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "20");
		// Type 20 with the recharge's number and date as reference cancels it, and the server's
		// credit goes back to 50000.
		MenuActivity.myCommandFrame.setData(FrameFieldId.REFERENCE_OPERATION_NUMBER, String.valueOf(operation));
		MenuActivity.myCommandFrame.setData(FrameFieldId.REFERENCE_OPERATION_DATE, date);
		assertEquals(ResultCode.OK, perform(menu, action(10)).resultCode());
		assertEquals(50000, server.getCreditCents());

		ActionResult log = perform(menu, action(22));
		// Function 22's log writes the amount as typed, 10,50, unlike the report's 10.50.
		assertTrue(log.getMessage(), log.getMessage().contains("Op " + operation + " 600111222 10,50"));

		ActionResult unknown = perform(menu, action(23));
		// Function 23 ends KO with the op_not_available text.
		assertEquals(ResultCode.KO, unknown.resultCode());
		assertEquals(context.getString(R.string.op_not_available), unknown.getMessage());
	}

	/**
	 * Builds the FormField that the confirmation would receive, with its value already validated
	 * and set.
	 */
	private FormField field(POSWindowElement element, String value) {
		FormState state = new FormState(context, element, MenuActivity.myAppState);
		assertTrue(value, state.isValidData(value));
		state.setFormValue(value);
		return new FormField(state, element);
	}
}
