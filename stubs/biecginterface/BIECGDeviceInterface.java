/*
 * Stand-in for the 12-lead ECG vendor SDK (biecginterface): the device link over the USB serial port.
 * Its device side (setDeviceInfo, sendData) hands in the device's parameters and sample blocks;
 * HRDetect is a plain beat detector in place of the vendor's.
 */
package biecginterface;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps one shared instance behind getInterfaceObject, whose latest context receives the draw
 * broadcast from startGetData. sendData reaches the data callback only while translation is on,
 * and requestRecodInfoCmd answers only after setDeviceInfo. HRDetect counts rises past the first
 * sample plus adValue.
 */
public class BIECGDeviceInterface {
	private static BIECGDeviceInterface mInterface;
	private Context mContext;
	private IGetDataCallBack mDataCallBack;
	private IGetInfoCallBack mInfoCallBack;
	private DeviceInfoEntity mDeviceInfo;
	private volatile boolean mOpened = false;
	private volatile boolean mTranslate = false;
	private int mSampleRate;
	private int mADValue;
	private int mBaseline;
	private int mPrevious;
	private int mSamples;
	private int mLastBeat;

	public static synchronized BIECGDeviceInterface getInterfaceObject(Context context) {
		if (mInterface == null) {
			mInterface = new BIECGDeviceInterface();
		}
		mInterface.mContext = context;
		return mInterface;
	}

	public void setCallBack(IGetDataCallBack callBack) {
		mDataCallBack = callBack;
	}

	public void setInfoCallBack(IGetInfoCallBack callBack) {
		mInfoCallBack = callBack;
	}

	public void opentDevice(String path, DeviceType type, int baudrate) {
		mOpened = true;
	}

	// 连接忙：设备未打开
	public boolean isBLUETOOTH_STATE() {
		return !mOpened;
	}

	public void requestRecodInfoCmd() {
		if (mInfoCallBack != null && mDeviceInfo != null) {
			mInfoCallBack.GetDeviceInfo(mDeviceInfo);
		}
	}

	public void startGetData() {
		mTranslate = true;
		mContext.sendBroadcast(new Intent("ACTION_DRAW"));
	}

	public void TranslateData(boolean translate) {
		mTranslate = translate;
	}

	public void ClearBuffer() {
	}

	public void CloseDevice() {
		mOpened = false;
		mTranslate = false;
	}

	public void HRDetectInit(int sampleRate, int adValue) {
		mSampleRate = sampleRate;
		mADValue = adValue;
		mSamples = 0;
		mLastBeat = -1;
	}

	// 第一个点为基线；从低于 基线+adValue 升到不低于它为一次心跳；从第二次心跳起返回心率
	public int HRDetect(int sample) {
		if (mSamples++ == 0) {
			mBaseline = sample;
			mPrevious = sample;
		}
		int threshold = mBaseline + mADValue;
		boolean beat = mPrevious < threshold && sample >= threshold;
		mPrevious = sample;
		if (!beat) {
			return 0;
		}
		int heartRate = (mLastBeat < 0) ? 0 : 60 * mSampleRate / (mSamples - mLastBeat);
		mLastBeat = mSamples;
		return heartRate;
	}

	// 设备端：设备参数
	public void setDeviceInfo(DeviceInfoEntity deviceInfo) {
		mDeviceInfo = deviceInfo;
	}

	// 设备端：发送一块采样数据及其饱和标志
	public void sendData(int[] buff, int[] maxValueRemark) {
		if (mTranslate && mDataCallBack != null) {
			mDataCallBack.GetDataCallBack(buff, buff.length, maxValueRemark);
		}
	}
}
