/*
 * Tests the PC700 over its serial port. Each test starts the shared singleton and clears recorded
 * calls. It sends commands and checks the bytes written, read through takeWritten. It then feeds
 * device packets built by Packets.pc700 and checks the callbacks' arguments. The tests cover the
 * handshake with pause, continue and stop, and blood pressure with its grades. They also cover
 * SpO2; glucose, uric acid and temperature; single-lead ECG; the ID card reader; and how the
 * packet reader handles noise, a bad CRC and an unknown token.
 */
package com.fennolor.pc700;

import static com.fennolor.Packets.hex;
import static com.fennolor.Packets.pc700;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.serialport.SerialPort;

import com.fennolor.Packets;
import com.fennolor.base.BaseDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PC700Test {
	private final Packets mCalls = Packets.PC700_CALLS;
	private PC700 mPC700;
	private SerialPort mPort;

	@Before
	public void start() throws Exception {
		mPC700 = PC700.getInstance(RuntimeEnvironment.getApplication(), mCalls.as(IPC700CallBack.class));
		mPC700.Start();
		mPort = mPC700.getSerialPort();
		// Cleared after Start so that handshake-time calls are not mistaken for the ones awaited.
		mCalls.clear();
	}

	@After
	public void stop() {
		mPC700.Stop();
	}

	@Test
	public void connectAndIdentify() throws Exception {
		String woken = hex(mPort.takeWritten());// 80 zero bytes, then the handshake
		assertTrue(woken.startsWith(hex(new byte[80])) && woken.contains(hex(pc700(0xFF, 0x01))));
		mPort.sendFromDevice(pc700(0xFF, 0x01, 'P', 'C', '7', '0', '0'));
		assertEquals("PC700", mCalls.await("onGetDeviceName")[1]);
		mPort.sendFromDevice(pc700(0xFF, 0x02, 0x01, 0x12));
		// Version bytes 0x01 and 0x12 come back as the strings "1" and "12", the hex digits of
		// each byte.
		assertArrayEquals(new Object[] { "onGetDeviceVersion", "1", "12" }, mCalls.await("onGetDeviceVersion"));
		mPort.sendFromDevice(pc700(0xFF, 0x03, 0x80));
		assertArrayEquals(new Object[] { "onBatteryStatus", 5, 1, 0 }, mCalls.await("onBatteryStatus"));

		// While paused, a name packet gives no callback within 300 ms; the test expects it after
		// Continue.
		mPC700.Pause();
		mPort.sendFromDevice(pc700(0xFF, 0x01, 'P'));
		assertNull(mCalls.poll("onGetDeviceName", 300));
		mPC700.Continue();
		assertEquals("P", mCalls.await("onGetDeviceName")[1]);

		Thread.sleep(2000);// the version query follows the handshake 2 s later
		mPC700.sleep();
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0xFF, 0x02)) + hex(pc700(0xFF, 0x05, 0, 0))));

		// After Stop, a packet from the device reaches no callback.
		mPC700.Stop();
		mPort.sendFromDevice(pc700(0xFF, 0x01, 'P'));
		assertNull(mCalls.poll("onGetDeviceName", 300));
	}

	@Test
	public void bloodPressure() throws Exception {
		mPC700.getSendCMDThread().nibp_setPatientType(1);
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x40, 0x04, 1))));
		mPC700.getSendCMDThread().nibp_startMeasure();
		mPort.sendFromDevice(pc700(0x40, 0x01));
		mCalls.await("NIBP_StartMeasure");
		mPort.sendFromDevice(pc700(0x42, 0x01, 0x01, 0x2C));
		// Bytes 0x01 0x2C read high byte first make 0x012C = 300.
		assertEquals(300, mCalls.await("NIBP_GetRealData")[1]);
		mPort.sendFromDevice(pc700(0x43, 0x01, 0x00, 135, 100, 92, 72));
		// sys 135 is grade 3, dia 92 grade 4: the higher counts
		assertArrayEquals(new Object[] { "NIBP_GetMeasureResult", 135, 100, 92, 72, true, 4 },
				mCalls.await("NIBP_GetMeasureResult"));
		// Type 0x02 reports an error, and its one data byte comes back as the code 6.
		mPort.sendFromDevice(pc700(0x43, 0x02, 0x06));
		assertEquals(6, mCalls.await("NIBP_GetMeasureERROR")[1]);
	}

	@Test
	public void spo2() throws Exception {
		mPC700.getSendCMDThread().spo_SetWorkMode(0);
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x50, 0x01, 0))));
		mPort.sendFromDevice(pc700(0x50, 0x01, 0));
		assertEquals(0, mCalls.await("SPO_GetMode")[1]);
		mPort.sendFromDevice(pc700(0x53, 0x01, 98, 0xD0, 0x02, 35, 0x40));
		// From 98, 0xD0 0x02, 35 and 0x40: 98 passes through, 0x02D0 = 720 is read low byte first,
		// 35 becomes 3.5, and the last byte yields true and 1.
		assertArrayEquals(new Object[] { "SPO_GetParam", 98, 720, 3.5f, true, 1 }, mCalls.await("SPO_GetParam"));
		mPort.sendFromDevice(pc700(0x52, 0x01, 0x85, 0x10));
		List<?> wave = (List<?>) mCalls.await("SPO_GetWave")[1];
		// Each wave byte is one point: 0x85 gives data 5 with flag 1 from its top bit, and 0x10
		// gives 16.
		assertEquals(5, ((BaseDate.Wave) wave.get(0)).data);
		assertEquals(1, ((BaseDate.Wave) wave.get(0)).flag);
		assertEquals(16, ((BaseDate.Wave) wave.get(1)).data);
		mPC700.getSendCMDThread().spo_QueryState();
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x54, 0x01))));
		mPort.sendFromDevice(pc700(0x54, 0x01, 1, 0x12, 0x34));// finger probe, version, module
		assertArrayEquals(new Object[] { "SPO_GetState", 1, "12", "34" }, mCalls.await("SPO_GetState"));
	}

	@Test
	public void glucoseAndTemperature() throws Exception {
		mPC700.getSendCMDThread().glu_QueryType();
		mPC700.getSendCMDThread().glu_QueryResult(1);
		// Both queries are written back to back; only the tail of all bytes written is compared.
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0xE0, 0x02)) + hex(pc700(0xE2, 0x01))));
		mPort.sendFromDevice(pc700(0xE0, 0x02, 1));
		assertEquals(1, mCalls.await("GLU_GetType")[1]);
		mPort.sendFromDevice(pc700(0xE2, 0x01, 0x00, 0x00, 0x56));// 5.6 mmol/L in BCD digits
		assertArrayEquals(new Object[] { "GLU_GetGLUResult", 0, 5.6f, 0 }, mCalls.await("GLU_GetGLUResult"));
		mPort.sendFromDevice(pc700(0xE2, 0x01, 0x00, 0x00, 0x56));// a repeat within 3 s is filtered
		// The later GLU_GetType shows the repeated packet was read, so a missing result by then
		// means it was filtered.
		mPort.sendFromDevice(pc700(0xE0, 0x02, 1));
		mCalls.await("GLU_GetType");
		assertNull(mCalls.poll("GLU_GetGLUResult", 0));

		// Waits past the 3 s window so the next reading is not filtered as a repeat.
		Thread.sleep(3100);
		mPort.sendFromDevice(pc700(0xE2, 0x02, 0x01, 0x01, 0x2C));// uric acid, 300 in mg/dL
		assertArrayEquals(new Object[] { "GLU_GetUAResult", 1, 30f, 1 }, mCalls.await("GLU_GetUAResult"));
		Thread.sleep(3100);
		mPort.sendFromDevice(pc700(0x74, 0x01, 0x00, 0x01, 0x6D));// 36.5 °C
		// Bytes 0x01 0x6D make 0x016D = 365, reported in tenths as 36.5.
		assertArrayEquals(new Object[] { "TMP_GetResult", 0, 36.5f, 0 }, mCalls.await("TMP_GetResult"));
	}

	@Test
	public void singleLeadEcg() throws Exception {
		SendCMDThread.ecg_StartMeasure();
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x3A, 0x01))));
		mPort.sendFromDevice(pc700(0x3A, 0x01));
		assertEquals(1, mCalls.await("onGetECGAction")[1]);
		mPort.sendFromDevice(pc700(0x32, 0x01, 1, 0x40, 100, 72, 0x00));// 8-bit sample
		// The low nibble of 0x81 and the byte 0x23 make the 12-bit value 0x123.
		mPort.sendFromDevice(pc700(0x32, 0x01, 2, 0x81, 0x23, 72, 0x80));// 12-bit sample, lead off
		// The sequence jumps from 2 to 5, which the test expects to show up as omitted packets.
		mPort.sendFromDevice(pc700(0x32, 0x01, 5, 0x00, 50, 72, 0x00));

		Object[] frame = mCalls.await("onGetECGRealTime");
		BaseDate.ECGData data = (BaseDate.ECGData) frame[1];
		assertEquals(100, data.data.get(0).data);
		assertEquals(1, data.data.get(0).flag);
		// After the sample come heart rate 72, a lead flag that the lead-off frame turns false,
		// and the sample range: 0xFF for the 8-bit frame, 0xFFF for the 12-bit one.
		assertArrayEquals(new Object[] { 72, true, 0xFF }, Arrays.copyOfRange(frame, 2, 5));
		frame = mCalls.await("onGetECGRealTime");
		assertEquals(0x123, ((BaseDate.ECGData) frame[1]).data.get(0).data);
		assertArrayEquals(new Object[] { 72, false, 0xFFF }, Arrays.copyOfRange(frame, 2, 5));
		mCalls.await("onGetECGRealTime");
		// Packets 3 and 4 are listed as omitted, the numbers skipped between 2 and 5.
		assertEquals(Arrays.asList(3, 4), StatusMsg.getOmitPackage());
		mPort.sendFromDevice(pc700(0x33, 0x01, 75, 0, 2));// heart rate 75, 2 PVCs
		assertArrayEquals(new Object[] { "onGetECGResult", 75, 2 }, mCalls.await("onGetECGResult"));
		SendCMDThread.ecg_StopMeasure();
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x3A, 0x02))));
		mPort.sendFromDevice(pc700(0x3A, 0x02));
		assertEquals(2, mCalls.await("onGetECGAction")[1]);
	}

	@Test
	public void idCardReader() throws Exception {
		mPC700.getSendCMDThread().IDCard_StartScan();
		assertTrue(hex(mPort.takeWritten()).endsWith(hex(pc700(0x60, 0x11))));
		mPort.sendFromDevice(pc700(0x60, 0x30));
		// The first answer reports status 1 with a null card.
		assertArrayEquals(new Object[] { "SMA_GetInfo", 1, null }, mCalls.await("SMA_GetInfo"));

		byte[] info = new byte[260];// 256 bytes of text in UTF-16LE, then a 4-byte photo
		System.arraycopy("张三".getBytes(StandardCharsets.UTF_16LE), 0, info, 0, 4);
		System.arraycopy("110101199003070011".getBytes(StandardCharsets.UTF_16LE), 0, info, 122, 36);
		System.arraycopy(new byte[] { 1, 2, 3, 4 }, 0, info, 256, 4);
		for (int packet = 1; packet <= 2; packet++) {
			int[] data = new int[136];
			data[0] = 0x01;// text length 256
			data[3] = 4;// photo length
			data[4] = 2;// packets
			data[5] = packet;
			// Two packets of 130 bytes cover the 260 info bytes: 2 × 130 = 260.
			for (int i = 0; i < 130; i++) {
				data[6 + i] = info[(packet - 1) * 130 + i];
			}
			mPort.sendFromDevice(pc700(0x60, 0x40, data));
		}
		Object[] call = mCalls.await("SMA_GetInfo");
		IDCard card = (IDCard) call[2];
		assertEquals(0, call[1]);
		// The name field is wider than the name, so the test trims the padding.
		assertEquals("张三", card.getName().trim());
		assertEquals("110101199003070011", card.getIDCardNo());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, card.getWlt());
	}

	@Test
	public void verifierSkipsNoiseAndBadCrc() throws Exception {
		// The last byte is the CRC; raising it by one makes the frame fail its check.
		byte[] bad = pc700(0xFF, 0x01, 'X');
		bad[bad.length - 1]++;
		// Noise ending in a stray 0xAA, a first header byte that starts no valid frame.
		mPort.sendFromDevice(new byte[] { 0x01, 0x02, (byte) 0xAA });
		mPort.sendFromDevice(bad);
		mPort.sendFromDevice(pc700(0xFF, 0x01, 'O', 'K'));
		assertEquals("OK", mCalls.await("onGetDeviceName")[1]);
		// Only the good frame is reported: neither the noise nor the bad-CRC frame yields a second
		// name.
		assertNull(mCalls.poll("onGetDeviceName", 300));

		byte[] unknown = pc700(0x70, 0x01, 1, 2, 3), name = pc700(0xFF, 0x01, 'O', 'K');// a frame of an unknown token, in the same read
		mPort.sendFromDevice(ByteBuffer.allocate(unknown.length + name.length).put(unknown).put(name).array());
		assertEquals("OK", mCalls.await("onGetDeviceName")[1]);
	}

	@Test
	public void bloodPressureGrades() {
		// Each rank starts at the second value of a pair, e.g. sys 119 is rank 0 and 120 rank 1,
		// dia 79 rank 0 and 80 rank 1.
		int[] sys = { 119, 120, 129, 130, 139, 140, 159, 160, 179, 180 };
		int[] sysRank = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5 };
		int[] dia = { 79, 80, 84, 85, 89, 90, 99, 100, 109, 110 };
		int[] diaRank = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5 };
		for (int i = 0; i < sys.length; i++) {
			assertEquals("sys " + sys[i], sysRank[i], AnalyseData.SYSRank(sys[i]));
			assertEquals("dia " + dia[i], diaRank[i], AnalyseData.DIARank(dia[i]));
			// the grade is the higher of the two levels, each one above its rank
			assertEquals(sysRank[i] + 1, AnalyseData.getGrade(sys[i], 60));
			// Example: sys 135 lies between 130 and 139, so rank 2 and grade 3; dia 92 lies
			// between 90 and 99, so rank 3 and grade 4, the higher grade seen in bloodPressure.
			assertEquals(diaRank[i] + 1, AnalyseData.getGrade(100, dia[i]));
		}
	}
}
