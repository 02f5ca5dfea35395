package com.fennolor;

import static org.junit.Assert.assertNotNull;

import com.fennolor.base.BaseProtocol;
import com.fennolor.bc401.SendCMDThread;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Device packets for the tests, and a callback that records every call it gets.
 */
public class Packets implements InvocationHandler {
	/** PC700 is a singleton that keeps its first callback: all PC700 tests share this one. */
	public static final Packets PC700_CALLS = new Packets();

	/**
	 * Each entry is the method name followed by its arguments.
	 */
	private final List<Object[]> mCalls = new ArrayList<Object[]>();

	/** AA 55 token len type data… CRC */
	public static byte[] pc700(int token, int type, int... data) {
		// Six bytes of frame surround the data. For example, pc700(0x40, 0x01) is 6 bytes with
		// length byte 2.
		byte[] packet = new byte[data.length + 6];
		packet[0] = (byte) 0xAA;
		packet[1] = 0x55;
		packet[2] = (byte) token;
		packet[3] = (byte) (data.length + 2);
		packet[4] = (byte) type;
		for (int i = 0; i < data.length; i++) {
			packet[5 + i] = (byte) data[i];
		}
		BaseProtocol.getCRC(packet, packet.length);
		return packet;
	}

	/** 93 8E len sn sn type data… sum, as the BC401 sends it */
	public static byte[] bc401(int type, int... data) {
		// Seven bytes of frame surround the data. For example, bc401(0x0b) is 7 bytes with length
		// byte 4.
		byte[] packet = new byte[data.length + 7];
		packet[0] = (byte) 0x93;
		packet[1] = (byte) 0x8E;
		packet[2] = (byte) (data.length + 4);
		packet[3] = 0x10;
		packet[4] = 0x44;
		packet[5] = (byte) type;
		for (int i = 0; i < data.length; i++) {
			packet[6 + i] = (byte) data[i];
		}
		SendCMDThread.getCheckSum(packet, packet.length);
		return packet;
	}

	public static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}

	@SuppressWarnings("unchecked")
	public <T> T as(Class<T> callBack) {
		return (T) Proxy.newProxyInstance(callBack.getClassLoader(), new Class<?>[] { callBack }, this);
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		// args is null for a method without parameters, so such a call records just its name.
		Object[] call = new Object[args == null ? 1 : args.length + 1];
		call[0] = method.getName();
		for (int i = 1; i < call.length; i++) {
			// the library clears some lists after the call, as an app that keeps one would copy it
			call[i] = args[i - 1] instanceof List ? new ArrayList<Object>((List<?>) args[i - 1]) : args[i - 1];
		}
		mCalls.add(call);
		notifyAll();
		// Returning null fits only void callbacks; a primitive return type would make the proxy
		// throw.
		return null;
	}

	/** The first recorded call of that name (taken off the record), or null after the wait. */
	public synchronized Object[] poll(String name, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The oldest call is found first. Removing it and returning at once keeps the iterator
			// from being used after the change.
			for (Object[] call : mCalls) {
				if (call[0].equals(name)) {
					mCalls.remove(call);
					return call;
				}
			}
			// wait() also wakes for other calls or spuriously, so the time left is recomputed. A
			// wait of 0 only checks what is already recorded.
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	public Object[] await(String name) throws InterruptedException {
		Object[] call = poll(name, 10000);
		assertNotNull("no call of " + name, call);
		return call;
	}

	public synchronized void clear() {
		mCalls.clear();
	}
}
