/*
 * Adapts an InputStream to Ireader: read passes straight through, giving the stream's count or -1
 * at end of stream, and close prints rather than throws an IOException.
 */
package com.fennolor.base;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamReader implements Ireader {
	private InputStream mInputStream;

	public InputStreamReader(InputStream inputStream) {
		mInputStream = inputStream;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return mInputStream.read(buffer);
	}

	@Override
	public void close() {
		try {
			mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
