/*
 * Computes and checks an 8-bit CRC over packet bytes: checkCRC folds buffer[begin..end-1] through
 * crc8 and compares the result with buffer[end], while getCRC stores the CRC of cmd[0..len-2] in
 * the last byte.
 */
package com.fennolor.base;

import java.util.Vector;

/**
 * 包校验：CRC-8/Maxim（多项式 0x8C 反射，初值 0），从包头 0xAA 算到 CRC 之前一字节
 */
public abstract class BaseProtocol {
	public abstract int checkIntactCnt(Vector<Byte> buffer);

	public boolean checkCRC(Vector<Byte> buffer, int begin, int end) {
		byte crc = 0;
		for (int i = begin; i < end; i++) {
			crc = crc8(crc, buffer.get(i));
		}
		return crc == buffer.get(end);
	}

	public static void getCRC(byte[] cmd, int len) {
		byte crc = 0;
		for (int i = 0; i < len - 1; i++) {
			crc = crc8(crc, cmd[i]);
		}
		cmd[len - 1] = crc;
	}

	private static byte crc8(byte crc, byte data) {
		// Masking with 0xFF undoes the sign extension of the byte XOR, so the right shifts below
		// bring in zeros.
		int c = (crc ^ data) & 0xFF;
		for (int i = 0; i < 8; i++) {
			c = (c & 0x01) != 0 ? (c >>> 1) ^ 0x8C : c >>> 1;
		}
		return (byte) c;
	}
}
