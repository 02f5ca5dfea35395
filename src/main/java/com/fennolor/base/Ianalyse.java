/*
 * Declares a single analysis step that may throw any exception.
 */
package com.fennolor.base;

public interface Ianalyse {
	void analyse() throws Exception;
}
