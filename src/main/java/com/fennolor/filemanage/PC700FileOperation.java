/*
 * Saves 12-lead ECG recordings to a file and loads them back for replay. saveECG12File writes
 * every int of every array in PC700ECG12Thread's ECG vector as 4-byte big-endian values.
 * loadECG12File reads file length divided by 4 ints into a concurrent queue and then clears
 * bStopReplay. Array boundaries are not stored, so the file is one flat stream of ints.
 */
package com.fennolor.filemanage;

import com.fennolor.pc700.ECG12Config;
import com.fennolor.pc700.PC700ECG12Thread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 12导联心电记录的保存与回放
 */
public class PC700FileOperation {
	public static volatile boolean bStopSave = false;//为 false 时测量数据记录到 PC700ECG12Thread.getEcgVector()
	public static volatile boolean bStopReplay = true;
	private static Queue<Integer> mReplayQueue = new ConcurrentLinkedQueue<Integer>();

	public static Queue<Integer> getReplayQueue() {
		return mReplayQueue;
	}

	// 把记录的每个值写入文件
	public static void saveECG12File(File file) throws IOException {
		Vector<int[]> ecgVector = PC700ECG12Thread.getEcgVector();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			// Holding the Vector's lock while iterating keeps other synchronized Vector calls from
			// changing it mid-loop.
			synchronized (ecgVector) {
				for (int[] data : ecgVector) {
					for (int value : data) {
						out.writeInt(value);
					}
				}
			}
		}
	}

	// 读入记录文件到回放队列
	public static void loadECG12File(File file) throws IOException {
		// Clearing first drops any values left over from an earlier load.
		mReplayQueue.clear();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// Trailing bytes beyond a multiple of 4 are ignored; for example a 10-byte file yields
			// 2 ints.
			for (long i = file.length() / 4; i > 0; i--) {
				mReplayQueue.add(in.readInt());
			}
		}
		// Set only after the queue is filled, and not at all if reading throws.
		bStopReplay = false;
	}

	public interface IFileOperateCallBack {
		void ECG12_ReplayConfig(ECG12Config config);

		void ECG12_HeartRateReplay(int HeartRate);

		void ECG12_ReplayData(ECG12Config.ECG12Data[] tlist, int baseValue);
	}
}
