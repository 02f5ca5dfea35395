/*
 * Builds a BC401StateMachine and forwards start, stop, pause and resume to it. The reader, sender
 * and callback are kept from construction and handed to the machine only when startState runs.
 */
package com.fennolor.bc401;

import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;

public class BC401 {
	private BC401StateMachine mStateMachine;
	private Ireader mReader;
	private Isender mSender;
	private IBC401CallBack mCallBack;
	public BC401(Ireader reader,Isender sender,IBC401CallBack callBack){
		mReader = reader;
		mSender = sender;
		mCallBack = callBack;
		mStateMachine = BC401StateMachine.makeStateMachine();
	}
	
	public void startState(){
		mStateMachine.startStation(mReader,mSender, mCallBack);
	}
	public void stopState(){
		mStateMachine.stopStation();
	}
	public void pauseState(){
		mStateMachine.pauseStation();
	}
	public void continueState(){
		mStateMachine.continueStation();
	}
}
