package com.zenvavia.io.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth transport to the printer: an RFCOMM socket on the serial-port profile, with a thread
 * that gathers the printer's replies until BluetoothRead takes them.
 */
public class BluetoothControl {

	/**
	 * The well-known Serial Port Profile UUID, which RFCOMM serial devices advertise.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket mSocket = null;
	private OutputStream mOut = null;
	private InputStream mIn = null;
	private String mReceivedMsg = null;
	/**
	 * volatile so the reader thread sees the false written by BluetoothClose.
	 */
	private volatile boolean mReadFlag = false;

	/**
	 * Open the bluetooth connection to the printer
	 * @param device
	 * @throws Exception
	 */
	public void BluetoothOpen(BluetoothDevice device) throws Exception
	{
		mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		// Blocks until the link is up or fails; a failure is thrown to the caller before any
		// stream is set.
		mSocket.connect();
		mOut = mSocket.getOutputStream();
		mIn = mSocket.getInputStream();
		mReadFlag = true;
		final Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					byte[] mTmpByte = new byte[1024];
					while(mReadFlag)
					{
						// A blocked read does not notice the flag. Closing the socket makes it
						// throw, and that ends the thread.
						int n = mIn.read(mTmpByte);
						if(n < 0)
							break;
						append(new String(mTmpByte, 0, n));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Shares the lock with BluetoothRead, so no chunk is lost between taking the text and clearing
	 * it.
	 */
	private synchronized void append(String str)
	{
		mReceivedMsg = (mReceivedMsg == null) ? str : mReceivedMsg + str;
	}

	/**
	 * This method used to send the data to printer over bluetooth connection
	 * @param mData
	 * @return 1 once written
	 * @throws Exception
	 */
	public int BluetoothWrite(byte[] mData) throws Exception
	{
		mOut.write(mData);
		mOut.flush();
		return 1;
	}

	/**
	 * Hands back what has arrived since the last call and empties it; null means nothing arrived.
	 */
	public synchronized String BluetoothRead() throws Exception
	{
		String tempStr = mReceivedMsg;
		mReceivedMsg = null;
		return tempStr;
	}

	/**
	 * Close the bluetooth connection to the printer
	 * @throws Exception
	 */
	public void BluetoothClose() throws Exception
	{
		mReadFlag = false;
		if(mSocket != null)
			mSocket.close();
	}
}
