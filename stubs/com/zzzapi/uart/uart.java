/*
 * Stand-in for the UART library that SerialControl uses, which can't be had: a small working
 * replacement over the device file. It reads and writes the file; the port settings are only kept,
 * as a plain file has no line to configure.
 */
package com.zzzapi.uart;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class uart {
	private final String mPath;
	private final FileInputStream mIn;
	private int[] mConfig;
	private boolean mBinaryMode;

	/** Opens the device for reading; a missing device throws. */
	public uart(String devicePath) throws IOException {
		mPath = devicePath;
		mIn = new FileInputStream(devicePath);
	}

	public void config(int baud, int dataBits, int stopBits, int flowControl, int parity) {
		mConfig = new int[] { baud, dataBits, stopBits, flowControl, parity };
	}

	public void setBinaryMode(boolean binary) {
		mBinaryMode = binary;
	}

	public InputStream getInputStream() {
		return mIn;
	}

	/** Opens the device anew for each write; the caller closes it. */
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(mPath, true);
	}

	public void close() throws IOException {
		mIn.close();
	}
}
