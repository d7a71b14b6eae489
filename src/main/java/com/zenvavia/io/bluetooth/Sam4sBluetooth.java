/*
 * Collects Bluetooth devices seen during discovery and reports the addresses of those whose names
 * contain "ELLIX" or "GIANT". The constructor asks the user to turn Bluetooth on when it is off.
 * It then registers one receiver on the caller's context for both the device-found and
 * discovery-finished broadcasts; the receiver adds each found device to a shared list once, keyed
 * by address. startSearching and stopSearching start and cancel discovery and put the receiver on
 * or take it off, and nothing here empties the list between searches.
 */
package com.zenvavia.io.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class Sam4sBluetooth {

	private IntentFilter mPkgFilter;
	private BroadcastReceiver mReceiver;
	private ArrayList<BluetoothDevice> mDeviceList;
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	// The context the receiver is registered on, and whether it is registered now.
	private Context mCaller;
	private boolean mRegistered;

	public Sam4sBluetooth(Context mCaller) throws Exception {

		// Setting Bluetooth Adapter Initialize.....
    	if(!mBtAdapter.isEnabled()) {
			// The enable request only opens the system prompt; the constructor does not wait for
			// an answer, so the adapter may still be off when it returns.
			Intent mBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// NEW_TASK lets the prompt start from a context that is not an activity.
			mBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCaller.startActivity(mBtIntent);
    	}
		this.mDeviceList = new ArrayList<BluetoothDevice>();
		this.mPkgFilter = new IntentFilter();
		this.mPkgFilter.addAction(BluetoothDevice.ACTION_FOUND);
		this.mReceiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
				String mAction = intent.getAction();
				if(BluetoothDevice.ACTION_FOUND.equals(mAction)) {
    				BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    				boolean mIsAlreadyList = false;
    				for(int i = 0; i < mDeviceList.size(); i++) {
    					// Duplicates are found by comparing addresses over the whole list, so a
    					// device reported again during discovery is kept once.
    					if (mDeviceList.get(i).getAddress().equals(mDevice.getAddress())) {
    						mIsAlreadyList = true;
    					}
    				}
    				if(!mIsAlreadyList) {
    					mDeviceList.add(mDevice);
    				}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(mAction)) {
					mBtAdapter.cancelDiscovery();
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered under two filters; one unregister call later removes
		// both.
		mCaller.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mCaller.registerReceiver(mReceiver, filter);
		this.mCaller = mCaller;
		this.mRegistered = true;
	}

	/** Registers the receiver again when a stop has taken it off. */
	public int startSearching() throws InterruptedException {
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mCaller.registerReceiver(mReceiver, filter);
			mRegistered = true;
		}
		mBtAdapter.startDiscovery();
		// Returns -1 in every case; whether discovery actually started is not reported.
		return -1;
	}

	/** Also takes the receiver off the context, so a finished caller is not kept. */
	public int stopSearching() throws Exception {
		mBtAdapter.cancelDiscovery();
		if (mRegistered) {
			mCaller.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
		return -1;
	}

	public String[] getSearchingResult() throws Exception {
		String mSearchResult[] = null;
		if (this.mDeviceList != null) {
			int mDeviceListSize = this.mDeviceList.size();
			if(mDeviceListSize > 0) {
				// The array has one slot per listed device, and a matching device keeps its
				// position, so other slots stay null. Three devices with only the second matching
				// give {null, address, null}. An empty list gives null, not an empty array.
				mSearchResult = new String[this.mDeviceList.size()];
				for(int i = 0 ; i < mDeviceListSize ; i++) {
					// Devices without a name cannot be matched and are skipped
					if (this.mDeviceList.get(i).getName() != null && (this.mDeviceList.get(i).getName().contains("ELLIX") || this.mDeviceList.get(i).getName().contains("GIANT"))){
						mSearchResult[i] = this.mDeviceList.get(i).getAddress();
					}
				}
			}
		}
		return mSearchResult;
	}
}
