package com.zenvavia.io.ethernet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Raw TCP link whose reads run on a background thread and accumulate into one pending string until
 * taken by SocketRead.
 */
public class EthernetControl {

	/**
	 * These streams are static, so opening a second instance replaces the streams used by the
	 * first one's threads.
	 */
	private static OutputStream mOut = null;
	private static InputStream mIn = null;
	private Socket mSocket = null;
	private boolean mReadFlag = false;
	private String mReceivedMsg = null;

	public EthernetControl() {

	}

	public void socketOpen(String ip, int port) throws Exception {
		try {
			mSocket = new Socket(ip, port);
			mOut = mSocket.getOutputStream();
			mIn = mSocket.getInputStream();

			socketReadThread();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void socketClose() throws Exception {
		try {
			mReadFlag = false;
			mOut.close();
			mIn.close();
			mSocket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private void socketReadThread() throws Exception {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						mReadFlag = true;
						while (mReadFlag) {
							String tempStr = "";
							// Each read is decoded as all 255 bytes, so a short read still appends
							// the unused tail of the buffer.
							byte[] mTmpByte = new byte[255];
							mIn.read(mTmpByte);
							tempStr = new String(mTmpByte);
							if (mReceivedMsg == null) {
								mReceivedMsg = tempStr;
							} else {
								mReceivedMsg += tempStr;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							throw ex;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns 1 as soon as the writer thread starts; write failures are only printed on that
	 * thread and never reach the caller.
	 */
	public int socketWrite(final byte[] mData) throws Exception {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						mOut.flush();
						mOut.write(mData);
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							throw ex;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Hands over everything received so far and clears it; returns null when nothing arrived since
	 * the last call.
	 */
	public String SocketRead() throws Exception {
		try {
			String tempStr = mReceivedMsg;
			mReceivedMsg = null;
			return tempStr;
		} catch (Exception ex) {
			throw ex;
		}
	}
}
