/*
 * Sink that sends a whole byte array, then can be closed.
 */
package com.fennolor.base;

import java.io.IOException;

public interface Isender {
	void send(byte[] data) throws IOException;

	void close();
}
