/*
 * Persists communication errors as rows of the errors table and rebuilds them as CommError
 * objects. Callers can take the smallest stored id, load that row and then delete it, working
 * through errors in id order, while addDBError appends new ones. Each call opens the shared
 * database and closes it before returning.
 */
package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solratra.business.communications.CommError;
import com.solratra.infraestructure.utils.SQL;

public class ErrorManagerDBHelper extends BaseDBHelper {
	public ErrorManagerDBHelper(Context context) {
		super(context);
	}
	
	// Get the min id used to order errors.
	public int getDBMinId() {
		// -1 comes back only when no database or cursor is obtained; an empty table makes MIN
		// return NULL instead.
		int toReturn = -1;
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_ERROR_MIN_ID, null);
			if (data == null) return toReturn;
			
			data.moveToFirst();
			toReturn = data.getInt(0);
			data.close();
			db.close();
		}
		return toReturn;
	}

	// Loads the error data stored for that specific id.
	public CommError loadDBValues(int errorID) {
		CommError toReturn = null;
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery( SELECT_ERROR_ROWS + " WHERE id=?", new String[] { String.valueOf(errorID) });
			if (data == null)
				return null;
			
			// Slots 0 to 6 hold columns 1 to 7 (date, hour, operation_number, error_code,
			// comm_channel, channel_priority, port), skipping id at column 0.
			String[] values = new String[7];

			// If no row has that id, every slot stays null and a CommError is still built from
			// them.
			if (data.moveToFirst()) {
				values[0] = data.getString(1);
				values[1] = data.getString(2);
				values[2] = data.getString(3);
				values[3] = data.getString(4);
				values[4] = data.getString(5);
				values[5] = data.getString(6);
				values[6] = data.getString(7);
			}
			data.close();
			db.close();

			// The constructor takes the fields in a different order: id, port, channel_priority,
			// comm_channel, date, hour, operation_number, error_code.
			toReturn = new CommError(errorID, values[6], values[5], values[4], values[0], values[1], values[2], values[3]);
		}
		return toReturn;
	}

	// Remove the error row with that id from the DB.
	public boolean deleteDBError(int errorID) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			String where = "id=" + errorID;
			// The result is true only when a row with that id was removed.
			int result = db.delete(ERROR_TABLE_NAME, where, null);
			db.close();
			
			if (result > 0) toReturn = true;
		}
		return toReturn;
	}
	
	// Add an error to the table.
	public boolean addDBError(CommError error) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("date", SQL.makeSafe(error.getShortDate()));
			values.put("hour", SQL.makeSafe(error.getShortTime()));
			values.put("operation_number", SQL.makeSafe(error.getOperationNumber()));
			values.put("error_code", SQL.makeSafe(error.getErrorCode()));
			values.put("comm_channel", SQL.makeSafe(error.getChannelDescriptor()));
			values.put("channel_priority", SQL.makeSafe(error.getChannelPriority()));
			values.put("port", SQL.makeSafe(error.getPort()));
			// The insert's row id is not checked, so true means only that a writable database was
			// obtained.
			db.insert(ERROR_TABLE_NAME, null, values);
			db.close();

			toReturn = true;
		}
		return toReturn;
	}
}
