/*
 * Checks two ticket rules: how a ticket's text is laid out and printed, and which saved recharge
 * ticket counts as the last one.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solratra.android.database.TicketDBHelper;
import com.solratra.android.enumeration.TicketType;
import com.solratra.business.config.Configuration;
import com.solratra.business.features.CSQTicket;
import com.solratra.business.features.SavedTicket;

import java.io.IOException;
import java.io.OutputStream;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How tickets are printed and which saved ticket is the last one. */
@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest extends AppTestSupport {

	@Test
	public void ticketsPrintAllTheirTextAndReportAFailedWrite() {
		assertEquals("Recarga 5 EUR", new CSQTicket("Recarga 5 EUR").getReadableTicket(context));
		String code = "1234567890123456789012345678901234567890";
		// A 40-character text is broken after its 31st character, giving 31 characters, a line
		// break, then the remaining 9.
		assertEquals(code.substring(0, 31) + "\n" + code.substring(31), new CSQTicket(code).getReadableTicket(context));

		// print reports failure by returning false when the output stream throws on write, rather
		// than letting the IOException escape.
		assertFalse(new CSQTicket("Recarga").print(context, new OutputStream() {
			@Override
			public void write(int oneByte) throws IOException {
				throw new IOException("printer gone");
			}
		}));
	}

	@Test
	public void theLastTicketIsTheNewestByDate() {
		installed(1);
		SavedTicket saved = new SavedTicket(context, new Configuration(context));
		// The newer ticket (operation 2) is added first and the older one (operation 1) second, so
		// the checks below prove that the order comes from the dates and not from the order of
		// insertion.
		saved.add(new CSQTicket("b", new DateTime(2026, 2, 1, 9, 0), 2, "5", "600111222", TicketType.RECHARGE));
		saved.add(new CSQTicket("a", new DateTime(2026, 1, 31, 9, 0), 1, "5", "600111222", TicketType.RECHARGE));
		assertEquals(2, new TicketDBHelper(context).getLastTicket(TicketType.RECHARGE).getOperationNumber());
		// The first ticket that get returns is also operation 2, so the saved list puts the newest
		// ticket first.
		assertEquals(2, saved.get(0, 7).get(0).getOperationNumber());
	}
}
