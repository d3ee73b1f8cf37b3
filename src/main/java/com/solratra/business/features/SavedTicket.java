/*
 * Keeps a capped history of tickets in the ticket database, with the cap taken from the
 * configuration. Each method opens its own TicketDBHelper.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.database.TicketDBHelper;
import com.solratra.business.config.Configuration;

import java.util.ArrayList;

public class SavedTicket {

	private Context context;
	private int myMaxNumTickets;

	public SavedTicket(Context thisContext, Configuration appConfig) {
		context = thisContext;
		myMaxNumTickets = appConfig.getNumTicketsToSave();
	}

	public int getNumSaved() {
		TicketDBHelper db = new TicketDBHelper(context);
		return db.getTableDBEntries();
	}

	public boolean add(CSQTicket ticket) {
		// At most one ticket is evicted per add, and a failed delete does not stop the insert. So
		// a table already over the cap stays over it.
		if (getNumSaved() >= myMaxNumTickets) {
			deleteOldestTicket();
		}
		return addTicket(ticket);
	}

	public ArrayList<CSQTicket> get(int offset, int numTickets) {
		TicketDBHelper db = new TicketDBHelper(context);
		if (offset >= myMaxNumTickets) {
			return null;
		}
		// Returns every saved ticket; numTickets is not used
		return db.getDBTickets();
	}

	private boolean deleteOldestTicket() {
		TicketDBHelper db = new TicketDBHelper(context);
		int minId = db.getMinKeyDBValue();
		// Only a minimum key above zero is deleted. Otherwise it returns false and nothing is
		// removed.
		if (minId > 0) {
			return db.deleteDBTicket(minId);
		}
		return false;
	}

	private boolean addTicket(CSQTicket ticket) {
		TicketDBHelper db = new TicketDBHelper(context);
		// The date and time are stored as text in "ddMMyyyy HHmmss" form.
		return db.addDBValue(ticket.getOperationNumber(), ticket.getTicketType().getCode(), ticket
				.getDateTime().toString("ddMMyyyy HHmmss"), ticket.getAmount(),
				ticket.getPhone(), ticket.getData());
	}
}
