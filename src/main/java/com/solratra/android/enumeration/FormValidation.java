/*
 * Three validation modes for a form: none, a single value, or an interval.
 */
package com.solratra.android.enumeration;

public enum FormValidation {
    NO_VALIDATION,
    SINGLE_VALUE,
    INTERVAL;
}
