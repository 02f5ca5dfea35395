/*
 * Base state for a message-driven state machine; enter and exit do nothing and processMessage
 * returns false by default.
 */
package com.fennolor.base;

import android.os.Message;

public class State {
	public void enter() {
	}

	public void exit() {
	}

	public boolean processMessage(Message msg) {
		return false;
	}
}
