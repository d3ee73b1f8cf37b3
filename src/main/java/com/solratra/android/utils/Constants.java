/*
 * Groups application-wide defaults, protocol marks, separators, date formats and file names as
 * static constants; only DEFAULT_LANGUAGE depends on another type.
 */
package com.solratra.android.utils;

import com.solratra.android.enumeration.Language;

public class Constants {
		
	public final static boolean DEFAULT_DISPLAY_BANNERS = true;
	public final static boolean DEFAULT_DISPLAY_CREDIT_LEFT = true;
	public final static int DEFAULT_SCREENSAVER_DELAY = 180;
	public final static int DEFAULT_NUM_TICKETS_SAVED = 7;
	public final static int DEFAULT_TRANSACTION_TIMEOUT = 60;
	public final static int DEFAULT_COMM_ERROR_TIMEOUT_SECS = 600;	
	
	public final static String CSQ_PROTOCOL_NAME = "CSQ01";
	public final static String CSQ_HEADER_REQUEST_MARK = "S";
	public final static String CSQ_HEADER_ANSWER_MARK = "R";
	public final static String CSQ_HEADER_ACK_MARK = "O";
	public final static String VALIDATE_INTERVAL_MARK = "%";
	public final static String FIELD_ERROR_MARK = "ERROR";
	public final static String CLOSED_TURN_ID = "-";
	
	/**
	 * Escaped for regular expressions, so split on it breaks at a literal dot rather than at any
	 * character.
	 */
	public final static String DECIMAL_SEPARATOR = "\\.";	
	public final static char COMA = ',';
	public final static char POINT = '.';
	public final static String SPACE = " ";
	public final static char FIELD_VALUE_SEPARATOR_CHAR = ':';
	public final static String FIELD_VALUE_SEPARATOR = ":";
	public static final String TELF_START_CHARACTER =  "+";
	public static final String MASK_START_CHARACTER =  String.valueOf('¬');
	/**
	 * VALIDATE_SINGLE_MARK is the same character, so text cannot tell the two apart by this mark
	 * alone.
	 */
	public final static String VERSION_STRING_SEPARATOR = String.valueOf('·');
	public final static String VALIDATE_SINGLE_MARK = String.valueOf('·');
	public final static String FIELD_DELIMITER = String.valueOf('¶');
	public final static String FRAME_END_STRING = ".";
	/**
	 * Derived from the two constants above, giving a two-character string.
	 */
	public final static String FRAME_END_DELIMITER = FIELD_DELIMITER + FRAME_END_STRING;
		
	public static final float FLOATING_POINT_PRECISION = 0.01f;
	public static final int MAX_RETRIES = 10;
	public static final int FIRST_WAIT_INTERVAL_SECS = 81;
	
	public static final int ROOT_WINDOW_ID = 0;
	public static final int FUNCTION_ACTION_ID_START = 10;
	public static final int ACTION_ID_START = 10;
	
	/**
	 * Written in java.text pattern letters: compact date and time without separators, and a
	 * readable form with slashes and colons.
	 */
	public static final String DATE_FORMAT = "ddMMyyyy";
	public static final String TIME_FORMAT = "HHmmss";
	public static final String DATE_TIME_FORMAT_READABLE = "dd/MM/yyyy HH:mm:ss";
	
	public static final String MENU_UPDATE_PATTERN = "menu";
	public static final String CONFIG_UPDATE_PATTERN = "cfg";
	public static final String CONFIG_FILE_NAME = "appcfg";
	public static final String MENU_ZIP_FILE_NAME = "menu.zip";
	public static final String TEXT_FILE_NAME = "_text_";
	public static final String MENU_FILE_NAME = "_menu_";
	public static final String FILE_IMAGE_EXTENSION = ".jpg";
	public static final String FILE_MANIFEST_EXTENSION = ".manifest";
	
	public static final Language DEFAULT_LANGUAGE = Language.SPANISH;
	public static final int DEFAULT_BEEP_LENGTH_MSECS = 70;
	
}
