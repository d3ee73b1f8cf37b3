/*
 * Two public static fields that any code can read or replace; both are null until set.
 */
package com.solratra.android.utils;

import com.solratra.business.features.ActionResult;
import com.solratra.business.menu.POSWindowElement;

public class Exchanger {
	
	public static ActionResult actionResult = null;
	public static POSWindowElement windowElement = null;
}
