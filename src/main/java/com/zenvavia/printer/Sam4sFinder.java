/*
 * Lazily creates and reuses one Ethernet and one Bluetooth searcher, picked by a device-type code.
 * startSearch records the type and starts that searcher, getResult waits one second and then reads
 * results for the last recorded type, and stopSearch stops every searcher created so far. Each
 * method prints any exception and rethrows it.
 */
package com.zenvavia.printer;

import android.content.Context;

import com.zenvavia.io.bluetooth.Sam4sBluetooth;
import com.zenvavia.io.ethernet.Sam4sEthernet;

public class Sam4sFinder {
	public static final int DEVTYPE_ETHERNET = 0;
	public static final int DEVTYPE_BLUETOOTH = 1;

	Sam4sBluetooth mBluetooth = null;
	Sam4sEthernet mEthernet = null;

	/**
	 * -1 matches neither type, so getResult returns null until startSearch has run.
	 */
	private int mSearchType = -1;

	public void startSearch(Context applicationContext, int deviceType)
			throws Exception {
		try {
			// Recorded before the switch, so an unknown type starts nothing and later makes
			// getResult return null.
			mSearchType = deviceType;
			switch (mSearchType) {
			case DEVTYPE_ETHERNET:
				// A searcher built on an earlier call is reused and keeps that call's context.
				if (mEthernet == null) {
					mEthernet = new Sam4sEthernet(applicationContext);
				}
				mEthernet.startSearching();
				break;

			case DEVTYPE_BLUETOOTH:
				if (mBluetooth == null) {
					mBluetooth = new Sam4sBluetooth(applicationContext);
				}
				mBluetooth.startSearching();
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void stopSearch() throws Exception {
		try {
			if (mBluetooth != null) {
				mBluetooth.stopSearching();
			}
			if (mEthernet != null) {
				mEthernet.stopSearching();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public String[] getResult() throws Exception {
		try {
			// Blocks the calling thread for one second before reading results.
			Thread.sleep(1000);
			String[] mResult = null;

			switch (mSearchType) {
			case DEVTYPE_ETHERNET:
				if (mEthernet != null) {
					mResult = mEthernet.getSearchingResult();
				}
				break;

			case DEVTYPE_BLUETOOTH:
				if (mBluetooth != null) {
					mResult = mBluetooth.getSearchingResult();
				}
				break;

			default:
				break;
			}
			return mResult;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
}
