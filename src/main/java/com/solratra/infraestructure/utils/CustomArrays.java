/*
 * Copies a whole byte array, so later changes to one don't reach the other.
 */
package com.solratra.infraestructure.utils;

import java.util.Arrays;

public class CustomArrays {

	public static byte[] copyOf(byte[] original) {
		return Arrays.copyOf(original, original.length);
	}
}
