/*
 * Two public static strings that are not final, so any code can reassign them.
 */
package com.solratra.android.utils;

public class Config {
	public static String APP_ENTRY_PWD = "16180";
	public static String SCREENSAVER_PWD = "258";
}
