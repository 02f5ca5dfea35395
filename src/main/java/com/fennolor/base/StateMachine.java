/*
 * Runs a hierarchy of states on its own HandlerThread. addState records each state's parent, and
 * start() enters the initial chain from the root down. Each message is then offered to the active
 * states from the deepest outward until one returns true. transitionTo and
 * transitionToHaltingState only record a request, and performTransitions applies it once the
 * message is done. Both start() and message handling hold the machine's lock, so a message posted
 * while the initial states are entered waits until they are all active.
 */
package com.fennolor.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分层状态机：消息在自己的 HandlerThread 上处理，当前状态不处理时交给父状态；
 * 处理消息时请求的状态切换在消息处理完之后进行
 */
public class StateMachine {
	private HandlerThread mThread;
	private Handler mHandler;
	/**
	 * Maps each state to its parent, with null for a root; a state never added also looks up as
	 * null and so acts as a root.
	 */
	private Map<State, State> mParents = new HashMap<State, State>();
	private List<State> mActiveStates = new ArrayList<State>();// 从根状态到当前状态
	private State mInitialState;
	private State mDestState;
	private boolean mHalting = false;

	protected StateMachine(String name) {
		mThread = new HandlerThread(name);
	}

	public void addState(State state) {
		addState(state, null);
	}

	public void addState(State state, State parent) {
		mParents.put(state, parent);
	}

	public void setInitialState(State state) {
		mInitialState = state;
	}

	// 初始状态链在调用线程上进入；进入时发出的消息等它进入完再处理
	public synchronized void start() {
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				synchronized (StateMachine.this) {
					for (int i = mActiveStates.size() - 1; i >= 0; i--) {
						if (mActiveStates.get(i).processMessage(msg)) {
							break;
						}
					}
					performTransitions();
				}
			}
		};
		transitionTo(mInitialState);
		performTransitions();
	}

	public void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public void transitionTo(State destState) {
		mDestState = destState;
	}

	public void transitionToHaltingState() {
		mHalting = true;
	}

	protected void halting() {
	}

	private void performTransitions() {
		// Halting outranks any pending destination: every active state exits deepest first, then
		// halting() runs and the looper thread quits.
		if (mHalting) {
			while (!mActiveStates.isEmpty()) {
				mActiveStates.remove(mActiveStates.size() - 1).exit();
			}
			halting();
			mThread.quit();
			return;
		}
		if (mDestState == null) {
			return;
		}
		// 目标状态及其未激活的祖先，直到最近的激活祖先（目标自身除外）
		List<State> enterStates = new ArrayList<State>();
		State state = mDestState;
		mDestState = null;
		do {
			enterStates.add(0, state);
			state = mParents.get(state);
		} while (state != null && !mActiveStates.contains(state));
		// Example: active [root, child] and target child gives enterStates [child], stops at root
		// (index 0), keep 1, so child exits and re-enters; target root reaches null, keep 0, so
		// child and root exit and root re-enters.
		int keep = (state == null) ? 0 : mActiveStates.indexOf(state) + 1;
		while (mActiveStates.size() > keep) {
			mActiveStates.remove(mActiveStates.size() - 1).exit();
		}
		for (State enter : enterStates) {
			mActiveStates.add(enter);
			enter.enter();
		}
	}
}
