/*
 * Tests the 12-lead ECG path of the shared PC700 singleton. measure() sets device info through
 * BIECGDeviceInterface and starts a measurement. It then waits through the countdown and
 * configuration callbacks, feeds 30 samples and returns what ECG12_GetData delivers. One test
 * checks the derived leads, heart rate, lead-off and saturation reports, and a stop during the
 * countdown. The other saves the recording, loads it and replays it twice with one player.
 */
package com.fennolor.pc700;

import static com.fennolor.Packets.hex;
import static com.fennolor.Packets.pc700;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.serialport.SerialPort;

import biecginterface.BIECGDeviceInterface;
import biecginterface.DeviceInfoEntity;

import com.fennolor.Packets;
import com.fennolor.filemanage.PC700FileOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PC700ECG12Test {
	private static final int BASE = 32768;
	private static final int SAMPLES = 30;// a beat every 10 samples, the first at sample 5
	/**
	 * Shared because PC700 keeps the first callback it was given; clear() in start() empties what
	 * earlier tests left behind.
	 */
	private final Packets mCalls = Packets.PC700_CALLS;
	private PC700 mPC700;

	@Before
	public void start() throws Exception {
		mPC700 = PC700.getInstance(RuntimeEnvironment.getApplication(), mCalls.as(IPC700CallBack.class));
		mPC700.Start();
		// Cleared after Start so that calls caused by startup are never taken for the ones a test
		// awaits.
		mCalls.clear();
	}

	@After
	public void stop() {
		mPC700.Stop();
	}

	// startECG12Measure() until the device's samples come back as 12 leads
	private ECG12Config.ECG12Data[] measure() throws Exception {
		SerialPort port = mPC700.getSerialPort();
		BIECGDeviceInterface device = BIECGDeviceInterface.getInterfaceObject(RuntimeEnvironment.getApplication());
		device.setDeviceInfo(new DeviceInfoEntity("16768", "500", "12", "2", "9", "SN01", String.valueOf(BASE)));
		mPC700.startECG12Measure();
		assertTrue(hex(port.takeWritten()).endsWith(hex(pc700(0x30, 0x01))));
		for (int i = 3; i >= 0; i--) {
			// The countdown reports 3, 2, 1, 0 in that order.
			assertEquals(i, mCalls.await("ECG12_PrepareMeasure")[1]);
		}
		ECG12Config config = (ECG12Config) mCalls.await("ECG12_GetECGConfig")[1];
		assertEquals(262, config.ADValue);
		assertEquals(500, config.SampleRate);
		assertEquals(BASE, config.BaseValue);
		// Polls 100 ms at a time and idles the main looper between polls, failing after 50 tries,
		// about five seconds.
		for (int i = 0; mCalls.poll("ECG12_StartMeasure", 100) == null; i++) {
			assertTrue("no call of ECG12_StartMeasure", i < 50);
			shadowOf(Looper.getMainLooper()).idle();// delivers ACTION_DRAW once it is sent
		}

		int[] samples = new int[SAMPLES * 9];// I, II, V1-V6, lead-off bits
		int[] marks = new int[SAMPLES];
		for (int i = 0; i < SAMPLES; i++) {
			// II and V5 rise by 1000 where i % 10 == 5, at samples 5, 15 and 25, ten samples
			// apart.
			int lead = (i % 10 == 5) ? BASE + 1000 : BASE;
			int[] sample = { BASE, lead, BASE, BASE, BASE, BASE, lead, BASE, 0 };
			System.arraycopy(sample, 0, samples, i * 9, 9);
		}
		samples[8] = 1;// V3 off in the first sample
		marks[0] = 1 << 8;// III saturated in the first sample
		device.sendData(samples, marks);
		return (ECG12Config.ECG12Data[]) mCalls.await("ECG12_GetData")[1];
	}

	@Test
	public void measurement() throws Exception {
		ECG12Config.ECG12Data[] data = measure();
		assertEquals(SAMPLES, data.length);
		// I, II, III, aVR, aVL, aVF, V1-V6 of a beat
		int[] beat = { 0, 1000, 1000, -500, -500, 1000, 0, 0, 0, 0, 1000, 0 };
		for (int k = 0; k < 12; k++) {
			assertEquals("lead " + k, BASE + beat[k], data[5].buf[k]);
		}
		// A beat every 10 samples at 500 samples per second: 60 × 500 / 10 = 3000 beats per
		// minute.
		assertEquals(60 * 500 / 10, mCalls.await("ECG12_GetHeartRate")[1]);
		assertEquals("V3,脱落", mCalls.await("ECG12_GetLeadFall")[1]);
		assertEquals("III,饱和", mCalls.await("ECG12_GetSaturation")[1]);

		mPC700.stopECG12Measure();
		mCalls.await("ECG12_StopMeasure");
		assertTrue(hex(mPC700.getSerialPort().takeWritten()).endsWith(hex(pc700(0x30, 0x02))));

		List<Throwable> crashes = new Vector<Throwable>();// stopped in the countdown: its thread ends quietly
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		mPC700.startECG12Measure();
		mPC700.stopECG12Measure();
		Thread.sleep(4500);// the countdown's four seconds, then what its thread does next
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Any uncaught exception from the countdown's thread during the wait would show up here.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void recordAndReplay() throws Exception {
		ECG12Config.ECG12Data[] recorded = measure();// recorded while bStopSave is false
		File file = File.createTempFile("ecg12", ".dat");
		file.deleteOnExit();
		// Saves what measure() recorded, before the stop.
		PC700FileOperation.saveECG12File(file);
		mPC700.stopECG12Measure();
		PC700FileOperation.loadECG12File(file);

		Packets replay = new Packets();
		PC700ECG12RePlay player = new PC700ECG12RePlay(RuntimeEnvironment.getApplication(),
				replay.as(PC700FileOperation.IFileOperateCallBack.class));
		player.Start();
		assertEquals(500, ((ECG12Config) replay.await("ECG12_ReplayConfig")[1]).SampleRate);
		int sample = 0;
		while (sample < SAMPLES) {// in blocks of 20 samples
			for (Object wave : (Object[]) replay.await("ECG12_ReplayData")[1]) {
				// Each replayed sample must equal the recorded one lead by lead and in order,
				// across as many ECG12_ReplayData calls as it takes to cover all 30.
				assertArrayEquals(recorded[sample++].buf, ((ECG12Config.ECG12Data) wave).buf);
			}
		}
		assertEquals(60 * 500 / 10, replay.await("ECG12_HeartRateReplay")[1]);

		Thread.sleep(200);// the replay has ended: loaded again, the same player plays it again
		PC700FileOperation.loadECG12File(file);
		player.Start();
		Object[] again = (Object[]) replay.await("ECG12_ReplayData")[1];
		assertArrayEquals(recorded[0].buf, ((ECG12Config.ECG12Data) again[0]).buf);
	}
}
