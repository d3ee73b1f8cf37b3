package com.solratra.infraestructure.utils;

import com.solratra.android.utils.Constants;

import java.math.BigDecimal;

public class Maths {

	/**
	 * An amount typed with a point or a comma, in cents: "10" gives 1000 and "10,5" gives 1050.
	 * Throws NumberFormatException or ArithmeticException for text that is no amount in cents.
	 */
	public static int getValueInCents(String amount) {
		return new BigDecimal(amount.trim().replace(Constants.COMA, Constants.POINT))
				.movePointRight(2).intValueExact();
	}

	public static boolean doublesAreEqual(double a, double b) {
		return Math.abs(a - b) < Constants.FLOATING_POINT_PRECISION;
	}

	/**
	 * The remainder of value divided by module. A remainder that only float error keeps from
	 * module (0.3 % 0.1 gives 0.0999...) is a whole multiple and gives 0.
	 */
	public static double doubleModule(double value, double module) {
		double rest = value % module;
		return doublesAreEqual(Math.abs(rest), Math.abs(module)) ? 0 : rest;
	}

	public static boolean isNumeric(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
