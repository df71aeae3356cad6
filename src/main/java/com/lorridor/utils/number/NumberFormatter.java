package com.lorridor.utils.number;

import java.math.BigInteger;

public class NumberFormatter {

	/**
	 * Formats the value as "0x" and upper case hex digits, zero-padded to the given count.
	 */
	public static String formatHexadecimal(BigInteger value, int digits) {
		return "0x" + pad(value.toString(16).toUpperCase(), digits); //$NON-NLS-1$
	}

	/**
	 * Formats the value as binary digits, zero-padded to the given width.
	 */
	public static String formatBinary(BigInteger value, int width) {
		return pad(value.toString(2), width);
	}

	/**
	 * Parses hex text, with or without "0x".
	 * 
	 * @throws NumberFormatException for text that is no hex number
	 */
	public static BigInteger hexadecimalToBigInt(String text) {
		String digits = text.trim();
		if (digits.startsWith("0x") || digits.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			digits = digits.substring(2);
		}
		return new BigInteger(digits, 16);
	}

	private static String pad(String digits, int width) {
		StringBuilder sb = new StringBuilder();
		for (int i = digits.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(digits).toString();
	}
}
