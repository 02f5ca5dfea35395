/*
 * Drives a device over a serial port at a fixed device path and baud rate. It wires the port's
 * streams to three worker threads: one receives bytes, one sends commands, and one analyses data;
 * the receive and analyse threads share one callback. A single static instance holds the port,
 * streams and threads. Start opens the port, replaces any running threads, then wakes the device,
 * while Stop closes the streams and port before stopping the threads. ECG12 measurement replaces
 * this pipeline with a dedicated thread and restores it afterwards.
 */
package com.fennolor.pc700;

import android.content.Context;
import android.serialport.SerialPort;

import com.fennolor.base.InputStreamReader;
import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.OutputStreamSender;
import com.fennolor.base.Receive;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class PC700 {
    private Receive mRecvTh;
    private AnalyseData mAnalyseTh;
    private SendCMDThread mSendTh;
    private PC700ECG12Thread mEcg12Thread;
    private IPC700CallBack mCallBack;
    private Ireader mReader;
    private Isender mSender;
    private SerialPort mSerialPort;

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static PC700 mPC700;

    /**
     * Read only when an ECG12 thread is created, so it holds whichever context the latest
     * getInstance call passed.
     */
    private static Context mContext;

    /**
     * @param backCall
     * @return a PC700 object with a singleton pattern
     * @throws InvalidParameterException
     * @throws SecurityException
     * @throws IOException
     */
    public  static PC700 getInstance(Context context, IPC700CallBack backCall)
            throws InvalidParameterException, SecurityException,
            IOException {
        // The context is overwritten on every call, but the callback is captured only when the
        // instance is first built. Callbacks passed to later calls are ignored.
        mContext = context;
        if (null == mPC700) {
            mPC700 = new PC700(backCall);
        }
        return mPC700;
    }

    private PC700(IPC700CallBack backCall) {
        mCallBack = backCall;
    }


    private void initSerialPort() throws InvalidParameterException, SecurityException,
            IOException {
        // An already open port is reused, but the reader and sender are rebuilt from its streams
        // on each call.
        if (null == mSerialPort) {
            mSerialPort = new SerialPort(new File(
                    "/dev/ttyMT1"),
                    460800);
        }

        mReader = new InputStreamReader(mSerialPort.getInputStream());
        mSender = new OutputStreamSender(mSerialPort.getOutputStream());
    }

    public void Start() throws InvalidParameterException, SecurityException,
            IOException {
        initSerialPort();
        // Each old thread is stopped before it is replaced, so calling Start twice still leaves
        // one thread of each kind.
        if (mRecvTh != null) {
            mRecvTh.Stop();
            mRecvTh = null;
        }
        mRecvTh = new Receive(mReader, mCallBack);
        mRecvTh.start();

        if (mSendTh != null) {
            mSendTh.Stop();
            mSendTh = null;
        }
        mSendTh = new SendCMDThread(mSender);
        mSendTh.setName("sendcmd thread");
        mSendTh.start();


        if (mAnalyseTh != null) {
            mAnalyseTh.Stop();
            mAnalyseTh = null;
        }
        mAnalyseTh = new AnalyseData(mCallBack);
        mAnalyseTh.setName("analyse thread");
        mAnalyseTh.start();

        // Runs after the sender thread exists, so the handshake and version query it queues have a
        // thread to go to.
        wakeUp();

    }

    public void Stop() {
        if (mSender != null) {
            mSender.close();
            mSender = null;
        }
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }

        if (mAnalyseTh != null) {
            mAnalyseTh.Stop();
            mAnalyseTh = null;
        }
        if (mSendTh != null) {
            mSendTh.Stop();
            mSendTh = null;
        }
        // Only the receive thread is also interrupted, which can wake it if it is blocked.
        if (mRecvTh != null) {
            mRecvTh.Stop();
            mRecvTh.interrupt();
            mRecvTh = null;
        }
        System.gc();
    }

    /**
     * Only receiving and analysis are paused; the command sender keeps running.
     */
    public void Pause() {
        if (mRecvTh != null) {
            mRecvTh.Pause();
        }
        if (mAnalyseTh != null) {
            mAnalyseTh.Pause();
        }
    }

    public void Continue() {
        if (mRecvTh != null) {
            mRecvTh.Continue();
        }
        if (mAnalyseTh != null) {
            mAnalyseTh.Continue();
        }
    }


    public SendCMDThread getSendCMDThread() {
        return mSendTh;
    }

    public void startECG12Measure() {
        if (mSendTh != null) {
            mSendTh.ecg12_StartMeasure();
        }

        // The start command is handed to the sender first, because Stop then shuts down the port
        // and all three threads before the ECG12 thread starts.
        Stop();
        if (mEcg12Thread != null) {
            mEcg12Thread.Stop();
            mEcg12Thread = null;
        }
        mEcg12Thread = new PC700ECG12Thread(mContext, mCallBack);
        mEcg12Thread.Start();
    }

    public void stopECG12Measure() throws InvalidParameterException, SecurityException, IOException {
        if (mEcg12Thread != null) {
            mEcg12Thread.Stop();
            mEcg12Thread = null;
        }
        if (mCallBack != null) {
            mCallBack.ECG12_StopMeasure();
        }
        // Start reopens the port and sends the handshake before the stop command is handed to the
        // new sender thread.
        Start();
        if (mSendTh != null) {
            mSendTh.ecg12_StopMeasure();
        }

        System.gc();
    }

    public SerialPort getSerialPort() {
        return mSerialPort;
    }

    public void wakeUp() {
        try {
            // Writes 80 zero bytes and then waits 600 ms before the handshake and version query.
            // The caller is blocked for at least that long, even when no port is open. Errors are
            // printed rather than thrown.
            byte[] b = new byte[80];
            Arrays.fill(b, (byte) 0);
            if (mSerialPort != null) {
                mSerialPort.getOutputStream().write(b);
            }
            Thread.sleep(600);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mSendTh != null) {
            mSendTh.sendHandShakePackage();
            mSendTh.queryVersion();
        }
    }

    public void sleep() {
        if (mSendTh != null) {
            mSendTh.sendSleepMachine();
        }
    }

    /**
     * Returned only through getVersionInfo.
     */
    private String mVersionCode = "1.2";
    private String mUpdeMessage = "增加蓝牙尿液分析仪";

    public String getVersionInfo() {
        return "VersionCode=" + mVersionCode + "\n" + "UpdaeMessage:" + mUpdeMessage;
    }
}
