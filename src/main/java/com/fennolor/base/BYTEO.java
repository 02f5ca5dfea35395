/*
 * Splits a byte into its high and low four-bit halves, each 0 to 15, using an unsigned shift and a
 * mask.
 */
package com.fennolor.base;

public class BYTEO {
	public static int getH4(byte b) {
		return (b >>> 4) & 0x0F;
	}

	public static int getL4(byte b) {
		return b & 0x0F;
	}
}
