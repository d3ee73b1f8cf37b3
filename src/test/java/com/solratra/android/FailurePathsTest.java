/*
 * Checks what the app does when the server is missing or never answers. It looks at the stored
 * errors, the queued cancellations, and the background service that retries them. The tests share
 * the ErrorManager and AutoCancelator state that MenuActivity holds. So the order of the steps in
 * each test matters: an error stored early must still be pending when the next answered request
 * carries it.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solratra.android.database.AutoCancelDBHelper;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.service.AutoCancelationService;
import com.solratra.android.ui.MenuActivity;
import com.solratra.business.communications.CommError;
import com.solratra.business.communications.Comms;
import com.solratra.business.features.ActionResult;
import com.solratra.business.features.AutoCancelator;
import com.solratra.business.features.ErrorManager;
import com.solratra.business.features.OperationToCancel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Failure paths and auto-cancellation. */
@RunWith(RobolectricTestRunner.class)
public class FailurePathsTest extends AppTestSupport {

	@Test
	public void lostAnswersAreCheckedQueuedAndReportedWithTheNextRequest() throws Exception {
		// No server is started yet, so the first action cannot connect.
		installed(1);
		ActivityController<MenuActivity> menu = startMenu();
		ErrorManager errors = new ErrorManager(context);

		// No server: error 103 stored
		ActionResult down = perform(menu, action(21));
		assertEquals(ResultCode.KO, down.resultCode());
		assertEquals(context.getString(R.string.comm_error_103), down.getMessage());
		// The stored error is kept to compare with the one sent later with an answered request.
		CommError noComm = errors.getErrorToNotify();
		assertNotNull(noComm);
		// Sending on no socket gives no answer
		assertEquals("", new Comms(MenuActivity.myAppConfig, MenuActivity.myAppState)
				.sendAndReceiveData(MenuActivity.myCommandFrame, "."));

		// A server that never answers the recharge: auto-check, queued for auto-cancel, error 106
		startServer().unanswered.add(10);
		// A one-second timeout makes the unanswered recharge fail quickly. unanswered holds 10,
		// the code this recharge uses, so the server reads it and never replies.
		MenuActivity.myAppConfig.setValue("transaction_timeout", "1");
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "10");
		MenuActivity.myCommandFrame.setData(FrameFieldId.PRODUCT, "1");
		MenuActivity.myCommandFrame.setData(FrameFieldId.PHONE_NUMBER, "600111222");
		MenuActivity.myCommandFrame.setData(FrameFieldId.AMOUNT, "5");
		// A fixed date and hour let the time of the stored 106 error be checked at the end.
		MenuActivity.myCommandFrame.setData(FrameFieldId.DATE, "01022025");
		MenuActivity.myCommandFrame.setData(FrameFieldId.HOUR, "101500");
		ActionResult lost = perform(menu, action(10));
		assertEquals(ResultCode.KO, lost.resultCode());
		assertEquals(context.getString(R.string.comm_error_106), lost.getMessage());
		// Index 1 is the request that followed the lost recharge, with 31 in field 11.
		assertEquals("31", server.requests.get(1).get(11));
		// The recharge is queued once for cancellation, and the server's credit is untouched at
		// 50000.
		assertEquals(1, MenuActivity.myActions.getAutoCancelator().getNumPendingCancelations());
		assertEquals(50000, server.getCreditCents());

		// The oldest stored error travels with the next answered request and is then deleted
		menu.get().returnToMainWindow();
		// Function 21 is answered this time. Its frame carries the first stored error's frame info
		// in field 87.
		perform(menu, action(21));
		Map<Integer, String> next = server.requests.get(server.requests.size() - 1);
		assertEquals(noComm.getFrameInfo(), next.get(87));
		// Once sent, the first error is deleted, so the next to notify has a different id.
		CommError noResponse = errors.getErrorToNotify();
		assertNotEquals(noComm.getId(), noResponse.getId());
		// The stored 106 keeps the time of the recharge's frame
		assertEquals("01022025101500", noResponse.getShortDate() + noResponse.getShortTime());
	}

	@Test
	public void serviceCancelsTheDueOperationsAndLeavesTheOthers() throws Exception {
		startServer();
		installed(1);
		ActivityController<MenuActivity> menu = startMenu();
		MenuActivity.myCommandFrame.setData(FrameFieldId.OPERATION_TYPE, "10");
		MenuActivity.myCommandFrame.setData(FrameFieldId.PHONE_NUMBER, "600111222");
		MenuActivity.myCommandFrame.setData(FrameFieldId.AMOUNT, "5");
		ActionResult recharge = perform(menu, action(10));
		int operation = recharge.getTicket().getOperationNumber();
		String date = recharge.getTicket().getDate();
		// Seconds, to match the next-try times that queue() stores.
		long now = System.currentTimeMillis() / 1000;
		// One entry was due a second ago and one is due in an hour, so a round should cancel only
		// the first.
		queue(operation, date, now - 1);
		queue(operation + 50, date, now + 3600);
		AutoCancelator cancelator = MenuActivity.myActions.getAutoCancelator();
		assertEquals(2, cancelator.getNumPendingCancelations());

		// The menu started AutoCancelationService. Robolectric only records it, so the test builds
		// the service from that intent.
		Intent started = shadowOf(menu.get()).getNextStartedService();
		assertEquals(AutoCancelationService.class.getName(), started.getComponent().getClassName());
		ServiceController<AutoCancelationService> service =
				Robolectric.buildService(AutoCancelationService.class, started).create().startCommand(0, 1);
		// The worker thread sleeps FIRST_WAIT_INTERVAL_SECS between rounds. waitFor polls until
		// the due entry is gone, and destroy then interrupts the sleeping worker.
		waitFor(() -> cancelator.getNumPendingCancelations() == 1);
		service.destroy();
		// The last request has 21 in field 11 and the due operation's number in field 17.
		assertEquals("21", server.requests.get(server.requests.size() - 1).get(11));
		assertEquals(String.valueOf(operation), server.requests.get(server.requests.size() - 1).get(17));
		assertEquals(50000, server.getCreditCents());
		// The later entry stays stored: element 1 of the row read for its time is operation + 50.
		assertEquals(Arrays.asList(String.valueOf(operation + 50)),
				new AutoCancelDBHelper(context).getDBValues(now + 3600).subList(1, 2));
	}

	/**
	 * Each list item is one stored column, in the order OperationToCancel takes them. nextTry is
	 * the sixth item and nextTry - 81 the fifth.
	 */
	private void queue(int operation, String date, long nextTry) {
		assertTrue(new OperationToCancel(new ArrayList<String>(Arrays.asList("-1", String.valueOf(operation),
				"600111222", date, String.valueOf(nextTry - 81), String.valueOf(nextTry), "0"))).saveInDataBase(context));
	}
}
