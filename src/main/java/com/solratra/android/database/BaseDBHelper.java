/*
 * Defines the single SQLite database file, named CSQ at version 1, that every table helper
 * subclass opens, together with the schema and the shared query text. onCreate builds seven tables
 * the first time the file is created. A version change makes onUpgrade drop tables and rebuild
 * them through onCreate, discarding the rows they held. Subclasses combine the SELECT constants
 * with their own conditions and arguments, and deleteTableEntries gives them a way to clear a
 * whole table.
 */
package com.solratra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "CSQ";
	/**
	 * Raising this number makes the next open of an existing file run onUpgrade, which drops
	 * tables and recreates them.
	 */
	public final static int DB_VERSION = 1;

	public final static String CONFIG_TABLE_NAME = "app_config";
	public final static String MENU_TABLE_NAME = "menu";
	public final static String ERROR_TABLE_NAME = "errors";
	public final static String LOCALISED_TABLE_NAME = "texts";
	public final static String STATE_TABLE_NAME = "app_state";
	public final static String TICKET_TABLE_NAME = "tickets";
	public final static String AUTOCANCEL_TABLE_NAME = "autocancel";

	/**
	 * app_config and app_state share the same shape: an id plus a name/cfg_value string pair.
	 */
	protected final static String CREATE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS app_config (id INTEGER PRIMARY KEY, name NVARCHAR (50) NOT NULL, cfg_value NVARCHAR (50) NOT NULL)";
	protected final static String CREATE_MENU_TABLE = "CREATE TABLE IF NOT EXISTS menu (id INTEGER PRIMARY KEY, father_id INTEGER, behaviour INTEGER NOT NULL, data_type INTEGER, display_text_id INTEGER, frame_field_id INTEGER, frame_data NVARCHAR (152), data_max_length INTEGER, data_min_length INTEGER, id_text_possible_values INTEGER, id_title INTEGER, start_date DATETIME, end_date DATETIME, special_field NCHAR(1) ,branch_name NVARCHAR (40))";
	protected final static String CREATE_ERROR_TABLE = "CREATE TABLE IF NOT EXISTS errors (id INTEGER PRIMARY KEY, date NVARCHAR (10) NOT NULL, hour NVARCHAR (10) NOT NULL, operation_number NVARCHAR (10) NOT NULL, error_code NVARCHAR (10) NOT NULL, comm_channel NVARCHAR (10) NOT NULL, channel_priority NVARCHAR (10) NOT NULL, port NVARCHAR (10) NOT NULL)";
	protected final static String CREATE_LOCALISED_TABLE = "CREATE TABLE IF NOT EXISTS texts (key_id INTEGER PRIMARY KEY, id INT NOT NULL, language INT NOT NULL, text NVARCHAR (152) NOT NULL)";
	protected final static String CREATE_STATE_TABLE = "CREATE TABLE IF NOT EXISTS app_state (id INTEGER PRIMARY KEY, name NVARCHAR (50) NOT NULL, cfg_value NVARCHAR (50) NOT NULL) ";
	protected final static String CREATE_TICKET_TABLE = "CREATE TABLE IF NOT EXISTS tickets (id INTEGER PRIMARY KEY, operation_num INT NOT NULL, ticket_type INT NOT NULL, op_date_hour NVARCHAR (10) NOT NULL, amount NVARCHAR (10), phone NVARCHAR (25), ticket NTEXT NOT NULL)";
	/**
	 * id INTEGER PRIMARY KEY aliases SQLite's rowid, so it is assigned on insert when omitted;
	 * cancel_retries defaults to 0.
	 */
	protected final static String CREATE_AUTOCANCEL_TABLE = "CREATE TABLE IF NOT EXISTS autocancel (id INTEGER PRIMARY KEY, operation_num INT NOT NULL, destination NVARCHAR(50) NOT NULL, op_date NVARCHAR(50) NOT NULL, fail_timestamp BIGINT NOT NULL, next_cancel_try_timestamp BIGINT NOT NULL, cancel_retries INT NOT NULL DEFAULT (0))";

	protected final static String SELECT_CONFIG_COUNT_GENERIC = "SELECT COUNT(*) FROM app_config";
	/**
	 * Constants ending in "WHERE " are incomplete; callers append a condition such as "name=?" and
	 * pass its arguments.
	 */
	protected final static String SELECT_CONFIG_COUNT = "SELECT COUNT(*) FROM app_config WHERE ";
	protected final static String SELECT_CONFIG_VALUE = "SELECT cfg_value FROM app_config WHERE ";
	protected final static String SELECT_MENU_COUNT = "SELECT COUNT(*) FROM menu";
	protected final static String SELECT_MENU_VALUES = "SELECT * FROM menu";
	protected final static String SELECT_MENU_CHILD_IDS = "SELECT id FROM menu";
	protected final static String SELECT_ERROR_ROWS = "SELECT * FROM errors";
	protected final static String SELECT_ERROR_MIN_ID = "SELECT MIN(id) FROM errors";
	protected final static String SELECT_STATE_COUNT_GENERIC = "SELECT COUNT(*) FROM app_state";
	protected final static String SELECT_STATE_COUNT = "SELECT COUNT(*) FROM app_state WHERE ";
	protected final static String SELECT_STATE_VALUE = "SELECT cfg_value FROM app_state WHERE ";
	protected final static String SELECT_LOCALISED_VALUES = "SELECT * FROM texts";
	protected final static String SELECT_LOCALISED_MIN_ID = "SELECT MIN(key_id) FROM texts";
	protected final static String SELECT_LOCALISED_MAX_ID = "SELECT MAX(key_id) FROM texts";
	protected final static String SELECT_TICKET_COUNT = "SELECT COUNT(*) FROM tickets";
	protected final static String SELECT_TICKET_VALUES = "SELECT * FROM tickets";
	protected final static String SELECT_TICKET_MIN_ID = "SELECT MIN(id) FROM tickets";
	protected final static String SELECT_AUTOCANCEL_COUNT = "SELECT COUNT(*) FROM autocancel";
	protected final static String SELECT_AUTOCANCEL_VALUES = "SELECT * FROM autocancel";
	/**
	 * On an empty table this query returns one row holding NULL.
	 */
	protected final static String SELECT_AUTOCANCEL_MIN_TRY_CANCEL = "SELECT MIN(next_cancel_try_timestamp) FROM autocancel";

	/**
	 * Used as DROP_TABLE + " " + a table name.
	 */
	protected final static String DROP_TABLE = "DROP TABLE IF EXISTS";

	public BaseDBHelper(Context context) {
		// A null cursor factory selects SQLite's default cursors.
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; "IF NOT EXISTS" keeps each
		// statement harmless if its table is already present.
		db.execSQL(CREATE_CONFIG_TABLE);
		db.execSQL(CREATE_STATE_TABLE);
		db.execSQL(CREATE_MENU_TABLE);
		db.execSQL(CREATE_ERROR_TABLE);
		db.execSQL(CREATE_LOCALISED_TABLE);
		db.execSQL(CREATE_TICKET_TABLE);
		db.execSQL(CREATE_AUTOCANCEL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE + " " + CONFIG_TABLE_NAME);
		db.execSQL(DROP_TABLE + " " + STATE_TABLE_NAME);
		db.execSQL(DROP_TABLE + " " + MENU_TABLE_NAME);
		db.execSQL(DROP_TABLE + " " + ERROR_TABLE_NAME);
		db.execSQL(DROP_TABLE + " " + TICKET_TABLE_NAME);
		db.execSQL(DROP_TABLE + " " + AUTOCANCEL_TABLE_NAME);
		// Calling onCreate after the drops restores the full schema at the new version.
		onCreate(db);
	}
	
	// Delete all table entries stored.
	protected boolean deleteTableEntries(String tableName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause matches every row; true is returned whatever number of rows was
		// removed.
		db.delete(tableName, null, null);
		db.close();
		return true;
	}
}
