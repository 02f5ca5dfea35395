/*
 * Drives a 12-lead ECG capture over a serial device. Start opens the port, and a background thread
 * counts down before asking the device to stream. GetDeviceInfo builds the config, creates the
 * shared SmoothControl filter and initialises heart-rate detection. Until that filter exists and
 * an ACTION_DRAW broadcast has set TimmerInit, GetDataCallBack drops samples. Each accepted buffer
 * is smoothed, laid out as 13-int frames and passed to getECGData, which records it and reports
 * lead fall-off, heart rate, saturation and wave points to IPC700CallBack. Stop closes the device
 * and nulls the static interface, which other threads copy and check before use.
 */
package com.fennolor.pc700;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import biecginterface.BIECGDeviceInterface;
import biecginterface.DeviceInfoEntity;
import biecginterface.DeviceType;
import biecginterface.IGetDataCallBack;
import biecginterface.IGetInfoCallBack;
import biecginterface.SmoothControl;

import com.fennolor.filemanage.PC700FileOperation;

import java.util.Vector;

public class PC700ECG12Thread implements IGetDataCallBack, IGetInfoCallBack{
	private static final String TAG = "PC700ECG12Thread";
	private Context mContext;
	private IPC700CallBack mCallback;
	/**
	 * Instance field that starts false, so every constructor call registers the receiver; Stop
	 * unregisters that single registration.
	 */
	private boolean bRegister = false;
	private MyBroadCastReceiver mReceiver;
	/**
	 * Static, so all instances and getEcgVector share the recorded buffers; each entry is one
	 * processed buffer of 13-int frames.
	 */
	private static Vector<int[]> mEcgVec = new Vector<int[]>();
	/**
	 * Static and nulled by Stop; code on other threads copies it to a local first, so the null
	 * check and the later calls see the same object.
	 */
	private static BIECGDeviceInterface mBiInterface;
	private int mBaseValue = 0;
	private int mADValue = 0;
	private static int mSampleRate = 0;

	public PC700ECG12Thread(Context context, IPC700CallBack callback) {
		mContext = context;
		mCallback = callback;
		mReceiver = new MyBroadCastReceiver();

		if (!bRegister) {
			IntentFilter ift = new IntentFilter();
			ift.addAction("MESSAGE_DEVICE_CLOSE");
			ift.addAction("action_UsbSerialport_Opend");
			ift.addAction("com.bi.www.stop.answer");
			ift.addAction("ACTION_DRAW");
			ift.addAction("com.bi.www.isBI");
			mContext.registerReceiver(mReceiver, ift);
			bRegister = true;
		}
		
		mBiInterface = BIECGDeviceInterface.getInterfaceObject(context);
	}

	public class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_DRAW changes state here.
			if (action.equals("ACTION_DRAW")) {
				startGetECG12Data();
			} else if (action.equals("action_UsbSerialport_Opend")) {
	
			}
		}
	}
	
	private static int mTimeout = 0;
	// 允许处理数据并通知开始测量
	private void startGetECG12Data(){
						
		// Opens the gate in GetDataCallBack; buffers that arrive before this broadcast are
		// discarded.
		TimmerInit = true;
		mCallback.ECG12_StartMeasure();
	}
	
	public void Start() {
		// 打开串口
		mTimeout = 0;
		mBiInterface.setCallBack(this);
		mBiInterface.setInfoCallBack(this);
		mBiInterface.opentDevice("/dev/ttyMT1", DeviceType.UsbSerialPort, 460800);
		new Thread(new Runnable() {

			@Override
			public void run() {
				//倒数倒计时
				for(int i = 3; i >= 0; i--){
					try {
						Thread.sleep(1000);
						mCallback.ECG12_PrepareMeasure(i);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Requests record info and starts data once the device is not in Bluetooth state.
				// While it is in that state, the loop waits 1.5 s up to three times, about 4.5 s,
				// then gives up without starting. A null interface means Stop ran, so the loop
				// exits.
				while (true) {
					BIECGDeviceInterface biInterface = mBiInterface;//Stop() 置空后不再取数据
					if (biInterface == null) {
						break;
					} else if (!biInterface.isBLUETOOTH_STATE()) {
						biInterface.requestRecodInfoCmd();
						biInterface.startGetData();
						break;
					} else {
						try {
							if (mTimeout < 3) {
								mTimeout++;
								Thread.sleep(1500);
							} else {
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private int mLead = 0;
	int byLength = 0;
	/**
	 * Reused for each frame's saturation text and cleared at the start of every frame.
	 */
	StringBuffer stringBuffer = new StringBuffer();
	// 画心电图
	private void getECGData(int nArr[], int nDisplayArr[]) {
		setEcgData(nArr);

		// 检测导联脱落
		checkLeadfall(nArr);

		mLead = 0;
		BIECGDeviceInterface biInterface = mBiInterface;//Stop() 可在别的线程置空
		if (nArr != null) {
			int length = nArr.length / 13;
			ECG12Config.ECG12Data tWave[] = new ECG12Config.ECG12Data[length];
			int avghr = 0;
			for (int i = 0; i < length; i++) {
				mLead = 0;
				// 测心率
				avghr = (biInterface == null) ? 0 : biInterface.HRDetect(nArr[i * 13 + 10]);

				if (avghr > 0) {
					 mCallback.ECG12_GetHeartRate(avghr);	
				}
				boolean bSatulate = false;
				stringBuffer.delete(0, stringBuffer.length());
				// 导联信号饱和
				if (nDisplayArr != null) {
					// Shifting left 23 moves bit 8 into the sign bit, so a negative value means
					// that bit is set. Each later shift by 1 tests the next lower bit, down to bit
					// 0 for V6. The shifts overwrite the array entry. Every lead except III is
					// skipped when its mFallMark slot is 1.
					nDisplayArr[i] <<= 23; // 23 为III导联的饱和标志
					if (nDisplayArr[i] < 0) {
						stringBuffer.append("III,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V1
					if (nDisplayArr[i] < 0 && mFallMark[3] != 1) {
						stringBuffer.append("v1,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V5
					if (nDisplayArr[i] < 0 && mFallMark[2] != 1) {
						stringBuffer.append("v5,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V4
					if (nDisplayArr[i] < 0 && mFallMark[1] != 1) {
						stringBuffer.append("v4,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V3
					if (nDisplayArr[i] < 0 && mFallMark[0] != 1) {
						stringBuffer.append("v3,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V2
					if (nDisplayArr[i] < 0 && mFallMark[7] != 1) {
						stringBuffer.append("v2,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // II
					if (nDisplayArr[i] < 0 && mFallMark[8] != 1) {
						stringBuffer.append("II,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // I
					if (nDisplayArr[i] < 0 && mFallMark[5] != 1) {
						stringBuffer.append("I,");
						bSatulate = true;
					}

					nDisplayArr[i] <<= 1; // V6
					if (nDisplayArr[i] < 0 && mFallMark[4] != 1) {
						stringBuffer.append("v6");
						bSatulate = true;
					}
					if(bSatulate){
						stringBuffer.append("饱和");
					}
					 // Sent for every frame, including an empty string when no lead is saturated.
					 mCallback.ECG12_GetSaturation(stringBuffer.toString());
				}
			
				
				tWave[i] = new ECG12Config.ECG12Data();// 构造一个点
				// Only the 12 lead values are copied; the lead-off flags at index 12 are left out
				// of the wave point.
				for (int k = 0; k < 12; k++) {
					tWave[i].buf[k] = nArr[i*13 + k];
				}
			}
		 	// One callback per buffer carries all frames and the base value, which stays 0 until
		 	// GetDeviceInfo sets it.
		 	mCallback.ECG12_GetData(tWave, mBaseValue);
		}
	}

	/**
	 * Unregisters the receiver registered in the constructor. It stops sending, clears the buffer
	 * and closes the device before nulling the static interface. After that the countdown thread
	 * exits and the heart-rate calls are skipped.
	 */
	public void Stop() {
		mContext.unregisterReceiver(mReceiver);
		if(mEcgVec != null && mEcgVec.size() > 0){
			mEcgVec.clear();
		}
		mBiInterface.TranslateData(false);//停止发指令线程
		mBiInterface.ClearBuffer();//清空数据缓冲区
		mBiInterface.CloseDevice();//释放连接
		mBiInterface  = null;//释放接口对象
		mTimeout = 0;
		System.gc();
	}

	// 添加ECG数据
	private void setEcgData(int nArr[]) {
		// Buffers are kept only while PC700FileOperation.bStopSave is false; the array reference
		// is stored as passed.
		if (!PC700FileOperation.bStopSave && mEcgVec != null){
			mEcgVec.add(nArr);
		}
	}
	// 返回所有数据
	public  static Vector<int[]> getEcgVector() {
		if(mEcgVec != null){
			return mEcgVec;
		}else{
			return null;
		}
	}

	// 设备参数
	public void GetDeviceInfo(DeviceInfoEntity deviceInfoEntity) {
		mADValue = Integer.valueOf(deviceInfoEntity.getaDValue());
		mSampleRate = Integer.valueOf(deviceInfoEntity.getSampleRate());
		ECG12Config config = new ECG12Config();
		config.ADValue = (mADValue / 64);//电压增益
		config.ChannelE = deviceInfoEntity.getChannelMark();
		config.OneSamplingByte = Integer.valueOf(deviceInfoEntity.getaDDataBite());
		config.SampleRate = mSampleRate;
		config.ChannelNum = Integer.valueOf(deviceInfoEntity.getChannelNum());
		config.SN = deviceInfoEntity.getDeviceSN();
	 	mBaseValue = Integer.valueOf(deviceInfoEntity.getBaseValue());
		config.BaseValue = mBaseValue;	
		mCallback.ECG12_GetECGConfig(config);
		
		// Static and created only once, so later instances reuse it and get new parameters only
		// through setFilterParam.
		if(pcecgData == null)
		pcecgData = new SmoothControl();
		
		setFilterParam(SmoothL, LSmooth, HSmooth, SmoothP, flag, der_val, ts,
				recover_ts, reset_freq);
		
		BIECGDeviceInterface biInterface = mBiInterface;//Stop() 可在别的线程置空
		if (biInterface != null) {
			biInterface.HRDetectInit(mSampleRate, mADValue/64);//初始化数据
		}
	}

	private static SmoothControl pcecgData = null;
	private static boolean smoothDouble = true;
	/**
	 * Set by the ACTION_DRAW broadcast; no code here resets it to false.
	 */
	public boolean TimmerInit = false;
	private int[] dataInt = null;
	
	//Smooth
	private int SmoothL = 30;
	private float SmoothP = 50;
	private boolean LSmooth = true;
	private boolean HSmooth = true;

	//Wander 
	private int flag = 0;
	private double der_val = 300000;
	private int ts = 30;
	private int recover_ts = 5000;
	private float reset_freq = 0.667f;
	
	// 数据回调
	@Override
	public  void GetDataCallBack(int[] buff, int buffLength, int[] maxValueRemark) {	
		if(buff == null || pcecgData == null || !TimmerInit)
			return;
		// While smoothDouble is set, the first accepted buffer also goes through the filter three
		// extra times with the results discarded. The flag then stays clear until setSmoothDouble
		// turns it back on.
		if(smoothDouble){
			pcecgData.SmoothData(buff, buffLength);
			pcecgData.SmoothData(buff, buffLength);
			pcecgData.SmoothData(buff, buffLength);
			smoothDouble = false;
		}
		
		dataInt = pcecgData.SmoothData(buff, buffLength);
		
		// Produces the 13-int frame layout that getECGData and checkLeadfall read.
		dataInt = pcecgData.NineToThirteenData(dataInt, mBaseValue);
		getECGData(dataInt, maxValueRemark);
	}

	public static void setFilterParam(int SmoothL, boolean LSmooth,
			boolean HSmooth, float SmoothP, int flag, double der_val, int ts,
			int recover_ts, float reset_freq) {
		// Does nothing until GetDeviceInfo has created the filter. It uses the last sample rate
		// reported by the device, which is 0 before any info arrives.
		if (pcecgData != null) {
			pcecgData.InitAllSmooth(mSampleRate, SmoothL, LSmooth, HSmooth, SmoothP,
					DeviceType.UsbSerialPort, flag, der_val, ts, recover_ts,
					reset_freq);
		}
	}

	public static void setSmoothDouble(boolean smooth){
		smoothDouble = smooth;
	}
	
	public static void setTranslateData(boolean isTranslate){
		if(mBiInterface != null){
			mBiInterface.TranslateData(isTranslate);
		}
	}
	
	// 导联脱落检测
	String strEnd = "";
	String strV1;
	String strV2;
	String strV3;
	String strV4;
	String strV5;
	String strV6;
	String strRA;
	String strRL = "";
	String strLL;
	String strLA;
	StringBuffer sBuffer = new StringBuffer();
	/**
	 * One slot per electrode, set to 1 when its bit is set in the latest frame: 0 V3, 1 V4, 2 V5,
	 * 3 V1, 4 V6, 5 LA, 6 LL, 7 V2, 8 RA, 9 RL.
	 */
	byte[] mFallMark = new byte[10];

	/**
	 * Decodes bits 0–9 of each frame's index 12 and sends one lead-fall string per frame. Names
	 * appear in the order V1 to V6, LA, RL, LL, RA, followed by 脱落 when any bit is set. Example:
	 * flags 0x21 set bits 0 and 5, giving "V3,LA,脱落"; flags 0 give an empty string.
	 */
	private void checkLeadfall(int[] arrData) {
		int length = arrData.length / 13;
		boolean bFall = false;

		if (arrData.length > 0) {
			for (int i = 0; i < length; i++) {
				bFall = false;
				// v3
				if ((arrData[i * 13 + 12] & 1) == 1) {
					strV3 = "V3,";
					mFallMark[0] = 1;// 标记当前导联脱落
					bFall = true;
				} else {
					strV3 = "";
					mFallMark[0] = 0;// 标记当前导联连接
				}

				// v4
				if (((arrData[i * 13 + 12] >>> 1) & 1) == 1) {
					strV4 = "V4,";
					mFallMark[1] = 1;
					bFall = true;
				} else {
					strV4 = "";
					mFallMark[1] = 0;
				}

				// v5
				if (((arrData[i * 13 + 12] >>> 2) & 1) == 1) {
					strV5 = "V5,";
					mFallMark[2] = 1;
					bFall = true;
				} else {
					strV5 = "";
					mFallMark[2] = 0;
				}

				// V1
				if (((arrData[i * 13 + 12] >>> 3) & 1) == 1) {
					strV1 = "V1,";
					mFallMark[3] = 1;
					bFall = true;
				} else {
					strV1 = "";
					mFallMark[3] = 0;
				}

				// V6
				if (((arrData[i * 13 + 12] >>> 4) & 1) == 1) {
					strV6 = "V6,";
					mFallMark[4] = 1;
					bFall = true;
				} else {
					strV6 = "";
					mFallMark[4] = 0;
				}

				// LA
				if (((arrData[i * 13 + 12] >>> 5) & 1) == 1) {
					strLA = "LA,";
					mFallMark[5] = 1;
					bFall = true;
				} else {
					strLA = "";
					mFallMark[5] = 0;
				}

				// LL
				if (((arrData[i * 13 + 12] >>> 6) & 1) == 1) {
					strLL = "LL,";
					mFallMark[6] = 1;
					bFall = true;
				} else {
					strLL = "";
					mFallMark[6] = 0;
				}

				// V2
				if (((arrData[i * 13 + 12] >>> 7) & 1) == 1) {
					strV2 = "V2,";
					mFallMark[7] = 1;
					bFall = true;
				} else {
					strV2 = "";
					mFallMark[7] = 0;
				}

				// RA
				if (((arrData[i * 13 + 12] >>> 8) & 1) == 1) {
					strRA = "RA,";
					mFallMark[8] = 1;
					bFall = true;
				} else {
					strRA = "";
					mFallMark[8] = 0;
				}

				// RL
				if (((arrData[i * 13 + 12] >>> 9) & 1) == 1) {
					strRL = "RL,";
					mFallMark[9] = 1;
					bFall = true;
				} else {
					strRL = "";
					mFallMark[9] = 0;
				}

				if (bFall) {
					strEnd = "脱落";
				} else {
					strEnd = "";
				}
				
				sBuffer.delete(0, sBuffer.length());
				sBuffer.append(strV1).append(strV2).append(strV3)
				.append(strV4).append(strV5).append(strV6).append(strLA)
				.append(strRL).append(strLL).append(strRA).append(strEnd);	
				
				mCallback.ECG12_GetLeadFall(sBuffer.toString());

			}
		}
	}

}
