/*
 * Holds integer status codes for a measuring device: measurement modes, blood-pressure result
 * codes, measure levels, patient types, ID card errors and ECG lead states. It also keeps shared
 * static ECG state, including a list of wave frames. getOmitPackage reads the frame numbers in
 * that list to report gaps, and cleanECGWAVE resets the measurement state and empties the list.
 */
package com.fennolor.pc700;

import com.fennolor.base.BaseDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StatusMsg {

	public static final int Mode_OVER = 0; //测量结束
	public static final int Mode_ING = 1; //测量过程中
	public static final int Mode_NULL = 255; //未知
	public static class NIBP_RESULT {
		public static final int NIBP_RESULT_01 = 1; //"气袋漏气";
		public static final int NIBP_RESULT_02 = 2; //"气路阻塞";
		public static final int NIBP_RESULT_03 = 3; //"大气压漂移错误";
		public static final int NIBP_RESULT_04 = 4; //"泄气阀门故障";
		public static final int NIBP_RESULT_05 = 5; //"充气阀门故障";
		public static final int NIBP_RESULT_06 = 6; //"心率过低";
		public static final int NIBP_RESULT_07 = 7; //"心率过高";
		public static final int NIBP_RESULT_08 = 8; //"成年人测量过程信号弱";
		public static final int NIBP_RESULT_09 = 9; //"新生儿或儿童测量过程信号弱";
		public static final int NIBP_RESULT_10 = 10; //"环境干扰过大";
		public static final int NIBP_RESULT_11 = 11; //"不规则脉搏";
		public static final int NIBP_RESULT_12 = 12; //"驱动板EEPROM故障";
		public static final int NIBP_RESULT_14 = 14; //"无压力信号错误";
		public static final int NIBP_RESULT_15 = 15; //"软件错误";
	}
	
	public static final int MEASURE_RESULT_NORMAL = 0; 	//正常
	public static final int MEASURE_RESULT_LOW = 1; 	//低
	public static final int MEASURE_RESULT_HIGH = 2; 	//高

	public static final int PATIENT_TYPE_ADULT = 0; 		//成人 
	public static final int PATIENT_TYPE_NEONATE = 1; 		//新生儿
	public static final int PATIENT_TYPE_NEONATALS = 2; 	//儿童

	//血压血氧仪数据返回状态
	public static final int MEASUR_START = 0x2001;
	public static final int MEASUR_ING = 0x2002;
	public static final int MEASUR_STOP = 0x2003;
	public static final int MEASUR_OVER = 0x2004;// 测量结束
	public static final int MEASUR_TIMEOUT = 0x2005;
	public static final int MEASUR_NONAR = 0x2006;


	//身份证设备返回状态码
	public static class IDCardErrorCode{
		public static final int ERROR_NORMAL = 0;
		public static final int ERROR_MODEERROR = 1;//工作模式错误，
		public static final int ERROR_MODEBUSY = 2;//模块工作忙，
		public static final int ERROR_NOFIND = 3;//未搜寻到卡；
	}
	//ECG状态
	public static final int ECG_LEAD_ON =1;
	public static final int ECG_LEAD_OFF =2;
	/**
	 * These three ECG fields are mutable statics shared across the whole program. They start as
	 * lead off and MEASUR_NONAR.
	 */
	public static int ECG_DEVICE_STATUS=ECG_LEAD_OFF;
	public static int ECG_MEAUSESTATE=MEASUR_NONAR;
	public static int ECG_LEAD_STATUS=ECG_LEAD_OFF;
	/**
	 * getOmitPackage reads frameNum from entries in list order, so its gaps only mean something if
	 * frames are added in ascending order.
	 */
	protected static List<BaseDate.ECGData> ECGDATA_WAVE =new ArrayList<BaseDate.ECGData>();

	public static Vector<Integer> getOmitPackage(){
		Vector<Integer> omitPackNum = new Vector<>();
		if(ECGDATA_WAVE == null || ECGDATA_WAVE.size()<=0){
			return omitPackNum;
		}
		
		// Compares each entry with the next one, so a list holding a single frame yields an empty
		// result.
		for(int i=0; i < ECGDATA_WAVE.size()-1; i++){
			int one = ECGDATA_WAVE.get(i).frameNum ;
			int two = ECGDATA_WAVE.get(i+1).frameNum;
			// A next frame of 0 counts as a counter restart, and consecutive numbers leave no gap.
			// For frames 5 then 9, 6, 7 and 8 are added. If the next number is smaller but not 0,
			// nothing is added.
			if(two == 0 || one == two-1){
				continue;
			}
			for (int j = one+1; j < two; j++) {
				omitPackNum.add(j);	
			}
		}
		return omitPackNum;
	}

	public static void cleanECGWAVE(){
		// The state is reset before the null check, so it is reset even when there is no list.
		ECG_MEAUSESTATE=MEASUR_NONAR;
		if (ECGDATA_WAVE != null) {
			ECGDATA_WAVE.clear();
		}
	}
}
