package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solratra.android.enumeration.TicketType;
import com.solratra.business.features.CSQTicket;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TicketDBHelper extends BaseDBHelper {
	
	// op_date_hour is "ddMMyyyy HHmmss": year, month and day are put first so that the newest sorts first
	private final static String NEWEST_FIRST = " ORDER BY substr(op_date_hour, 5, 4) || substr(op_date_hour, 3, 2)"
			+ " || substr(op_date_hour, 1, 2) || substr(op_date_hour, 10) DESC";
	
	public TicketDBHelper( Context context ){
		super( context );
	}
	
	/**
	 * Adds row specifying ticket details
	 * @param operation_num operation ID
	 * @param ticket_type Ticket type code
	 * @param op_date_hour Date and hour that the operation was made
	 * @param amount Amount of the operation
	 * @param phone Phone number of the user
	 * @param ticket Ticket content
	 * @return True if operation was successful
	 */
	public boolean addDBValue( int operation_num, int ticket_type, String op_date_hour, 
			String amount, String phone, String ticket ) {
		
		boolean res = false;
		// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();
		
		if ( db != null ) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			
			values.put("operation_num", operation_num);
			values.put("ticket_type", ticket_type);
			values.put("op_date_hour", op_date_hour);
			values.put("amount", amount);
			values.put("phone", phone);
			values.put("ticket", ticket);
			
			
			
			// Insert the new row, returning the row id of the new row
			long i = db.insert(TICKET_TABLE_NAME, null, values );
			db.close();
			
			// insert returns -1 on failure and the new row id otherwise.
			res = i > 0;
			
		}
		
		return res;
	}
	
	
	/**
	 * Counts all of the entries existing in ticket database
	 * 
	 * @return Number of entries in ticket database
	 */
	public int getTableDBEntries( ) {
		// -1 is returned only when no database or cursor is obtained, since COUNT(*) always
		// returns one row.
		int res = -1;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery(SELECT_TICKET_COUNT, null );
			
			
			if ( dataCount != null ) {
				
				dataCount.moveToFirst(); 

				res = dataCount.getInt(0);
				
				dataCount.close();	
				db.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the min of all ids in tickets table
	 * @return min id in tickets table
	 */
	public int getMinKeyDBValue( ) {
		// As with the count, -1 comes back only without a database or cursor, and an empty table
		// yields SQL NULL for MIN.
		int res = -1;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery(SELECT_TICKET_MIN_ID, null );
			
			
			if ( dataCount != null ) {
				
				dataCount.moveToFirst(); 

				res = dataCount.getInt(0);
				
				dataCount.close();	
				db.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Deletes a row in tickets table specifying the ticket registry to be deleted
	 * @param id id of the row in ticket table to be deleted
	 * @return True if successful
	 */
	public boolean deleteDBTicket( int id ) {
		boolean res = false;
		
		// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();
		
		if ( db != null ) {
			String selection = "id=" + id;
			
			
			int i = db.delete(TICKET_TABLE_NAME, selection, null );
			db.close();
			
			// delete returns the number of removed rows, so false also covers an id that does not
			// exist.
			res = i > 0;
			
		}
		
		return res;
	}
	
	/**
	 * Returns all tickets stored in database 
	 * 
	 * @return All tickets stored in database, or null if there are none
	 */
	public ArrayList<CSQTicket> getDBTickets() {
		ArrayList<CSQTicket> res = new ArrayList<CSQTicket>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery(SELECT_TICKET_VALUES + NEWEST_FIRST, null );
			
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				if ( dataCount.moveToFirst() ){
					do{

						CSQTicket ticket = parseTicket( dataCount );
						
						res.add( ticket );
						
					}while( dataCount.moveToNext( ) );
				}
				
				dataCount.close();	
				db.close();
				
				// An empty table gives null rather than an empty list, so callers must check for
				// null.
				if ( res.isEmpty() ) {
					res = null;
				}
			}
		} else {
			res = null;
		}
		return( res );
	}
	
	/**
	 * Returns the most recent ticket available for that type
	 * @param type the ticket type to retrieve
	 * 
	 * @return The newest ticket that the DB has
	 */
	public CSQTicket getLastTicket( TicketType type ) {
		
		CSQTicket newest = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT * FROM tickets WHERE ticket_type = "+ String.valueOf(type.getCode()) + NEWEST_FIRST, null );
			
			
			if ( dataCount != null ) {

				if ( dataCount.moveToFirst() ){
					// Only the first row is parsed, the one with the latest date and hour. The result is
					// null when no ticket of that type exists.
					newest = parseTicket( dataCount );
				}
				
				dataCount.close();	
				db.close();

			}
		}
		
		return newest;
		
	}
	
	private CSQTicket parseTicket ( Cursor c ) {

		CSQTicket res;

		// op_date_hour must match this pattern: two-digit day, two-digit month, four-digit year, a
		// space, then 24-hour hours, minutes and seconds. Any other text makes parseDateTime throw
		// IllegalArgumentException.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyy HHmmss");

		// Columns are read by position, so reordering the table columns silently changes what
		// lands in each field.
		res = new CSQTicket( c.getString(6), fmt.parseDateTime( c.getString(3) ), c.getInt(1), c.getString(4), c.getString(5), TicketType.get( c.getInt(2) ) );


		return res;
	}
}
