package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Name/value store over the app_state table. Each call opens its own database handle.
 */
public class AppStateDBHelper extends BaseDBHelper {
	public AppStateDBHelper(Context context) {
		super(context);
	}
	
	// Check if the record is in the table.
	// By now, checking one field is enough.
	public boolean isDBSet(String state) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_STATE_COUNT + "name=?", new String[] { state });
			if (data == null) return toReturn;
			data.moveToFirst();
			// COUNT(*) always yields exactly one row, so the first row is always there to read.
			int count = data.getInt(0);
			data.close();
			db.close();
			if(count > 0) {
				toReturn = true;
			}
		}
		return toReturn;
	}

	// Get value from table that exactly holds that name.
	public String getDBValue(String name) {
		String toReturn = "";
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_STATE_VALUE + "name=?", new String[] { name });
			if (data == null) return toReturn;
			// A name that no row holds gives "".
			if (data.moveToFirst()) {
				toReturn = data.getString(0);
			}
			data.close();
			db.close();
		}
		return toReturn;
	}
	
	// Update the value stored for that name.
	public boolean updateDBValue(String name, String value) {
		// True whenever the database opened, even when no row had that name.
		boolean toReturn = true;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			String where = "name=?";
			values.put("cfg_value", value);
			// Names are not unique in the schema, so every row with that name gets the new value.
			db.update(STATE_TABLE_NAME, values, where, new String[] { name });
			db.close();
		} else toReturn = false;
		return toReturn;
	}

	// Add a name/value field to the database.
	public boolean addDBValue(String name, String value) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("cfg_value", value);
			long result = db.insert(STATE_TABLE_NAME, null, values);
			db.close();
			
			// insert returns -1 on failure and row ids start at 1, so a positive result means the
			// row was stored.
			if (result > 0) toReturn = true;
		}
		return toReturn;
	}
	
	// Delete a table entry and return true if any row was deleted.
	public boolean deleteDBValue(String name) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			String where = "name=?";
			int result = db.delete(STATE_TABLE_NAME, where, new String[] { name });
			db.close();
			
			if (result > 0) toReturn = true;
		}
		return toReturn;
	}
}
