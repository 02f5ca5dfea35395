/*
 * Adapts an OutputStream to Isender: send writes the array and then flushes so the bytes leave any
 * buffering at once, and close prints rather than throws an IOException.
 */
package com.fennolor.base;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamSender implements Isender {
	private OutputStream mOutputStream;

	public OutputStreamSender(OutputStream outputStream) {
		mOutputStream = outputStream;
	}

	@Override
	public void send(byte[] data) throws IOException {
		mOutputStream.write(data);
		mOutputStream.flush();
	}

	@Override
	public void close() {
		try {
			mOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
