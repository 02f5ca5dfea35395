/*
 * Builds command packets and writes them to the device through a static Isender set by the
 * constructor. Each public method picks a preset byte array, and SendCommand writes the checksum
 * into that array's last byte in place before sending. The arrays are shared static buffers, and
 * sendSynTime also overwrites the time fields. Until an instance is constructed, commands are
 * silently skipped.
 */
package com.fennolor.bc401;

import android.util.Log;

import com.fennolor.base.BaseThread;
import com.fennolor.base.Isender;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class SendCMDThread extends BaseThread {
	private static final String TAG = "frf";
	private static Isender sender;

	//以下是发送指令
	private static byte[] systemInfo = { (byte) 0x93, (byte) 0x8E, 0x05, 0x00,
			0x09, 0x00, 0x00, (byte)0x8e };

	/**
	 * Packets share the reply layout that AnalyseData reads: header 0x93 0x8E, length, two bytes,
	 * then at index 5 the type byte that matches the reply cases. The final byte is replaced by
	 * the checksum before sending.
	 */
	private static byte[] devAck = { (byte) 0x93, (byte) 0x8E, 0x08, 0x00,
			0x09, 0x01, 0x43, 0x4f, 0x4e, 0x54, 0x46};
	
	private static byte[] synTime = { (byte) 0x93, (byte) 0x8E, 0x0A, 0x00,
			0x09, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private static byte[] readTime = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x03, 0x10};
	private static byte[] oneTrans = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x04, 0x11};
	private static byte[] allTrans = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x05, 0x12};
	private static byte[] delData = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x06, 0x13};
	private static byte[] offBle = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x09, 0x16};
	private static byte[] offDev = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x0a, 0x17};
	private static byte[] startMeasure = { (byte) 0x93, (byte) 0x8E, 0x04, 0x00,
			0x09, 0x0b, 0x18};

	public SendCMDThread(Isender bluetooth) {
		sender = bluetooth;
	}

	// 设备应答包
	public static void sendDevAck() {
		try {
			SendCommand(devAck);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 同步时间到设备
	public static void sendSynTime() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		synTime[6] = (byte) (calendar.get(Calendar.YEAR) - 2000);// 时间：年
		// Calendar.MONTH counts from 0, hence the +1; the year is sent as an offset from 2000.
		synTime[7] = (byte) (calendar.get(Calendar.MONTH) + 1);// 时间：月
		synTime[8] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));// 时间：日
		synTime[9] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));// 时间：时
		synTime[10] = (byte) (calendar.get(Calendar.MINUTE));// 时间：分
		synTime[11] = (byte) (calendar.get(Calendar.SECOND));// 时间：秒
		try {
			SendCommand(synTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//读取设备的时间
	public static void getDeviceTime() {
		try {
			SendCommand(readTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 开始测量
	public static void startMeasure() {
		try {
			SendCommand(startMeasure);
		} catch (IOException e) {
			Log.i(TAG, e.getMessage());
			e.printStackTrace();
			
		}
	}

	//删除设备的所有数据
	public static void sendDelData() {
		try {
			SendCommand(delData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//关闭蓝牙
	public static void sendOffBlueTooth() {
		try {
			SendCommand(offBle);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//关闭设备
	public static void sendOffDev() {
		try {
			SendCommand(offDev);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//一次性传送单条数据
	public static void getOneTransData() {
		try {
			SendCommand(oneTrans);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//一次性传送所有数据
	public static void getAllTransData() {
		try {
			SendCommand(allTrans);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void SendCommand(byte[] cmd) throws IOException {
		if(sender != null){
			// The checksum is rewritten into the shared array on every send, so updated synTime
			// fields go out with a matching sum.
			getCheckSum(cmd, cmd.length);// 获取检验码
			try {
				sender.send(cmd);
			} catch (IOException e) {
				if (BC401StateMachine.getStateMachine() != null) {
					BC401StateMachine.getStateMachine().sendMessage(BC401StateMachine.MSG_SEND_EXCEPTION);
				}
				throw e;
			}
		}
	}

	/**
	 * 计算累加和并写入包的最后一位
	 * 
	 * @param srcCheck
	 *            存取的数据
	 * @param temp
	 *            数据,包长度
	 */
	public static void getCheckSum(byte[] srcCheck, int temp) {
		// Sums every byte from index 2 up to the one before last, wrapping in a byte. For
		// readTime, 0x04+0x00+0x09+0x03 = 0x10, the value already stored there.
		byte total = 0;
		for (int i = 2; i < temp-1; i++) {
			total += srcCheck[i];
		}
		srcCheck[temp - 1] = total;
	}
}
