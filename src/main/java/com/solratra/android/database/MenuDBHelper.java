package com.solratra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuDBHelper extends BaseDBHelper{

	public MenuDBHelper ( Context context ){
		
		super( context );
		
	}
	
	/**
	 * Deletes all values inside menu table
	 * @return true if successful
	 */
	public boolean deleteTableValues( ) {
		
		return super.deleteTableEntries( MENU_TABLE_NAME );
		
	}
	
	/**
	 * Returns a list with all children menu entries with that specific father_id
	 * @param father_id id of the father entry which we want to retrieve the children
	 * @return list containing all children menu entries with the father_id specified
	 */
	public ArrayList<String> getChildEntryDBValues( int father_id ) {
		// Null if no database or cursor is obtained, and empty when the parent has no children.
		ArrayList<String> res = new ArrayList<String>();
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT * FROM menu WHERE father_id=?", 
					new String[] {String.valueOf( father_id)} );
			
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				if ( dataCount.moveToFirst() ){
					do{

						// Each row adds twelve values: columns 0 to 10, then column 14, leaving
						// out 11 to 13. Callers read the list in blocks of twelve in this order,
						// so getEntryDBValues must keep the same layout.
						res.add( dataCount.getString(0) );
						res.add( dataCount.getString(1) );
						res.add( dataCount.getString(2) );
						res.add( dataCount.getString(3) );
						res.add( dataCount.getString(4) );
						res.add( dataCount.getString(5) );
						res.add( dataCount.getString(6) );
						res.add( dataCount.getString(7) );
						res.add( dataCount.getString(8) );
						res.add( dataCount.getString(9) );
						res.add( dataCount.getString(10) );
						res.add( dataCount.getString(14) );

						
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
	 * Returns a list with the children ids of a menu entry
	 * @param father_id id of the father
	 * 
	 * @return List containing the ids of the children of the specified parent id
	 */
	public ArrayList<Integer> getChildDBIds( int father_id ) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT id FROM menu WHERE father_id=?", 
					new String[] {String.valueOf( father_id )} );
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				if ( dataCount.moveToFirst() ){
					do{

						// Throws NumberFormatException if an id column holds null or non-numeric
						// text.
						res.add( Integer.valueOf(dataCount.getString(0) ));
						
					}while( dataCount.moveToNext( ) );
				}
				
				dataCount.close();	
				db.close();
			}
		} else {
			res = null;
		}
		
		return res;
		
	}
	
	/**
	 * Check if exists in menu table an entry with the parameter id
	 * @param id id of the menu item to find in table
	 * @return True if that entry has been set in table
	 */
	public boolean isDBSet( int id ) {
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT COUNT(*) FROM menu WHERE id =?", new String[] {String.valueOf( id)} );
			
			
			if ( dataCount != null ) {
				
				// COUNT(*) always returns exactly one row, so moveToFirst always finds it.
				dataCount.moveToFirst(); 

				int count = dataCount.getInt(0);
				
				dataCount.close();	
				db.close();
				
				if( count > 0 ){
					
					res = true;
					
				}
			}
		}
		
		return res;
		
	}
	
	/**
	 * Updates an entry in menu table with a new set of values
	 * @param new_father_id new father id of the menu entry
	 * @param new_behaviour new behaviour of the menu entry
	 * @param new_update column values that will be updated in the entry
	 * @param id id of the menu entry that is going to be updated
	 * @return True if it is successful
	 */
	public boolean updateDBValue( int new_father_id, int new_behaviour, HashMap<String, String> new_update, int id ) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		String where = "id=?";
		
		
		
		if ( db != null ) {
			
			ContentValues values = new ContentValues();
			
			values.put("father_id", new_father_id);
			values.put("behaviour", new_behaviour );

			// The map is applied after father_id and behaviour, so a key with either column name
			// overrides the parameters. A null map throws before any update runs.
			for (Map.Entry<String, String> entry : new_update.entrySet()) {
				values.put(entry.getKey(), entry.getValue());
			}

			db.update( MENU_TABLE_NAME, values, where, new String[]{ String.valueOf(id) } );
			
			db.close();
			
			// True means only that a writable database was obtained. The number of updated rows is
			// not checked, so an unknown id also returns true.
			return true;		
		}
		
		return false;
		
	}
	
	/**
	 * Adds a menu entry with a list of String values
	 * @param id id of the menu entry
	 * @param father_id id of the menu entry father
	 * @param behaviour behaviour for that menu entry
	 * @param optional_values optional values for the menu entry
	 * @return True if successful
	 */
	public boolean addDBValue( String id, String father_id, String behaviour, HashMap<String, String> optional_values ) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		if ( db != null ) {
			
			ContentValues values = new ContentValues();

			values.put("id", id);
			values.put("father_id", father_id);
			values.put("behaviour", behaviour);

			// Optional entries are applied last, so keys named id, father_id or behaviour replace
			// the arguments. A null map throws before the insert.
			for (Map.Entry<String, String> entry : optional_values.entrySet()) {
				values.put(entry.getKey(), entry.getValue());
			}

			db.insert(MENU_TABLE_NAME, null, values);
			
			db.close();
			
			// The insert result is not checked, so true is returned whenever a writable database
			// was obtained.
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Returns an Array of strings with all the values of a specified entry
	 * @param id menu entry id
	 * @return A list of values from the menu entry
	 */
	public ArrayList<String> getEntryDBValues( int id ) {
		ArrayList<String> res = new ArrayList<String>();
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		if ( db != null ) {
			Cursor dataCount = db.rawQuery("SELECT * FROM menu WHERE id=?", 
					new String[] {String.valueOf( id )} );
			
			
			if ( dataCount == null ) {
				
				res = null;
				
			}else {

				if ( dataCount.moveToFirst() ){
					do{

						// Same twelve-value layout as getChildEntryDBValues.
						res.add( dataCount.getString(0) );
						res.add( dataCount.getString(1) );
						res.add( dataCount.getString(2) );
						res.add( dataCount.getString(3) );
						res.add( dataCount.getString(4) );
						res.add( dataCount.getString(5) );
						res.add( dataCount.getString(6) );
						res.add( dataCount.getString(7) );
						res.add( dataCount.getString(8) );
						res.add( dataCount.getString(9) );
						res.add( dataCount.getString(10) );
						res.add( dataCount.getString(14) );

						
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
