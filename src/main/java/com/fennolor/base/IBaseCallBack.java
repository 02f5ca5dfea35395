/*
 * Callback through which a worker thread reports an exception message, as Receive does on read
 * failure.
 */
package com.fennolor.base;

public interface IBaseCallBack {
	void onException(String message);
}
