/*
 * Drives a BC401 over a pipe. The test writes device packets built by Packets.bc401 into one end
 * and the library reads the other. A recording proxy catches its callbacks, and the commands it
 * sends collect in a byte buffer. Each test starts the state machine in start() and stops it in
 * stop(). The tests cover pausing, continuing and stopping, each command's bytes, single and
 * multi-packet record transfers, and packets dropped for a bad checksum.
 */
package com.fennolor.bc401;

import static com.fennolor.Packets.bc401;
import static com.fennolor.Packets.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fennolor.Packets;
import com.fennolor.base.InputStreamReader;
import com.fennolor.base.OutputStreamSender;
import com.fennolor.base.Receive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BC401Test {
	// id 517, user 3, 2026-03-07 09:05:02, 11 items: URO 1+ BLD 1+ BIL 3+ KET 1+ GLU 3+ PRO 4+ PH 7 NIT + LEU 4+ SG 1.020 VC +-
	private static final int[] RECORD = { 0x05, 0x0E, 0x9A, 0x39, 0xA9, 0x00, 0x02, 0x07, 11, 0x08, 0x5A, 0x58, 0x4A, 0x17 };
	/**
	 * Records each IBC401CallBack call; await waits up to ten seconds for a call by name, while
	 * poll returns null once its wait runs out.
	 */
	private final Packets mCalls = new Packets();
	private final ByteArrayOutputStream mSent = new ByteArrayOutputStream();// what the library sends over the link
	private PipedOutputStream mDevice;// what the device sends over the link
	private BC401 mBC401;

	@Before
	public void start() throws IOException {
		Receive.originalData.clear();// the buffer is static: what a halted test's receive thread still read
		PipedInputStream link = new PipedInputStream();
		mDevice = new PipedOutputStream(link);
		mBC401 = new BC401(new InputStreamReader(link), new OutputStreamSender(mSent), mCalls.as(IBC401CallBack.class));
		mBC401.startState();
	}

	@After
	public void stop() throws Exception {
		mBC401.stopState();
		mDevice.close();
		Thread.sleep(200);// the halted threads end
	}

	private void device(byte[]... packets) throws IOException {
		ByteArrayOutputStream write = new ByteArrayOutputStream();// one write: the reader takes it in one read
		for (byte[] packet : packets) {
			write.write(packet);
		}
		mDevice.write(write.toByteArray());
		mDevice.flush();
	}

	/**
	 * Puts RECORD after the given leading bytes; with no leading bytes the result is the whole
	 * body of a single-record reply.
	 */
	private static int[] withRecord(int... head) {
		int[] data = new int[head.length + RECORD.length];
		System.arraycopy(head, 0, data, 0, head.length);
		System.arraycopy(RECORD, 0, data, head.length, RECORD.length);
		return data;
	}

	/**
	 * Hex of everything sent since the last call; the reset means the next assertion sees only
	 * newer bytes.
	 */
	private String sent() {
		String sent = hex(mSent.toByteArray());
		mSent.reset();
		return sent;
	}

	@Test
	public void session() throws Exception {
		SendCMDThread.getDeviceTime();// the send thread is there once startState() returns
		assertEquals("938e0400090310", sent());

		// A time reply sent while paused gives no onReadTime within 300 ms, and the test expects
		// it to arrive once continueState is called.
		mBC401.pauseState();
		device(bc401(0x03, 26, 3, 7, 9, 5, 2));
		assertNull(mCalls.poll("onReadTime", 300));
		mBC401.continueState();
		assertEquals("2026-03-07 09:05:02", mCalls.await("onReadTime")[1]);

		device(bc401(0x05, 1, 0, 1, 0x05));// an all-records packet cut short
		// The short packet makes analysis fail, reported through onException with the text shown.
		assertEquals("analyse exception", mCalls.await("onException")[1]);
		device(bc401(0x01, 'C', 'O', 'N', 'T'));// the new analyse thread goes on
		mCalls.await("onDevAck");

		// After stopState and a pause for the threads to end, a device ack no longer reaches
		// onDevAck within 300 ms.
		mBC401.stopState();
		Thread.sleep(200);
		device(bc401(0x01, 'C', 'O', 'N', 'T'));
		assertNull(mCalls.poll("onDevAck", 300));
	}

	@Test
	public void deviceCommands() throws Exception {
		// Five argument-free commands; their bytes are checked concatenated in call order.
		SendCMDThread.sendDevAck();
		SendCMDThread.startMeasure();
		SendCMDThread.sendDelData();
		SendCMDThread.sendOffBlueTooth();
		SendCMDThread.sendOffDev();
		assertEquals("938e08000901434f4e5446" + "938e0400090b18" + "938e0400090613" + "938e0400090916"
				+ "938e0400090a17", sent());
		SendCMDThread.sendSynTime();
		byte[] synTime = mSent.toByteArray();
		// The time sync carries the current date: year minus 2000, month counted from 1, then day
		// of month.
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) - 2000, synTime[6]);
		assertEquals(now.get(Calendar.MONTH) + 1, synTime[7]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), synTime[8]);
		// Checksum: positions 2 through 11 summed into a byte, wrapping at 8 bits, must equal the
		// byte at position 12.
		byte sum = 0;
		for (int i = 2; i < 12; i++) {
			sum += synTime[i];
		}
		assertEquals(sum, synTime[12]);

		device(bc401(0x01, 'C', 'O', 'N', 'T'));
		mCalls.await("onDevAck");
		device(bc401(0x02, 0x24, 0xFF, 0x00));
		mCalls.await("onSynTimeSuccess");
		device(bc401(0x03, 24, 2, 29, 8, 5, 3), bc401(0x0b), bc401(0x06, 0, 0));// answers that come together
		assertEquals("2024-02-29 08:05:03", mCalls.await("onReadTime")[1]);
		mCalls.await("onDevStartMeasure");
		mCalls.await("onDelDataSuccess");
	}

	@Test
	public void records() throws Exception {
		SendCMDThread.getOneTransData();
		assertEquals("938e0400090411", sent());
		device(bc401(0x04, withRecord()));
		// Argument 1 of onGetOneData is the parsed UIData, whose fields must match the record
		// described above.
		UIData data = (UIData) mCalls.await("onGetOneData")[1];
		assertEquals(517, data.getId());
		assertEquals(3, data.getUser());
		assertEquals("2026-03-07 09:05:02", data.getTime());
		assertEquals(11, data.getItem());
		assertEquals("1+ 1+ 3+ 1+ 3+ 4+ 7 + 4+ 1.020 +-", String.join(" ", data.getUro(), data.getBld(), data.getBil(),
				data.getKet(), data.getGlu(), data.getPro(), data.getPh(), data.getNit(), data.getLeu(), data.getSg(),
				data.getVc()));

		SendCMDThread.getAllTransData();
		assertEquals("938e0400090512", sent());
		device(bc401(0x05, withRecord(2, 0, 1)));// packet 0 of 2, one record
		// Only packet 0 of 2 has arrived, so no onGetAllData within 300 ms.
		assertNull(mCalls.poll("onGetAllData", 300));
		device(bc401(0x05, withRecord(2, 1, 1)));
		// Once both packets are in, a single onGetAllData call carries the records of both.
		List<?> all = (List<?>) mCalls.await("onGetAllData")[1];
		assertEquals(2, all.size());
		assertEquals(517, ((UIData) all.get(1)).getId());

		int[] many = new int[3 + 18 * RECORD.length];// one packet of 18 records: more than its length byte holds
		// Header: many[0] = 1 packet in total, many[1] stays 0 as its index, many[2] = 18 records;
		// 3 + 18 × 14 = 255 data bytes, so the length byte, data length plus 4, would be 259 and
		// the byte cast leaves 3.
		many[0] = 1;
		many[2] = 18;
		for (int i = 0; i < 18; i++) {
			System.arraycopy(RECORD, 0, many, 3 + i * RECORD.length, RECORD.length);
		}
		device(bc401(0x01, 'C', 'O', 'N', 'T'), bc401(0x05, many));// behind another answer in the same read
		mCalls.await("onDevAck");
		assertEquals(18, ((List<?>) mCalls.await("onGetAllData")[1]).size());

		int[] ket4 = withRecord();
		ket4[10] = 0x1A;// ketone level 4, past the labels
		ket4[11] = 0x59;
		device(bc401(0x04, ket4));
		assertEquals("4", ((UIData) mCalls.await("onGetOneData")[1]).getKet());
	}

	@Test
	public void badChecksumIsDropped() throws Exception {
		// The last byte is the checksum; raising it by one fails the check, so only the following
		// delete answer may produce a callback.
		byte[] bad = bc401(0x0b);
		bad[bad.length - 1]++;
		mDevice.write(bad);
		device(bc401(0x06, 0x00));
		mCalls.await("onDelDataSuccess");
		assertNull(mCalls.poll("onDevStartMeasure", 0));

		device(bc401(0x0b), new byte[] { 0x55 }, bc401(0x06, 0, 0));// noise between two packets loses neither
		mCalls.await("onDevStartMeasure");
		mCalls.await("onDelDataSuccess");
	}
}
