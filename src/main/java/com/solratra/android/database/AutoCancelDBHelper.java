/*
 * Stores failed operations that await automatic cancellation in the autocancel table, each row
 * holding a retry schedule. A caller can read the earliest next_cancel_try_timestamp, fetch the
 * row due at that time, then either rewrite it with a new schedule and retry count or delete it by
 * id. Every method opens the shared database and closes it before returning.
 */
package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AutoCancelDBHelper extends BaseDBHelper {
	public AutoCancelDBHelper(Context context) {
		super(context);
	}

	// Get the number of stored auto-cancel entries.
	public int getTableDBEntries() {
		// -1 comes back only when no readable database or cursor is obtained; COUNT(*) itself
		// gives 0 on an empty table.
		int toReturn = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_AUTOCANCEL_COUNT, null);
			if (data == null)
				return toReturn;
			data.moveToFirst();
			toReturn = data.getInt(0);
			data.close();
			db.close();
		}
		return toReturn;
	}

	// Get the min value of next_cancel_try_timestamp field in table.
	public long getMinTryTimestampDBValue() {
		// The -1 default covers only a missing database or cursor; on an empty table MIN returns a
		// row holding SQL NULL instead.
		long toReturn = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_AUTOCANCEL_MIN_TRY_CANCEL, null);
			if (data == null)
				return toReturn;
			data.moveToFirst();
			toReturn = data.getLong(0);
			data.close();
			db.close();
		}
		return toReturn;
	}

	// Get field values that have that min next_cancel_try_timestamp.
	public ArrayList<String> getDBValues(long next_cancel_try_timestamp) {
		ArrayList<String> toReturn = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			// The timestamp is bound as a text argument, so it must equal a stored value exactly
			// to match.
			Cursor data = db.rawQuery(SELECT_AUTOCANCEL_VALUES + " WHERE next_cancel_try_timestamp=?", new String[] { String.valueOf(next_cancel_try_timestamp) });
			if (data == null)
				return null;

			// Only the first matching row is read, even when several rows share the timestamp; its
			// seven columns come back as strings in schema order: id, operation_num, destination,
			// op_date, fail_timestamp, next_cancel_try_timestamp, cancel_retries.
			if (data.moveToFirst()) {
				toReturn.add(String.valueOf(data.getInt(0)));
				toReturn.add(String.valueOf(data.getInt(1)));
				toReturn.add(data.getString(2));
				toReturn.add(data.getString(3));
				toReturn.add(String.valueOf(data.getLong(4)));
				toReturn.add(String.valueOf(data.getLong(5)));
				toReturn.add(String.valueOf(data.getInt(6)));

			}
			data.close();
			db.close();

			// When no row matches, null is returned rather than an empty list, the same result as
			// a null cursor.
			if (toReturn.isEmpty())
				toReturn = null;
		}
		return toReturn;
	}
	
	// Update a DB row.
	public boolean updateDBValue(int id, int operationNum, String destination, String operationDate, long failTimestamp, long nextCancelTryTimestamp, int cancelRetries) {
		boolean toReturn = false;
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			String where = "id=?";
			values.put("operation_num", operationNum);
			values.put("destination", destination);
			values.put("op_date", operationDate);
			values.put("fail_timestamp", failTimestamp);
			values.put("next_cancel_try_timestamp", nextCancelTryTimestamp);
			values.put("cancel_retries", cancelRetries);
			// Every column except id is rewritten, so callers must pass the current values of any
			// fields they do not mean to change; the result is true only when a row with that id
			// existed.
			long result = db.update(AUTOCANCEL_TABLE_NAME, values, where, new String[] { String.valueOf(id) });
			db.close();
			if (result > 0)
				toReturn = true;
		}
		return toReturn;
	}

	// Add an auto-cancel entry to the database.
	public boolean addDBValue(int operationNum, String destination, String operationDate, long failTimestamp, long nextCancelTryTimestamp, int cancelRetries) {
		boolean toReturn = false;
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("operation_num", operationNum);
			values.put("destination", destination);
			values.put("op_date", operationDate);
			values.put("fail_timestamp", failTimestamp);
			values.put("next_cancel_try_timestamp", nextCancelTryTimestamp);
			values.put("cancel_retries", cancelRetries);
			// insert returns the new row id, or -1 on failure, so a result greater than 0 marks
			// success.
			long result = db.insert(AUTOCANCEL_TABLE_NAME, null, values);
			db.close();

			if (result > 0)
				toReturn = true;
		}
		return toReturn;
	}

	// Delete an entry from the database.
	public boolean deleteDBValue(int id) {
		boolean toReturn = true;
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			String where = "id=?";
			int result = db.delete(AUTOCANCEL_TABLE_NAME, where, new String[] { String.valueOf(id) });
			db.close();

			// The result is false when no row had that id or when no database was opened.
			if (result <= 0)
				toReturn = false;
		} else toReturn = false;
		return toReturn;
	}
}
