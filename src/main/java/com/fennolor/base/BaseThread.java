/*
 * Base for worker threads; Stop also calls Continue so a thread blocked while paused wakes up and
 * sees stop.
 */
package com.fennolor.base;

/**
 * 工作线程的基类：stop 结束线程，pause 时子类在 this 上等待
 */
public class BaseThread extends Thread {
	protected volatile boolean stop = false;
	protected volatile boolean pause = false;

	public void Stop() {
		stop = true;
		Continue();
	}

	public void Pause() {
		pause = true;
	}

	public synchronized void Continue() {
		pause = false;
		notifyAll();
	}
}
