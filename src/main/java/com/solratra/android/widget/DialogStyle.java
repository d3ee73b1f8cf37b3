/*
 * Defines two constants, CANCELABLE and NON_CANCELABLE, for choosing a dialog style.
 */
package com.solratra.android.widget;

public enum	DialogStyle
{
	CANCELABLE,
	NON_CANCELABLE
}
