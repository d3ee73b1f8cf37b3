/*
 * Hashes a file with MD5 by streaming it in 8 KB chunks, then formats the 16-byte digest as hex.
 */
package com.solratra.infraestructure.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Files {

	/**
	 * @return the file's MD5 as upper-case hex
	 */
	public static String getMD5HashFromFile(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				md5.update(buffer, 0, read);
			}
		} finally {
			// Closing in finally releases the file even when a read throws.
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			// %02X pads each byte to two digits, so 0x0A gives 0A and the result is 32 characters
			// long.
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
