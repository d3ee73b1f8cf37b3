/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.solratra.android.widget;

public class ProgressDialogFragment 
{
}
