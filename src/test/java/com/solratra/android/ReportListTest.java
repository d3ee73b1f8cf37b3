/*
 * Sends recharges and a cancellation to the server through the app's actions, fetches a report,
 * and opens the transaction list activity on that report text to check what tapping each row does.
 * A cancellation row only toasts, while an ordinary row offers a reversal whose confirmation sends
 * a new request and restores the credit. A report without a total line is also checked to give one
 * row that opens no dialog. request and frame build requests from MenuActivity's static
 * configuration and state, so startMenu runs before them.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.ui.TransactionListActivity;
import com.solratra.business.communications.CommandFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The report list and its reversals. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest extends AppTestSupport {

	@Test
	public void tappingARowReversesItAndACancellationOnlyToasts() throws Exception {
		startServer();
		installed(1);
		startMenu();
		request("10", "600111222", "10");
		// The cancellation refers to the second request by its operation number and by the value
		// the server received at key 7 of that request.
		String second = request("10", "600333444", "20").get(FrameFieldId.OPERATION_NUMBER.getCode());
		CommandFrame cancel = frame("20", "600333444", null);
		cancel.setData(FrameFieldId.REFERENCE_OPERATION_NUMBER, second);
		cancel.setData(FrameFieldId.REFERENCE_OPERATION_DATE, server.requests.get(1).get(7));
		MenuActivity.myActions.sendFrame(cancel);
		// The ticket data of the reply to type 93 is passed unchanged to the list as its report
		// text.
		String report = MenuActivity.myActions.sendFrame(frame("93", null, null)).getTicket().getData();

		TransactionListActivity list = Robolectric.buildActivity(TransactionListActivity.class,
				new Intent(context, TransactionListActivity.class).putExtra("transactionList", report)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.transaction_listview);
		ListAdapter adapter = rows.getAdapter();
		assertEquals(3, adapter.getCount());

		// Row 2 is the cancellation, which only toasts and sends nothing.
		rows.performItemClick(adapter.getView(2, null, rows), 2, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("anulaci\u00f3n"));

		// Row 0 offers a reversal; confirming it sends a request whose key 11 is 20.
		rows.performItemClick(adapter.getView(0, null, rows), 0, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20", server.requests.get(server.requests.size() - 1).get(11));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("Operación reversada correctamente"));
		// With the first request reversed and the second cancelled, the credit is back at the
		// 50000 cents MenuFormsTest counts its recharge down from.
		assertEquals(50000, server.getCreditCents());

		// A report with no total line shows the placeholder row, which offers nothing
		TransactionListActivity empty = Robolectric.buildActivity(TransactionListActivity.class,
				new Intent(context, TransactionListActivity.class).putExtra("transactionList", "Informe\\B")).setup().get();
		ListView none = (ListView) empty.findViewById(R.id.transaction_listview);
		assertEquals(1, none.getAdapter().getCount());
		// Taken before the tap, so the equality below shows the placeholder row opened no new
		// dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		none.performItemClick(none.getAdapter().getView(0, null, none), 0, 0);
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Sends a request as the app does and returns the fields the server received. */
	private java.util.Map<Integer, String> request(String type, String phone, String amount) {
		MenuActivity.myActions.sendFrame(frame(type, phone, amount));
		// The last entry is the request just sent, since sendFrame returns only after the
		// exchange.
		return server.requests.get(server.requests.size() - 1);
	}

	private static CommandFrame frame(String type, String phone, String amount) {
		// A null phone or amount is passed straight to setData, as the report and cancel frames
		// do.
		CommandFrame frame = new CommandFrame(MenuActivity.myAppConfig, MenuActivity.myAppState, FrameType.REQUEST);
		frame.setData(FrameFieldId.OPERATION_TYPE, type);
		frame.setData(FrameFieldId.PHONE_NUMBER, phone);
		frame.setData(FrameFieldId.AMOUNT, amount);
		return frame;
	}
}
