/*
 * Builds fixed byte frames for device commands and passes each one to a shared sender. Every
 * command method funnels into SendCommand. SendCommand skips the send when no sender is set, runs
 * BaseProtocol.getCRC over the whole array, sends the array, then optionally logs it as hex. The
 * sender is static, so the most recently constructed instance supplies it to all instances and to
 * the static ECG methods. Parameterised commands overwrite one byte of their instance array before
 * sending, so the value stays in that array for later sends.
 */
package com.fennolor.pc700;

import android.util.Log;

import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Isender;

import java.io.IOException;

public class SendCMDThread extends BaseThread {
	private static final String TAG = "SendCMDThread";

	/**
	 * Each frame has the layout Verifier checks: two head bytes, a byte at index 2, and a length
	 * at index 3 that counts the bytes from index 4 through the final byte at index 3 + length.
	 * For example, handShake has length 2, so its last byte is at index 5 and the array holds 6
	 * bytes.
	 */
	private byte sleepMachine[] = { (byte) 0xaa, 0x55, (byte) 0xff, 4, 5, 0, 0, 0 };
	private byte handShake[] = { (byte) 0xaa, 0x55, (byte) 0xff, 2, 1, (byte) 0xca};
	private byte queryVersion[] = { (byte) 0xaa, 0x55, (byte) 0xff, 2, 2, (byte) 0x28 };
	private byte queryBattery[] = { (byte) 0xaa, 0x55, (byte) 0xff, 3, 2, (byte) 0x76 };

	/**
	 * Length 3 gives a 7-byte frame whose last byte is at index 6. Index 5 is the slot that
	 * nibp_setPressure and nibp_setPatientType overwrite before sending.
	 */
	private byte bNIBP_PressureSetting[] = { (byte) 0xAA, 0x55, 0x40, 3, 3, 0, 0,};
	private byte bNIBP_PatientType[] = { (byte) 0xAA, 0x55, 0x40, 3, 4, 0, 0,};
	private byte bNIBP_StaticAdjustingStart[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x11, 0, };
	private byte bNIBP_StaticAdjustingStop[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x12, 0,};
	private byte bNIBP_DynamicAdjustingStart[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x13, 0,};
	private byte bNIBP_DynamicAdjustingStop[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x14, 0,};
	private byte bNIBP_CheckLeakageStart[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x15, 0,};
	private byte bNIBP_CheckLeakageStop[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x16, 0,};
	private byte bNIBP_StartMeasureNIBP[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x01, 0,};
	private byte bNIBP_StopMeasureNIBP[] = { (byte) 0xAA, 0x55, 0x40, 2, 0x02, 0,};
	private byte bNIBP_QueryMeasureNIBP[] = { (byte) 0xAA, 0x55, 0x43, 2, 0x01, 0,};
	private byte bNIBP_QueryNIBPState[] = { (byte) 0xAA, 0x55, 0x41, 2, 0x01, 0,};
	private byte bNIBP_QueryNIBPTypeVer[] = { (byte) 0xAA, 0x55, 0x41, 2, 0x02, 0,};

	private byte bSPO_SetWorkMode[] = { (byte) 0xaa, 0x55, 0x50, 3, 1, 0, 0 };
	private byte bSPO_QueryState[] = { (byte) 0xaa, 0x55, 0x54, 2, 1, 0 };

	private byte bGLU_SetType[] = { (byte) 0xaa, 0x55, (byte) 0xe0, 3, 1, 0, 0 };
	private byte bGLU_QueryType[] = { (byte) 0xaa, 0x55, (byte) 0xe0, 2, 2, 0 };
	private byte bGLU_QueryResult[] = { (byte) 0xaa, 0x55, (byte) 0xe2, 2, (byte) 0x00, 0 };

	private byte bECG12_StartMeasure[] = { (byte) 0xaa, 0x55, 0x30, 2, 1, 0 };
	private byte bECG12_StopMeasure[] = { (byte) 0xaa, 0x55, 0x30, 2, 2, 0 };

	private byte bIDCard_StartScan[] = { (byte) 0xaa, 0x55, (byte) 0x60, 2, 0x11, 0 };
	private byte bIDCard_StopScan[] = { (byte) 0xaa, 0x55, (byte) 0x60, 2, 0x12, 0 };

	/**
	 * Static and replaced by each constructor call, so every instance and the static ECG methods
	 * share one sender. It stays null until the first construction.
	 */
	private static Isender sender;

	/**
	 * Gates cmdLog; while false, sending produces no log output.
	 */
	public static boolean bPrint = false;

	/**
	 * Static so the static ECG methods can send without an instance. Unlike the instance arrays,
	 * these already carry a non-zero final byte.
	 */
	static byte bStartECG[] = { (byte) 0xaa, 0x55, 0x3a, 0x2, 0x1, (byte) 0xc6 };
	static byte bStopECG[] = { (byte) 0xaa, 0x55, 0x3a, 0x02, 0x02, (byte) 0x24 };

	static byte bVerECG[] = { (byte) 0xaa, 0x55, (byte) 0x31, 0x02, 0x01, (byte) 0x6D };
	static byte bStatusECG[] = { (byte) 0xaa, 0x55, (byte) 0x31, 0x02, 0x02, (byte) 0x8f };

	public SendCMDThread(Isender sender) {
		super();
		SendCMDThread.sender = sender;
	}

	/**
	 * Adds nothing to BaseThread's run. The methods below send on the caller's thread, except
	 * queryVersion.
	 */
	@Override
	public void run() {
		super.run();
	}

	public void sendHandShakePackage() {
		try {
			SendCommand(handShake);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendSleepMachine() {
		try {
			SendCommand(sleepMachine);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void queryVersion() {

		// Runs on a separate thread so the caller returns at once. The query goes out about 2000
		// ms later, and an interruption during the wait skips the send.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					SendCommand(queryVersion);
				} catch (InterruptedException | IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 血压
	public void nibp_setPressure(int values) {
		try {
			// The int is narrowed to one byte, so only its low 8 bits are sent; for example, 300
			// (0x12c) becomes 44 (0x2c).
			bNIBP_PressureSetting[5] = (byte) values;
			SendCommand(bNIBP_PressureSetting);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_setPatientType(int type) {
		try {
			bNIBP_PatientType[5] = (byte) type;
			SendCommand(bNIBP_PatientType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_startStaticAdjusting() {
		try {
			SendCommand(bNIBP_StaticAdjustingStart);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_stopStaticAdjusting() {
		try {
			SendCommand(bNIBP_StaticAdjustingStop);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_startDynamicAdjusting() {
		try {
			SendCommand(bNIBP_DynamicAdjustingStart);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_stopDynamicAdjusting() {
		try {
			SendCommand(bNIBP_DynamicAdjustingStop);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_startCheckLeakage() {
		try {
			SendCommand(bNIBP_CheckLeakageStart);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_stopCheckLeakage() {
		try {
			SendCommand(bNIBP_CheckLeakageStop);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_startMeasure() {
		try {
			SendCommand(bNIBP_StartMeasureNIBP);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_stopMeasure() {
		try {
			SendCommand(bNIBP_StopMeasureNIBP);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_queryMeasure() {
		try {
			SendCommand(bNIBP_QueryMeasureNIBP);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nibp_queryState() {
		try {
			SendCommand(bNIBP_QueryNIBPState);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 血氧
	public void spo_SetWorkMode(int mode) {
		try {
			// Same one-byte narrowing as nibp_setPressure; the mode remains in the array after the
			// send.
			bSPO_SetWorkMode[5] = (byte) mode;
			SendCommand(bSPO_SetWorkMode);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void spo_QueryState() {
		try {
			SendCommand(bSPO_QueryState);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 血糖
	public void glu_SetType(int type) {
		try {
			bGLU_SetType[5] = (byte) type;
			SendCommand(bGLU_SetType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void glu_QueryType() {
		try {
			SendCommand(bGLU_QueryType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void glu_QueryResult(int type) {
		try {
			// Writes index 4 rather than 5, the position where the fixed command arrays hold their
			// differing code byte, so each type yields a different query frame.
			bGLU_QueryResult[4] = (byte) type;
			SendCommand(bGLU_QueryResult);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 12导联心电
	public void ecg12_StartMeasure() {
		try {
			SendCommand(bECG12_StartMeasure);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void ecg12_StopMeasure() {
		try {
			SendCommand(bECG12_StopMeasure);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 三导联心电
	protected static void ecg_Ver() {
		try {
			SendCommand(bVerECG);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Catches Exception rather than only IOException, so runtime errors from the sender are also
	 * printed and swallowed here.
	 */
	public static void ecg_StartMeasure() {
		try {
			SendCommand(bStartECG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ecg_StopMeasure() {
		try {
			SendCommand(bStopECG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ecg_QueryStatus() {
		try {
			SendCommand(bStatusECG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 身份证扫描仪
	public void IDCard_StartScan() {
		try {
			SendCommand(bIDCard_StartScan);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void IDCard_StopScan() {
		try {
			SendCommand(bIDCard_StopScan);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without sending or logging until a constructor has set the sender. getCRC receives
	 * the full array length before the send, and logging follows the send, so the log shows the
	 * array as it was sent.
	 */
	private static void SendCommand(byte[] cmd) throws IOException {
		if (sender == null)
			return;

		BaseProtocol.getCRC(cmd, cmd.length);
		sender.send(cmd);
		cmdLog(cmd);
	}

	private static void cmdLog(byte[] proto) {
		if (!bPrint)
			return;

		String st = "";
		// Appends two lowercase hex digits and a space per byte, treating bytes as unsigned; for
		// example, 0xaa then 0x55 gives "aa 55 ".
		for (int j = 0; j < proto.length; j++) {
			st = st + String.format("%02x", proto[j]) + " ";
		}
		Log.i(TAG, "send cmd->" + st);
	}
}
