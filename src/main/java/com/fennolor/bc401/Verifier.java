/*
 * Scans the receive buffer for complete, checksum-valid packets and counts them, deleting stray
 * bytes before the first one so that it ends up at index 0.
 */
package com.fennolor.bc401;

import java.util.Vector;

public class Verifier {
	private static byte HEAD1 = (byte) 0x93;
	private static byte HEAD2 = (byte) 0x8E;
	
	//检验包的完整性和正确性
	public int checkIntactCnt(Vector<Byte> buffer) {
		int cnt = 0;
		int begin = 0;
		try {
			while (begin < buffer.size() - 6) {
				// index 0 and 1 is telegram head
				if (buffer.get(begin) == HEAD1
						&& buffer.get(begin + 1) == HEAD2) {

					// A type-0x05 packet is counted at once, without waiting for its full length
					// or checking its sum.
					if (buffer.get(begin + 5) == 0x05) {
						return cnt + 1;
					}

					int len = buffer.get(begin + 2) & 0xff;
					// The checksum sits at begin + 2 + len, so with len 4 a packet spans seven
					// bytes.
					int checkSumPosi = begin + 2 + 4 + len - 4;
					if (buffer.size() > checkSumPosi) {
						try {
							if (checkSum(buffer, begin + 2, checkSumPosi)) {
								begin = checkSumPosi + 1;
								cnt++;
							} else {
								// A bad sum drops one byte and the scan restarts at that position,
								// resynchronising on the next header.
								buffer.remove(begin);
							}
						} catch (Exception e) {
							e.printStackTrace();
							buffer.remove(begin);
						}
					} else {
						break;
					}

				} else {
					buffer.remove(begin);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cnt;
	}

	/**
	 * 累加和验证。
	 * 
	 * @param buffer
	 *            检验的包
	 * @param begin
	 *            第一位的索引
	 * @param end
	 *            校验码的索引
	 * @return 正确返回为真
	 */
	public boolean checkSum(Vector<Byte> buffer, int begin, int end) {
		byte total = 0;
		for (int i = begin; i < end; i++) {
			total += buffer.get(i);
		}
		if (total == buffer.get(end)) {
			return true;
		} else {
			return false;
		}
	}
}
