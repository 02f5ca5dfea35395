/*
 * Background thread that turns the shared byte buffer Receive.originalData into device events.
 * Each pass asks Verifier how many complete packets sit at the front of the buffer, and analyse
 * then consumes at most one of them by removing bytes from index 0. The packet's type byte picks
 * an IBC401CallBack method. Record packets are unpacked bit by bit in getOneRecord, and
 * multi-packet transfers build up in mUiList until the last packet arrives. Any exception ends the
 * thread and reports MSG_ANALYSE_EXCEPTION to the state machine.
 */
package com.fennolor.bc401;

import android.util.Log;

import com.fennolor.base.BaseThread;
import com.fennolor.base.Receive;

import java.util.ArrayList;
import java.util.List;

public class AnalyseData extends BaseThread{
	private static final String TAG = "BC401_AnalyseData";
	private IBC401CallBack mCallBack;
	private Verifier mVerifier;//检验包的完整性并保留完整的包个数
	private List<UIData> mUiList = new ArrayList<UIData>();
	
	public AnalyseData(IBC401CallBack callBack){
		mCallBack = callBack;
		mVerifier = new Verifier();
	}
	@Override
	public void run(){
		super.run();
		try {
			while(!stop){
				// The lock on this is held across analyse and the sleep; when pause is set, the
				// thread waits on this monitor until it is notified.
				synchronized(this){
					if(pause){
						try{
							this.wait();
						} catch (InterruptedException e){
							e.printStackTrace();
						}
					}
					// Seven bytes is the smallest span Verifier examines, so shorter buffers just
					// wait 50 ms for more data.
					if(Receive.originalData.size() > 6){
						analyse();
					}else{
						Thread.sleep(50);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "bc401 AnalyseData Exception:" + e.getMessage());
			if(BC401StateMachine.getStateMachine() != null){
				BC401StateMachine.getStateMachine().sendMessage(BC401StateMachine.MSG_ANALYSE_EXCEPTION);
			}
		} finally {
			Log.d(TAG, "--bc401 AnalyseData exit --");
		}
	}
	public void analyse() throws Exception{
		int len = 0;
		// Verifier deletes every byte before the first verified packet, so index 0 is that
		// packet's start, and the removals below read header, length, two serial bytes and type in
		// order.
		int cnt = Math.min(mVerifier.checkIntactCnt(Receive.originalData), 1);//一次解析一包，包内未读的字节由下次校验丢弃
		byte type = 0;

		for(int i=0; i < cnt; i++ ){
			Receive.originalData.remove(0);//0x93
			Receive.originalData.remove(0);//0x8E
			// Masked to 0-255, it counts the bytes after itself, checksum included, so a whole
			// packet spans len + 3 bytes.
			len = Receive.originalData.remove(0) & 0x00FF;
			Receive.originalData.remove(0);//从机序列号------------------------------
			Receive.originalData.remove(0);//从机序列号------------------------------
			type = Receive.originalData.remove(0);//包类型
			switch(type){
			case 0x00:
			{
				int flag = Receive.originalData.remove(0) & 0x80;
			}
				break;
			case 0x01://设备应答包　：93 8E 08 10 44 11 43 4F 4E 54 46 54
				mCallBack.onDevAck();
				break;
			case 0x02://同步时间到设备返回包:黑色屏幕：93 8E 0A 10 45 12 24 FF 00 00 00 AC 
				mCallBack.onSynTimeSuccess();
				break;
			case 0x03://读取设备时间
				// Device bytes are signed and the year is an offset from 2000; each field below is
				// zero-padded, so a month of 3 becomes "03".
				int year = Receive.originalData.remove(0) + 2000;
				String strYear = String.valueOf(year);
				int mon = Receive.originalData.remove(0);
				String strMon = String.valueOf(mon);
				if(mon < 10){
					strMon = "0" + mon;
				}
				int day = Receive.originalData.remove(0);
				String strDay = String.valueOf(day);
				if(day < 10){
					strDay = "0" + day;
				}
				int hour = Receive.originalData.remove(0);
				String strHour = String.valueOf(hour);
				if(hour < 10){
					strHour = "0" + hour;
				}
				int min = Receive.originalData.remove(0);
				String strMin = String.valueOf(min);
				if(min < 10){
					strMin = "0" + min;
				}
				int second =  Receive.originalData.remove(0);
				String strSecond = String.valueOf(second);
				if(second < 10 ){
					strSecond = "0" + second;
				}
				String time = strYear+"-"+strMon+"-"+strDay+" "+strHour+":"+strMin+":"+strSecond; 
				mCallBack.onReadTime(time);
				break;
			case 0x04://一次传送单条数据
				mCallBack.onGetOneData(getOneRecord());
				break;
			case 0x05:	//全部传送
			{
				int paramLen = len - 4; 
				int packCnt = Receive.originalData.remove(0); //总包数
				int packIndex = Receive.originalData.remove(0); //当前包号，从0开始
				int indexCnt = Receive.originalData.remove(0); //当前包内的条数
				 for( i=0; i<indexCnt; i++) {
					 UIData uiData = getOneRecord();
					 if(uiData != null){
						 mUiList.add(uiData);
					 }
				 }
				 //最后一包收完后回调所有数据
				 if(packIndex == packCnt - 1) {
					 // The same list object is handed over and then cleared, so a callee that
					 // keeps it must copy it first.
					 mCallBack.onGetAllData(mUiList);
					 mUiList.clear();
				 }
			
			 }
			 break;
			 case 0x06://删除设备的所有数据：无：93 8E 04 10 49 16 00 00 B4
				mCallBack.onDelDataSuccess();
				break;
			case 0x0b://开始测量：12 0B。该命令控制机器开始测量。
				mCallBack.onDevStartMeasure();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Decodes one packed record from the buffer front: id, user and timestamp, then eleven 3-bit
	 * results mapped to strings. It returns null when the year byte is 0xFF, after consuming three
	 * bytes.
	 */
	private UIData getOneRecord() {
		UIData uiData = null;
		int temp1 = 0, temp2 = 0;
		int id = Receive.originalData.remove(0) & 0x00FF;//ID
		int user = Receive.originalData.remove(0) & 0x00FF;//用户
		// The id is 10 bits: the low 8 come from the first byte and the top 2 from bits 0-1 of the
		// second, while user is bits 2-6. Bytes 0x34, 0x0D give id 308 and user 3.
		id = id + ((user & 0x03) << 8);
		user = ((user >>> 2) & 0x001F);
		temp1 = Receive.originalData.remove(0);//时间：年
		temp1 = temp1 & 0x00FF;
		
		if(temp1 == 0xff){
			return uiData;
		}
		int year = (temp1 & 0x7F) + 2000;
		temp2 = Receive.originalData.remove(0);//时间：月、日
		temp2 = temp2 & 0x00FF;
		// The month's low bit is bit 7 of the year byte and its upper three bits are bits 0-2 of
		// this byte, while day is bits 3-7. Month 6 needs year bit 7 clear and low bits 3.
		int mon = ((temp1 >>> 7) & 0x01) + ((temp2 & 0x07) << 1);
		int day = ((temp2>>> 3) & 0x001F);
		temp1 = Receive.originalData.remove(0);//时间：时
		temp1 = temp1 & 0x00FF;
		int hour = temp1 & 0x001F;
		int min = Receive.originalData.remove(0); 
		min = min & 0x00FF;//时间：分
		min = (min & 0x07) << 3;
		// Bits 5-7 of the hour byte are the minute's low three bits and bits 0-2 of the minute
		// byte its high three, so minute 45 (0b101101) is 5 in each.
		min = ((temp1 >>> 5) & 0x07) + min;
		int sec = Receive.originalData.remove(0);//时间：秒
		sec = sec & 0x00FF;
		sec = sec & 0x7F;
		
		String strMon = null;
		if(mon < 10){
			strMon = "0" + mon;
		}else {
			strMon = String.valueOf(mon);
		}
		
		String strDay = null;
		if(day < 10){
			strDay = "0" + day;
		}else {
			strDay = String.valueOf(day);
		}
		
		String strHour = null;
		if(hour < 10){
			strHour = "0" + hour;
		}else {
			strHour = String.valueOf(hour);
		}
		
		String strMin = null;
		if(min < 10){
			strMin = "0" + min;
		}else {
			strMin = String.valueOf(min);
		}
		
		String strSec = null;
		if(sec < 10){
			strSec = "0" + sec;
		}else {
			strSec = String.valueOf(sec);
		}
		
		String time =  year+"-"+strMon+"-"+strDay+" "+strHour+":"+strMin+":"+strSec;
		Receive.originalData.remove(0);//数据长度
		int item = Receive.originalData.remove(0);//项目数
		temp1 = Receive.originalData.remove(0);
		temp1 = temp1 & 0x00FF;

		item = item + ((temp1 & 0x07) << 8);
		int uro = ((temp1 >>> 3) & 0x07);
		temp1 = Receive.originalData.remove(0);
		temp1 = temp1 & 0x00FF;
		int bld = temp1 & 0x07;
		int bil = (temp1 >>> 3) & 0x07;
		temp2 = Receive.originalData.remove(0);
		temp2 = temp2 & 0x00FF;
		// Ket, and later leu, straddle two bytes: bits 6-7 of the first byte are the low two bits
		// and bit 0 of the next byte is the third.
		int ket = ((temp1 >>> 6) & 0x03) + ((temp2 & 0x01) << 2);
		int glu = (temp2 >>> 1) & 0x07;
		int pro = (temp2 >>> 4) & 0x07;
		temp1 = Receive.originalData.remove(0);
		temp1 = temp1 & 0x00FF;
		int ph = temp1 & 0x07;
		int nit = (temp1 >>> 3) & 0x07; 
		temp2 = Receive.originalData.remove(0);
		temp2 = temp2 & 0x00FF;
		int leu = ((temp1 >>> 6) & 0x03) + ((temp2 & 0x01) << 2);
		int sg = (temp2 >>> 1) & 0x07;
		int vc = (temp2>>> 4) & 0x07;
		//0 -,1 +-,2 1+,3 2+,4 3+,5 4+
		String[] LEU = {"-", "+-", "1+", "2+", "3+", "4+"};
		String[] BIL = {"-", "1+", "2+", "3+"};
		String[] NIT = {"-", "+"};
		String[] PH = {"5", "6", "7", "8", "9"};
		String[] SG = {"1.005", "1.010", "1.015", "1.020", "1.025", "1.030"};
		uiData = new UIData(id, user, time, item, level(BIL, uro), level(LEU, bld), level(BIL, bil), level(BIL, ket),
				level(LEU, glu), level(LEU, pro), level(PH, ph), level(NIT, nit), level(LEU, leu), level(SG, sg), level(LEU, vc));
		return uiData;
	}
	//3位等级超出表时给出设备的原始等级
	private static String level(String[] table, int value) {
		// For example, level(SG, 2) returns "1.015", while level(NIT, 3) returns "3" because NIT
		// has only two entries.
		return value < table.length ? table[value] : String.valueOf(value);
	}
}
