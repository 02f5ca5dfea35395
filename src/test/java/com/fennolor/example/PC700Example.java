/*
 * Runs the PC700 and the BC401 together as an app would, with callback proxies that print each
 * call, and asserts nothing. The PC700 part starts a blood-pressure measurement through the serial
 * port's device side. It then feeds identification, blood-pressure and SpO2 packets and stops. The
 * BC401 part uses a pipe as its link, asks for the device time and one record, and writes their
 * answers by hand.
 */
package com.fennolor.example;

import static com.fennolor.Packets.bc401;
import static com.fennolor.Packets.pc700;

import android.serialport.SerialPort;

import com.fennolor.base.InputStreamReader;
import com.fennolor.base.OutputStreamSender;
import com.fennolor.bc401.BC401;
import com.fennolor.bc401.IBC401CallBack;
import com.fennolor.bc401.SendCMDThread;
import com.fennolor.pc700.IPC700CallBack;
import com.fennolor.pc700.PC700;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's part: it starts the PC700 and the BC401, sends a few commands and prints every callback
 * while the device side of the stand-ins answers. Run it with: mvn -B test -Dtest=PC700Example
 */
@RunWith(RobolectricTestRunner.class)
public class PC700Example {
	@SuppressWarnings("unchecked")
	private static <T> T printer(Class<T> callBack) {
		// Each call prints the interface's simple name, the method name and the described
		// arguments as a list; a call with no arguments prints an empty list, and every call
		// returns null.
		return (T) Proxy.newProxyInstance(callBack.getClassLoader(), new Class<?>[] { callBack }, (proxy, method, args) -> {
			List<String> values = new ArrayList<String>();
			for (Object arg : args == null ? new Object[0] : args) {
				values.add(describe(arg));
			}
			System.out.println(callBack.getSimpleName() + "." + method.getName() + values);
			return null;
		});
	}

	// a value, or the getters of a record the library made
	private static String describe(Object value) throws Exception {
		// Only objects whose class name starts with com.fennolor are expanded; null and anything
		// else print through String.valueOf.
		if (value == null || !value.getClass().getName().startsWith("com.fennolor")) {
			return String.valueOf(value);
		}
		List<String> fields = new ArrayList<String>();
		// Reads only methods declared on the class itself, in the order getDeclaredMethods gives,
		// which is unspecified; each name starting with get is invoked with no arguments and
		// printed without its get prefix.
		for (Method getter : value.getClass().getDeclaredMethods()) {
			if (getter.getName().startsWith("get")) {
				fields.add(getter.getName().substring(3) + "=" + getter.invoke(value));
			}
		}
		return fields.toString();
	}

	@Test
	public void run() throws Exception {
		PC700 pc700 = PC700.getInstance(RuntimeEnvironment.getApplication(), printer(IPC700CallBack.class));
		pc700.Start();
		SerialPort device = pc700.getSerialPort();// the device side of the serial stand-in
		device.sendFromDevice(pc700(0xFF, 0x01, 'P', 'C', '7', '0', '0'));
		pc700.getSendCMDThread().nibp_startMeasure();
		device.sendFromDevice(pc700(0x40, 0x01));
		device.sendFromDevice(pc700(0x42, 0x01, 0x00, 160));
		device.sendFromDevice(pc700(0x43, 0x01, 0x00, 142, 105, 91, 76));
		device.sendFromDevice(pc700(0x53, 0x01, 98, 0xD0, 0x02, 35, 0x40));
		// The sleep gives the library's threads time to handle and print the packets before Stop.
		Thread.sleep(500);
		pc700.Stop();

		PipedInputStream link = new PipedInputStream();// the app's Bluetooth link
		PipedOutputStream analyser = new PipedOutputStream(link);
		BC401 bc401 = new BC401(new InputStreamReader(link), new OutputStreamSender(new ByteArrayOutputStream()),
				printer(IBC401CallBack.class));
		bc401.startState();
		SendCMDThread.getDeviceTime();
		analyser.write(bc401(0x03, 26, 3, 7, 9, 5, 2));
		analyser.flush();
		// Each answer gets 300 ms to be read and printed before the next command.
		Thread.sleep(300);
		SendCMDThread.getOneTransData();
		analyser.write(bc401(0x04, 0x05, 0x0E, 0x9A, 0x39, 0xA9, 0x00, 0x02, 0x07, 11, 0x08, 0x5A, 0x58, 0x4A, 0x17));
		analyser.flush();
		Thread.sleep(300);
		bc401.stopState();
		analyser.close();
	}
}
