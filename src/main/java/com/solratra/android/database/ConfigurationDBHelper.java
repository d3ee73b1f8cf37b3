package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Name/value store over the app_config table, with the same rules as the app_state helper.
 */
public class ConfigurationDBHelper extends BaseDBHelper {
	
	public ConfigurationDBHelper(Context context) {
		super(context);
	}

	// Check if the record is in the table.
	// By now, checking one field is enough.
	public boolean isDBSet(String param) {
		boolean toReturn = false;
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_CONFIG_COUNT + "name=?", new String[] { param });
			if (data == null) return toReturn;
			data.moveToFirst();
			// COUNT(*) always returns one row, so moveToFirst is enough here.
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
			Cursor data = db.rawQuery(SELECT_CONFIG_VALUE + "name=?", new String[] { name });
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
		// True whenever the database opened, whether or not any row matched.
		boolean toReturn = true;
        SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			String where = "name=?";
			values.put("cfg_value", value);
			db.update(CONFIG_TABLE_NAME, values, where, new String[] { name });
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
			long result = db.insert(CONFIG_TABLE_NAME, null, values);
			db.close();
			
			// A positive row id means the insert succeeded. A value of -1 means it failed.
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
			int result = db.delete(CONFIG_TABLE_NAME, where, new String[] { name });
			db.close();
			
			if (result > 0) toReturn = true;
		}
		return toReturn;
	}
	

	// Delete all table entries stored.
	public boolean deleteTableValues() {
		// Clears all configuration rows but keeps the table.
		return super.deleteTableEntries(CONFIG_TABLE_NAME);
	}
	
	// Get the number of stored configuration entries.
	public int getTableDBEntries() {
		// -1 means the database could not be opened or queried. Otherwise this is the row count, 0
		// when the table is empty.
		int toReturn = -1;
        SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor data = db.rawQuery(SELECT_CONFIG_COUNT_GENERIC, null);
			if (data == null) return toReturn;
			data.moveToFirst();
			toReturn = data.getInt(0);
			data.close();
			db.close();
		}	
		return toReturn;
	}
}
