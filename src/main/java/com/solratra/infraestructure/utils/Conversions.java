package com.solratra.infraestructure.utils;

public class Conversions {

	/**
	 * @return the integer the text holds, -1 if it holds none (null included)
	 */
	public static int stringToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * "0A1B" gives {0x0A, 0x1B}. The text must hold an even number of hex digits.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
