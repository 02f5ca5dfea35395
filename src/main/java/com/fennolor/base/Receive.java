/*
 * Reads chunks from an Ireader on its own thread and appends each to the shared static
 * originalData for a parser to consume. The loop ends on stop, end of stream or an IOException,
 * which is reported through the callback only when stop was not set.
 */
package com.fennolor.base;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * 接收线程：把读到的数据整块追加到 originalData，由解析线程取用
 */
public class Receive extends BaseThread {
	public static Vector<Byte> originalData = new Vector<Byte>();
	private Ireader mReader;
	private IBaseCallBack mCallBack;

	public Receive(Ireader reader, IBaseCallBack callBack) {
		mReader = reader;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		super.run();
		byte[] buffer = new byte[1024];
		try {
			while (!stop) {
				// Pause is checked once per pass, before the read; the thread waits on this until
				// Continue notifies.
				synchronized (this) {
					if (pause) {
						wait();
					}
				}
				int size = mReader.read(buffer);
				if (size < 0) {
					break;
				}
				Byte[] chunk = new Byte[size];
				for (int i = 0; i < size; i++) {
					chunk[i] = buffer[i];
				}
				// Vector.addAll is synchronized, so each chunk lands in one step relative to other
				// Vector calls.
				originalData.addAll(Arrays.asList(chunk));
			}
		} catch (IOException e) {
			if (!stop) {
				mCallBack.onException(e.getMessage());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
