package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solratra.infraestructure.utils.SQL;

import java.util.ArrayList;

public class LocalisedTextDBHelper extends BaseDBHelper{

	public LocalisedTextDBHelper(Context context) {
		super(context);
	}

	/**
	 * Deletes all entries in texts table
	 * @return True if successful
	 */
	public boolean deleteTableValues( ) {
		
		return super.deleteTableEntries( LOCALISED_TABLE_NAME );
		
	}
	
	/**
	 * Returns the max of all key ids in texts table
	 * @return max key id in texts table
	 */
	public int getMaxKeyDBValue( ) {
		// -1 is returned only when no database or cursor is obtained. On an empty table MAX yields
		// SQL NULL, and the result is whatever the cursor reads for NULL.
		int res = -1;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery(SELECT_LOCALISED_MAX_ID, null );
			
			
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
	 * Returns the min of all key ids in texts table
	 * @return min key id in texts table
	 */
	public int getMinKeyDBValue( ) {
		// As with the max query, -1 comes back only without a database or cursor, and an empty
		// table yields SQL NULL.
		int res = -1;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery(SELECT_LOCALISED_MIN_ID, null );
			
			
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
	 * Returns all of the text entries with a specific key id
	 * @param id key id of the text 
	 * @return ArrayList containing columns 1 to 3 of each matching entry
	 */
	public ArrayList<String> getEntryDBValue( int id ) {
		// Returns null if no database or cursor is obtained, and an empty list when no row
		// matches.
		ArrayList<String> res = new ArrayList<String>();
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT * FROM texts WHERE key_id=?", 
					new String[] {String.valueOf( id)} );
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				// Each matching row adds three values, from columns 1, 2 and 3, so callers read
				// the list in groups of three. Column 0 is skipped.
				if ( dataCount.moveToFirst() ){
					do{

						res.add( dataCount.getString(1) );
						res.add( dataCount.getString(2) );
						res.add( dataCount.getString(3) );
						
					}while( dataCount.moveToNext( ) );
				}
				
				dataCount.close();	
				db.close();
			}
		} else {
			res = null;
		}
		return( res );
	}
	
	/**
	 * Adds an entry in texts table
	 * @param key id of the text
	 * @param language language of the text
	 * @param text text in correspondent language
	 * @return true if successful
	 */
	public boolean addDBValue( int key, int language, String text ) {
		
		boolean res = false;
		SQLiteDatabase db = this.getWritableDatabase();
		
		if ( db != null ) {
			
			ContentValues values = new ContentValues();
			
			values.put("id", key);
			values.put("language", language);
			values.put("text", SQL.makeSafe( text ));
			
			long i = db.insert(LOCALISED_TABLE_NAME, null, values );
			db.close();
			
			// insert returns -1 when the row cannot be added and the new row id otherwise.
			res = i > 0;
			
		}
		return res;
		
	}
	
	/**
	 * Returns the entries of a text for each of its languages
	 * @param id id of the text
	 * @return ArrayList containing columns 2 and 3 of each matching entry
	 */
	public ArrayList<String> getTextDBValue( int id ) {
		ArrayList<String> res = new ArrayList<String>();
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT * FROM texts WHERE id=?", 
					new String[] {String.valueOf( id)} );
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				if ( dataCount.moveToFirst() ){
					do{

						// Each row adds two values, from columns 2 and 3, so the list is twice as
						// long as the number of matching rows.
						res.add( dataCount.getString(2) );
						res.add( dataCount.getString(3) );
						
					}while( dataCount.moveToNext( ) );
				}
				
				dataCount.close();	
				db.close();
			}
		} else {
			res = null;
		}
		return( res );
	}
}
