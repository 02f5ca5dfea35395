/*
 * Replays recorded 12-lead ECG samples by pulling fixed-size blocks of ints from the shared replay
 * queue in PC700FileOperation and passing them to the file-operation callback. Start first sends a
 * fixed device configuration and resets heart-rate detection, then runs a worker thread. The
 * worker turns each 13-int sample into one wave entry, feeds one value to heart-rate detection,
 * and paces the blocks to roughly the sample rate. Replay ends when the shared bStopReplay flag is
 * set, either by Stop or when the queue runs short.
 */
package com.fennolor.pc700;

import android.content.Context;

import biecginterface.BIECGDeviceInterface;

import com.fennolor.base.BaseThread;
import com.fennolor.filemanage.PC700FileOperation;

public class PC700ECG12RePlay {

    private static final String TAG = "frf";
    private PC700FileOperation.IFileOperateCallBack mCallback;
    /**
     * Static, so all instances share it, and each constructor replaces it.
     */
    private static BIECGDeviceInterface mBiInterface;

    private int mBaseValue = 0;
    private int mAdValue = 0;
    private int mSampleRate = 0;


    public PC700ECG12RePlay(Context context, PC700FileOperation.IFileOperateCallBack callback) {
        mCallback = callback;
        mBiInterface = BIECGDeviceInterface.getInterfaceObject(context);
    }

    private void startReplay() {
        initECGConfig();
        if (getDataThread != null) {
            getDataThread.Stop();//只停旧线程，回放标志和已载入的数据留给新线程
        }
        getDataThread = new MyThread();
        getDataThread.start();
    }

    /**
     * The heart-rate detector is initialised with 500 Hz and AD 262 before any sample reaches
     * HRDetect, and the callback gets the config before the data thread starts.
     */
    private void initECGConfig() {
        ECG12Config config = new ECG12Config();
        config.ADValue = 262;
        config.BaseValue = 32768;
        config.OneSamplingByte = 0X10;
        config.SampleRate = 500;
        config.ChannelNum = 9;
        mBaseValue = config.BaseValue;
        mAdValue = config.ADValue;
        mSampleRate = config.SampleRate;
        mBiInterface.HRDetectInit(mSampleRate, mAdValue);
        mCallback.ECG12_ReplayConfig(config);
    }

    private MyThread getDataThread;
    /**
     * Samples per block; each sample takes 13 ints in the queue, so a full block is 260 ints.
     */
    int avgCollectCount = 20;

    private class MyThread extends BaseThread {
        @Override
        public void run() {
            super.run();
            setName("replayECGData Thread");

            try {
                sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The loop exits when this thread is stopped or when the shared bStopReplay flag is
            // set.
            while (!stop && !PC700FileOperation.bStopReplay) {
                try {
                    int length = PC700FileOperation.getReplayQueue().size();
                    int tbuf[] = null;
                    // Example: with 100 ints left, the block is the last one, all 100 are polled,
                    // and 100 / 13 gives 7 samples. The remaining 9 ints are dropped.
                    boolean bLastBlock = length < 13 * avgCollectCount;
                    if (bLastBlock) {
                        tbuf = new int[length];
                    } else {
                        tbuf = new int[avgCollectCount * 13];
                    }

                    for (int i = 0; i < tbuf.length; i++) {
                        tbuf[i] = PC700FileOperation.getReplayQueue().poll();
                    }
                    int collectSize = tbuf.length / 13;
                    ECG12Config.ECG12Data[] tWave = new ECG12Config.ECG12Data[collectSize];

                    long preTime = System.currentTimeMillis();
                    for (int i = 0; i < collectSize; i++) {
                        if (PC700FileOperation.bStopReplay) {
                            break;
                        }

                        //心率检测
                        int hr = tbuf[i * 13 + 2];
                        // Value at offset 2 of each sample is the one fed to heart-rate detection;
                        // only positive results are reported.
                        int avghr = mBiInterface.HRDetect(hr);
                        if (avghr > 0) {
                            mCallback.ECG12_HeartRateReplay(avghr);
                        }

                        tWave[i] = new ECG12Config.ECG12Data();
                        // Only the first 12 of the 13 ints per sample are copied into the wave.
                        for (int n = 0; n < 12; n++) {
                            tWave[i].buf[n] = tbuf[i * 13 + n];
                        }

                    }

                    mCallback.ECG12_ReplayData(tWave, mBaseValue);
                    // A short block means the queue is drained, so setting the flag ends this loop
                    // after the data is sent.
                    if (bLastBlock) {
                        PC700FileOperation.bStopReplay = true;
                    }
                    long nextTime = System.currentTimeMillis();

                    // 1000 / (500 / 20.0) = 40 ms per block of 20 samples, minus 2, so the thread
                    // sleeps 38 ms.
                    if ((nextTime - preTime) < 2) {
                        sleep((long) (1000 / (mSampleRate / (double) avgCollectCount)) - 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The queue is cleared only when the loop ended through bStopReplay, not through this
            // thread's own stop.
            if (!stop && PC700FileOperation.getReplayQueue() != null) {
                PC700FileOperation.getReplayQueue().clear();
            }
        }

    }

    public void Start() {
        startReplay();
    }

    public void Stop() {
        // The thread itself is not stopped here; it leaves its loop on the next check of
        // bStopReplay.
        PC700FileOperation.bStopReplay = true;
        getDataThread = null;
    }
}
