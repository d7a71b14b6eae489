/*
 * Finds devices on the local Wi-Fi network by broadcasting one 35-byte UDP frame on port 2918 and
 * collecting the source addresses of the replies. The constructor works out the subnet broadcast
 * address and the phone's own address from the DHCP info, and builds the frame. startSearching
 * starts a thread running run, which opens the socket, sends the frame once and receives until the
 * flag is cleared or a receive fails. getSearchingResult copies the list under the object's lock,
 * which run also takes to add to it.
 */
package com.zenvavia.io.ethernet;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class Sam4sEthernet implements Runnable {

	private String mDeviceIP = null;
	
	private WifiManager mWifi;
	private InetAddress mBroadcastAddress = null;
	private ArrayList<String> mDeviceList = null;

	private volatile boolean mKeepBroadcasting = true;
	private Thread mUdpReceiverThread = null;

	private int PORT = 2918;
	private byte mSendData[] = null;
	
	private volatile DatagramSocket mSocket = null;
	private DatagramPacket mSendPacket = null;

	public Sam4sEthernet(Context _context) throws IOException {
		mWifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		mBroadcastAddress = getBroadcastAddress();
		// The frame starts with two 0xaa bytes and ends with two 0x55 bytes; the 31 bytes between
		// them stay zero.
		mSendData = new byte[35];
		mSendData[0] = (byte)0xaa;
		mSendData[1] = (byte)0xaa;
		mSendData[mSendData.length - 2] = 0x55;
		mSendData[mSendData.length - 1] = 0x55;
	}

	private InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcp = mWifi.getDhcpInfo();
		if (dhcp != null) {
			this.mDeviceIP = dhcp.toString();
			this.mDeviceIP = this.mDeviceIP.substring(this.mDeviceIP.indexOf(" ") + 1);
			this.mDeviceIP = this.mDeviceIP.substring(0, this.mDeviceIP.indexOf(" ")).trim();

			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++) {
				quads[k] = (byte) (broadcast >> k * 8);
			}
			return InetAddress.getByAddress(quads);
		}
		return null;
	}

	public void startSearching() throws Exception {
		startReceiverThread();
	}

	public void stopSearching() throws Exception {
		// Nothing to stop before the first search.
		if (this.mUdpReceiverThread == null)
			return;
		// Stop is repeated until the receiver thread has ended; any socket still left is closed
		// after that.
		do {
			stopReceiverThread();
		} while (this.mUdpReceiverThread.isAlive());
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	private void startReceiverThread() throws Exception {

		// Each search starts with a fresh list, so earlier results are dropped.
		this.mDeviceList = new ArrayList<String>();

		if(mUdpReceiverThread != null) {
			// The flag is held false until the previous receiver has exited its loop, before the
			// new thread and flag are set.
			while(mUdpReceiverThread.isAlive()) {
				this.mKeepBroadcasting = false;
			}
		}
		this.mKeepBroadcasting = true;
		this.mUdpReceiverThread = new Thread(this);
		this.mUdpReceiverThread.start();
	}

	private void stopReceiverThread() throws Exception {
		this.mKeepBroadcasting = false;
		// Closing the socket ends a receive that is waiting, so the receiver leaves at once.
		DatagramSocket socket = mSocket;
		if (socket != null)
			socket.close();
		this.mUdpReceiverThread.interrupt();
	}

	/**
	 * Returns null, not an empty array, when nothing has replied.
	 */
	public synchronized String[] getSearchingResult() throws Exception {
		try {
			String mSearchResult[] = null;
			if (this.mDeviceList != null) {
				int mDeviceListSize = this.mDeviceList.size();
				if(mDeviceListSize > 0) {
					mSearchResult = new String[this.mDeviceList.size()];
					for(int i = 0 ; i < mDeviceListSize ; i++) {
						mSearchResult[i] = this.mDeviceList.get(i);
					}
				}
			}
			return mSearchResult;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public void run() {

		try {

			// The socket is made for each search and closed when the search ends, which frees port
			// 2918 for the next searcher; the packet is created once and reused.
			if(mSocket == null) {
				mSocket = new DatagramSocket(PORT);
				mSocket.setBroadcast(true);
				// A receive that waits three seconds throws a timeout, which is rethrown below and
				// ends run. A search therefore stops by itself after three seconds with no reply.
				mSocket.setSoTimeout(3000);
			}
			
			if(mSendPacket == null)
				mSendPacket = new DatagramPacket(mSendData, mSendData.length, mBroadcastAddress, PORT);
			
			mSocket.send(mSendPacket);

			byte[] buffer = new byte[65535];
			while (mKeepBroadcasting) {
				try {
					DatagramPacket mBroadcastPacket = new DatagramPacket(buffer, buffer.length);			
					mSocket.receive(mBroadcastPacket);
					// The sender address text starts with "/" when no host name is set; that
					// character is dropped.
					String ip = mBroadcastPacket.getAddress().toString().substring(1).trim();
					// Replies from the phone's own address are not listed.
					if (!this.mDeviceIP.equals(ip)) {
						boolean mIsAlreadyList = false;
						for(int i = 0; i < this.mDeviceList.size(); i++) {
							if(this.mDeviceList.get(i).equals(ip)) {
								mIsAlreadyList = true;
							}
						}
						if(!mIsAlreadyList) {
							synchronized (this) {
								this.mDeviceList.add(ip);
							}
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				throw ex;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			DatagramSocket socket = mSocket;
			if (socket != null)
				socket.close();
			mSocket = null;
		}
	}
}
