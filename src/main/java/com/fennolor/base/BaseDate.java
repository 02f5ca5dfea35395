/*
 * Plain data holders for ECG: an ECGData frame carries a frame number and a growable list of Wave
 * entries, each pairing an int data value with an int flag.
 */
package com.fennolor.base;

import java.util.ArrayList;
import java.util.List;

public class BaseDate {
	public static class Wave {
		public int data;
		public int flag;
	}

	public static class ECGData {
		public int frameNum;
		public List<Wave> data = new ArrayList<Wave>();
	}
}
