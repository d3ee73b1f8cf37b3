package com.solratra.android.enumeration;

/**
 * Outcome of an action as the screens show it: done or failed.
 */
public enum ResultCode {
	OK,
	KO
}
