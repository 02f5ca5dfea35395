/*
 * Source that fills a byte buffer and returns the count read.
 */
package com.fennolor.base;

import java.io.IOException;

public interface Ireader {
	int read(byte[] buffer) throws IOException;

	void close();
}
