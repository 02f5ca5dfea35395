/*
 * Stand-in for the 12-lead ECG vendor SDK (biecginterface): the vendor's filter is not rebuilt, so
 * data pass unfiltered; the 9 recorded leads are turned into the 12 leads plus the lead-off bits.
 */
package biecginterface;

import java.util.Arrays;

public class SmoothControl {
	public void InitAllSmooth(int sampleRate, int smoothL, boolean lSmooth, boolean hSmooth, float smoothP,
			DeviceType type, int flag, double derVal, int ts, int recoverTs, float resetFreq) {
	}

	public int[] SmoothData(int[] buff, int length) {
		return Arrays.copyOf(buff, length);
	}

	// 每点 9 个值（I, II, V1-V6, 脱落位）转成 13 个值（I, II, III, aVR, aVL, aVF, V1-V6, 脱落位）
	public int[] NineToThirteenData(int[] data, int baseValue) {
		int[] result = new int[data.length / 9 * 13];
		for (int i = 0, j = 0; j < result.length; i += 9, j += 13) {
			int lead1 = data[i] - baseValue;
			int lead2 = data[i + 1] - baseValue;
			result[j] = data[i];
			result[j + 1] = data[i + 1];
			result[j + 2] = lead2 - lead1 + baseValue;
			result[j + 3] = -(lead1 + lead2) / 2 + baseValue;
			result[j + 4] = lead1 - lead2 / 2 + baseValue;
			result[j + 5] = lead2 - lead1 / 2 + baseValue;
			System.arraycopy(data, i + 2, result, j + 6, 7);
		}
		return result;
	}
}
