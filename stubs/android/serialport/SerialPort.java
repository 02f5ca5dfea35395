/*
 * Stand-in for the serial device driver android.serialport.SerialPort (its native library only
 * loads on the device). No device file is opened: what the library writes is kept for the device
 * side, and what the device side sends is what the library reads.
 */
package android.serialport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialPort {
	private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();
	private byte[] mPending = new byte[0];
	private boolean mClosed = false;

	public SerialPort(File device, int baudrate) throws SecurityException, IOException {
	}

	// 读取阻塞到设备端发来数据，关闭后结束
	public InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				synchronized (SerialPort.this) {
					try {
						while (mPending.length == 0 && !mClosed) {
							SerialPort.this.wait();
						}
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
					if (mPending.length == 0) {
						return -1;
					}
					int size = Math.min(len, mPending.length);
					System.arraycopy(mPending, 0, b, off, size);
					mPending = Arrays.copyOfRange(mPending, size, mPending.length);
					return size;
				}
			}
		};
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (SerialPort.this) {
					mWritten.write(b);
				}
			}
		};
	}

	public synchronized void close() {
		mClosed = true;
		notifyAll();
	}

	// 设备端：发送设备的数据给库读取
	public synchronized void sendFromDevice(byte[] data) {
		byte[] pending = Arrays.copyOf(mPending, mPending.length + data.length);
		System.arraycopy(data, 0, pending, mPending.length, data.length);
		mPending = pending;
		notifyAll();
	}

	// 设备端：取走库写入的数据
	public synchronized byte[] takeWritten() {
		byte[] written = mWritten.toByteArray();
		mWritten.reset();
		return written;
	}
}
