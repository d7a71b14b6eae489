package com.zenvavia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenvavia.io.bluetooth.BluetoothControl;
import com.zenvavia.io.ethernet.EthernetControl;
import com.zenvavia.io.serial.sap4k.SerialControl;
import com.zenvavia.io.serial.sap4k.SerialControl.BAUD;
import com.zenvavia.io.serial.sap4k.SerialControl.DATABITS;
import com.zenvavia.io.serial.sap4k.SerialControl.FLOW_CONTROL;
import com.zenvavia.io.serial.sap4k.SerialControl.PARITY_CHECK;
import com.zenvavia.io.serial.sap4k.SerialControl.SERIAL_NO;
import com.zenvavia.io.serial.sap4k.SerialControl.STOPBITS;

/**
 * A single connection whose transport is chosen by the device type given to the last openPrinter
 * call. sendData and the query methods use that type, so calling them before a matching open
 * dereferences a null control.
 */
public class Sam4sPrint {
	public static final int DEVTYPE_ETHERNET = 0;
	public static final int DEVTYPE_BLUETOOTH = 1;
	public static final int DEVTYPE_SERIAL_SAP4K = 2;

	private int mDeviceType = DEVTYPE_ETHERNET;
	private EthernetControl mEC = null;
	private BluetoothControl mBC = null;
	private SerialControl mSCs4k = null;

	private byte[] mGetPrinterName = new byte[] { 0x1d, 0x49, 0x43 };
	private byte[] mGetPrinterStatus = new byte[] { 0x10, 0x04, 0x02 };

	private byte[] mTurnOffASB = new byte[] { 0x1d, 0x61, 0x00 };

	public void openPrinter(int connectionType, String address)
			throws Exception {
		// The type is recorded before opening, so even if the open fails, later calls still
		// dispatch to this transport.
		mDeviceType = connectionType;
		try {
			switch (mDeviceType) {
			case DEVTYPE_ETHERNET: {
				mEC = new EthernetControl();
				mEC.socketOpen(address, 6001);
				break;
			}
			case DEVTYPE_BLUETOOTH: {
				mBC = new BluetoothControl();
				BluetoothAdapter mBtAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// Discovery is cancelled before connecting, since an ongoing Bluetooth scan slows
				// down or disturbs the socket connection.
				mBtAdapter.cancelDiscovery();
				BluetoothDevice mBt = mBtAdapter.getRemoteDevice(address);
				// For Bluetooth, nothing is opened when no device is returned, and no error is
				// raised in that case.
				if (mBt != null) {
					mBC.BluetoothOpen(mBt);
				}
				break;
			}

			// Serial types are ignored here; they need one of the overloads that take port
			// settings.
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void openPrinter(int connectionType, SERIAL_NO comPort, BAUD baud,
			DATABITS dataBits, STOPBITS stopBits, FLOW_CONTROL flowCtrl,
			PARITY_CHECK parity) throws Exception {
		mDeviceType = connectionType;
		try {
			switch (mDeviceType) {
			case DEVTYPE_SERIAL_SAP4K: {
				mSCs4k = new SerialControl();
				mSCs4k.Open(comPort, baud, dataBits, stopBits, flowCtrl, parity);
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void openPrinter(int connectionType, String comPort, BAUD baud,
			DATABITS dataBits, STOPBITS stopBits, FLOW_CONTROL flowCtrl,
			PARITY_CHECK parity) throws Exception {
		mDeviceType = connectionType;
		try {
			switch (mDeviceType) {
			case DEVTYPE_SERIAL_SAP4K: {
				mSCs4k = new SerialControl();
				mSCs4k.Open(comPort, baud, dataBits, stopBits, flowCtrl, parity);
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Closes every control that was opened. If any close throws, all references are cleared
	 * anyway, so a later open starts fresh.
	 */
	public void closePrinter() {
		try {
			if (mEC != null) {
				mEC.socketClose();
				mEC = null;
			}
			if (mBC != null) {
				mBC.BluetoothClose();
				mBC = null;
			}
			if (mSCs4k != null) {
				mSCs4k.Close();
				mSCs4k = null;
			}
		} catch (Exception ex) {
			mEC = null;
			mBC = null;
			mSCs4k = null;
			ex.printStackTrace();
		}
	}

	public int sendData(Sam4sBuilder buffer) throws Exception {
		int iRet = 0;
		try {
			switch (mDeviceType) {
			case DEVTYPE_ETHERNET:
				// The whole builder buffer is sent in one write. The return value is whatever the
				// transport write reports.
				iRet = mEC.socketWrite(buffer.mCommandData.toByteArray());
				break;
			case DEVTYPE_BLUETOOTH:
				iRet = mBC.BluetoothWrite(buffer.mCommandData.toByteArray());
				break;
			case DEVTYPE_SERIAL_SAP4K:
				iRet = mSCs4k.SerialWrite(buffer.mCommandData.toByteArray());
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return iRet;
	}

	public String getPrinterName() throws Exception {
		String mReturnStr = null;
		try {
			switch (mDeviceType) {
			case DEVTYPE_ETHERNET:
				mReturnStr = getPrnNameEthernet();
				break;
			case DEVTYPE_BLUETOOTH:
				mReturnStr = getPrnNameBluetooth();
				break;
			case DEVTYPE_SERIAL_SAP4K:
				mReturnStr = getPrnNameSerialSap4k();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return mReturnStr;
	}

	/**
	 * Stale input is read and discarded first, so the reply to this query is not mixed with
	 * earlier bytes. The 500 ms wait gives the printer time to answer. An interrupt shortens the
	 * wait but does not abort the query.
	 */
	private String getPrnNameEthernet() throws Exception {
		try {
			mEC.SocketRead();
			mEC.socketWrite(mGetPrinterName);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mEC.SocketRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	private String getPrnNameBluetooth() throws Exception {
		try {
			mBC.BluetoothRead();
			mBC.BluetoothWrite(mGetPrinterName);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mBC.BluetoothRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	private String getPrnNameSerialSap4k() throws Exception {
		try {
			mSCs4k.SerialRead();
			mSCs4k.SerialWrite(mGetPrinterName);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mSCs4k.SerialRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	public String getPrinterStatus() throws Exception {
		String mReturnStr = null;

		try {
			switch (mDeviceType) {
			case DEVTYPE_ETHERNET:
				mReturnStr = getPrnStatusEthernet();
				break;

			case DEVTYPE_BLUETOOTH:
				mReturnStr = getPrnStatusBluetooth();
				break;

			case DEVTYPE_SERIAL_SAP4K:
				mReturnStr = getPrnStatusSerialSap4k();
				break;
			default:
				break;
			}

			// Only the first byte of the reply is checked. Unknown values pass through as the raw
			// reply string. An empty reply would throw an index exception here.
			if (mReturnStr != null) {
				byte mTempByte = mReturnStr.getBytes()[0];
				switch (mTempByte) {
				case 0x12:
					mReturnStr = "Printer Ready";
					break;

				case 0x72:
					mReturnStr = "No Paper";
					break;

				case 0x76:
				// Both 0x76 and 0x56 are reported as Cover Open.
				case 0x56:
					mReturnStr = "Cover Open";
					break;

				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return mReturnStr;
	}

	private String getPrnStatusEthernet() throws Exception {
		try {
			mEC.SocketRead();
			// The command in mTurnOffASB is written before the status request, so the read after
			// the wait should hold only the status reply.
			mEC.socketWrite(mTurnOffASB);
			mEC.socketWrite(mGetPrinterStatus);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mEC.SocketRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private String getPrnStatusBluetooth() throws Exception {
		try {
			mBC.BluetoothRead();
			mBC.BluetoothWrite(mTurnOffASB);
			mBC.BluetoothWrite(mGetPrinterStatus);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mBC.BluetoothRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private String getPrnStatusSerialSap4k() throws Exception {
		try {
			mSCs4k.SerialRead();
			mSCs4k.SerialWrite(mTurnOffASB);
			mSCs4k.SerialWrite(mGetPrinterStatus);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String tempStr = mSCs4k.SerialRead();
			return tempStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
}
