/*
 * Collects byte sequences and strings for printed output: command bytes paired as _IN/_OUT,
 * accented vowels with their plain forms, and line-width limits.
 */
package com.solratra.android.utils;

public class Printer {

	// commands
    public static final byte[] LINE_BREAK = "\n".getBytes();
    public static final byte[] BOLD_IN = new byte[] { 0x1B, 0x21, 0x20 };
    public static final byte[] BOLD_OUT = new byte[] { 0x1B, 0x21, 0x00 };
    public static final byte[] CENTER_IN = new byte[] { 0x1B, 0x61, 0x01 };
    public static final byte[] CENTER_OUT = new byte[] { 0x1B, 0x61, 0x00 };
    public static final byte[] RIGHT_IN = new byte[] { 0x1B, 0x61, 0x32 };
    public static final byte[] RIGHT_OUT = new byte[] { 0x1B, 0x61, 0x00 };
    public static final byte[] INVERTED_IN = new byte[] { 0x1B, 0x21, 0x02 };
    public static final byte[] INVERTED_OUT = new byte[] { 0x1B, 0x21, 0x00 };  
    
    /**
     * Matched by index with ACCENTS_OFF, so both ten-entry arrays must keep the same order and
     * length.
     */
    public static final String[] ACCENTS_ON = new String[] { "á", "é", "í", "ó", "ú", "Á", "É", "Í", "Ó", "Ú"};
    public static final String[] ACCENTS_OFF = new String[] { "a", "e", "i", "o", "u", "A", "E", "I", "O", "U"};
        
	// line-related constants
	public static final int LINE_LENGTH_NORMAL = 32;
	public static final int LINE_LENGTH_BOLD = 16;
	/**
	 * Thirty-two characters, the same as LINE_LENGTH_NORMAL, so this separator fills one normal
	 * line.
	 */
	public static final byte[] LINE = "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-".getBytes();
    public static final char SPACE = ' ';
    
    public static final byte[] BMP_PRINT = new byte[]{(byte) 0x12, 0x2a};
	
}
