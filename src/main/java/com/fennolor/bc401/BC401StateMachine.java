/*
 * Runs three worker threads through a chain of nested states: root over receive over analyse over
 * send. The receive thread reads through the reader, the analyse thread takes the callback, and
 * the send thread writes through the sender. Each of the three lower states starts its own thread
 * on enter, replacing any earlier one. On its exception message, each of them reports to the
 * callback and moves to itself. The root's close message halts the machine, which stops every
 * thread and drops the states.
 */
package com.fennolor.bc401;

import android.os.Message;

import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.Receive;
import com.fennolor.base.State;
import com.fennolor.base.StateMachine;

class BC401StateMachine extends StateMachine {

	private static final String TAG = "stateMachine";
	private static final String MACHINE_NAME = "BC401StateMachine";

	/**
	 * These codes are carried in Message.what. Each exception code is handled only by its matching
	 * state, and MSG_MACHINE_CLOSE only by RootState.
	 */
	public static final byte MSG_ROOT_STATE = 0;
	public static final byte MSG_RECEIVE_STATE = 1;
	public static final byte MSG_ANALYSE_STATE = 2;
	public static final byte MSG_SEND_STATE = 3;
	public static final byte MSG_RECEIVE_EXCEPTION = 4;
	public static final byte MSG_ANALYSE_EXCEPTION = 5;
	public static final byte MSG_SEND_EXCEPTION = 6;
	public static final byte MSG_MACHINE_CLOSE = 7;
	private Receive mRecvTh;
	private AnalyseData mAnalyseTh;
	private SendCMDThread mSendTh;
	private Ireader mReader;
	private Isender mSender;
	private State mRootState;
	private State mAnalyseState;
	private State mReceiveState;
	private State mSendState;
	/**
	 * Each makeStateMachine call replaces this reference, and getStateMachine returns the latest
	 * one.
	 */
	private static BC401StateMachine mStateMachine;
	private IBC401CallBack mCallBack;

	public static BC401StateMachine makeStateMachine() {
		mStateMachine = new BC401StateMachine(MACHINE_NAME);
		return mStateMachine;
	}

	protected BC401StateMachine(String name) {
		super(name);

		// The states must exist before addState runs, or null objects would be registered.
		initState();

		// Each state is added as the child of the one before it, which gives the chain root,
		// receive, analyse, send.
		addState(mRootState);
		addState(mReceiveState, mRootState);
		addState(mAnalyseState, mReceiveState);
		addState(mSendState, mAnalyseState);

		// The machine starts at the deepest state in the chain rather than at the root.
		setInitialState(mSendState);
	}

	private void initState() {
		if (mRootState != null || mAnalyseState != null || mReceiveState != null || mSendState != null) {
			mRootState = null;
			mAnalyseState = null;
			mReceiveState = null;
			mSendState = null;
		}
		mRootState = new RootState();
		mAnalyseState = new AnalyseState();
		mReceiveState = new ReceiveState();
		mSendState = new SendState();
	}

	public static BC401StateMachine getStateMachine() {
		return mStateMachine;
	}

	/**
	 * These fields are set before start because the states' enter methods read them when they
	 * build their threads.
	 */
	public void startStation(final Ireader reader,final Isender sender,final IBC401CallBack callBack) {
		mCallBack = callBack;
		mSender = sender;
		mReader = reader;
		mStateMachine.start();
	}

	public void stopStation() {
		sendMessage(MSG_MACHINE_CLOSE);
	}
	
	/**
	 * Only the receive and analyse threads are paused; the send thread keeps running. The null
	 * checks cover threads not yet created or already cleared by halting.
	 */
	public void pauseStation(){
		if(mRecvTh != null){
			mRecvTh.Pause();
		}
		if(mAnalyseTh != null){
			mAnalyseTh.Pause();
		}
	}
	
	public void continueStation(){
		if(mRecvTh != null){
			mRecvTh.Continue();
		}
		if(mAnalyseTh != null){
			mAnalyseTh.Continue();
		}
	}

	class RootState extends State {
		@Override
		public void enter() {
		}

		@Override
		public boolean processMessage(Message message) {
			switch (message.what) {
			case MSG_MACHINE_CLOSE:
				transitionToHaltingState();
				break;
			default:
				// Any message other than close that this state processes restarts all three
				// threads together.
				initReceiveThread();
				initAnalyseThread();
				initSendThread();
				break;
			}
			return true;
		}

		@Override
		public void exit() {
		}
	}

	class ReceiveState extends State {
		@Override
		public void enter() {
			initReceiveThread();
		}

		@Override
		public boolean processMessage(Message message) {
			switch (message.what) {
			case MSG_RECEIVE_EXCEPTION:
				mCallBack.onException("receive exception");
				// After reporting, the state moves to itself; its enter method is what builds the
				// new receive thread.
				transitionTo(mReceiveState);
				return true;
			default:
				return false;
			}
		}

	}

	class AnalyseState extends State {
		@Override
		public void enter() {
			initAnalyseThread();
		}

		@Override
		public boolean processMessage(Message message) {
			switch (message.what) {
			case MSG_ANALYSE_EXCEPTION:
				mCallBack.onException("analyse exception");
				transitionTo(mAnalyseState);
				return true;
			default:
				return false;
			}
		}
	}

	class SendState extends State {
		@Override
		public void enter() {
			initSendThread();
		}

		@Override
		public boolean processMessage(Message message) {
			switch (message.what) {
			case MSG_SEND_EXCEPTION:
				mCallBack.onException("send command exception");
				transitionTo(mSendState);
				return true;
			default:
				return false;
			}
		}
	}

	private void initSendThread() {
		// Any earlier send thread is stopped and dropped before a new one is started with the
		// current sender.
		if (mSendTh != null) {
			mSendTh.Stop();
			mSendTh = null;
		}
		mSendTh = new SendCMDThread(mSender);
		mSendTh.setName("sendcmd thread");
		mSendTh.start();
	}

	private void initAnalyseThread() {
		if (mAnalyseTh != null) {
			mAnalyseTh.Stop();
			mAnalyseTh = null;
		}
		mAnalyseTh = new AnalyseData(mCallBack);
		mAnalyseTh.setName("analyse thread");
		mAnalyseTh.start();
	}

	private void initReceiveThread() {
		if (mRecvTh != null) {
			mRecvTh.Stop();
			mRecvTh = null;
		}
		mRecvTh = new Receive(mReader,mCallBack);
		// Unlike the send and analyse threads, this thread is started without a name.
		mRecvTh.start();
	}

	@Override
	protected void halting() {
		// The threads are stopped in the order analyse, send, receive, and each field is cleared
		// so a later pause or continue does nothing.
		super.halting();
		if (mAnalyseTh != null) {
			mAnalyseTh.Stop();
			mAnalyseTh = null;
		}
		if (mSendTh != null) {
			mSendTh.Stop();
			mSendTh = null;
		}
		if (mRecvTh != null) {
			mRecvTh.Stop();
			mRecvTh = null;
		}
		mRootState = null;
		mAnalyseState = null;
		mReceiveState = null;
		mSendState = null;
	}
}
