/*
 * Provides one printer API over three transports: Ethernet, Bluetooth and the SAP4K serial port.
 * openPrinter records mDeviceType and creates and opens the matching control object. sendData,
 * getPrinterName, getPrinterStatus and resetPrinter then switch on mDeviceType and use only that
 * control, so openPrinter must run first. The name and status queries share one sequence: read
 * once to discard buffered data, write fixed command bytes, sleep 500 ms, then read the reply.
 * closePrinter closes whichever controls exist and clears them.
 */
package com.zenvavia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenvavia.io.bluetooth.BluetoothControl;
import com.zenvavia.io.ethernet.EthernetControl;
import com.zenvavia.io.serial.sap4k.SerialControl;

public class Sam4sPrint {
	
	/**
	 * Ethernet device type
	 */
	public static final int DEVTYPE_ETHERNET 	= 0;
	
	/**
	 * Bluetooth device type 
	 */
	public static final int DEVTYPE_BLUETOOTH 	= 1; 
	
	/**
	 * SerialControl device type
	 */
	public static final int DEVTYPE_SERIAL_SAP4K= 2; 
	
	/**
	 * Initially set Device type as ethernet 
	 */
	private int mDeviceType = DEVTYPE_ETHERNET;
	/**
	 * Object Instance of Ethernet control 
	 */
	private EthernetControl mEC = null;
	/**
	 * Object Instance of Bluetooth control
	 */
	private BluetoothControl mBC = null;
	/**
	 * Object Instance of Serial control for sap4k printer 
	 */
	private SerialControl mSCs4k = null;
	
	
	/**
	 * These command arrays are sent byte for byte by the query and reset helpers below; the status
	 * query sends mTurnOffASB and then mGetPrinterStatus.
	 */
	private byte[] mGetPrinterName = new byte[]{0x1d,0x49,0x43};
	private byte[] mGetPrinterStatus = new byte[]{0x10,0x04,0x02};
	private byte[] mTurnOffASB = new byte[]{0x1d,0x61,0};
	private byte[] mResetPrinter = new byte[]{0x1d,0x28,0x4d,2,0,3,(byte) 0xff};
	
	
	/**
	 * Ethernet always uses port 6001 here, and Bluetooth passes deviceName to getRemoteDevice as
	 * the device address. Any other type only records mDeviceType. mDeviceType is assigned before
	 * connecting, so it keeps the new value even when the open throws.
	 */
	public void openPrinter(int deviceType, String deviceName) throws Exception
	{
		this.mDeviceType = deviceType;
		try
		{
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
					mEC = new EthernetControl();
					mEC.socketOpen(deviceName,6001);				
					break;
				case DEVTYPE_BLUETOOTH:
					mBC = new BluetoothControl();
					BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Cancel discovery before connecting
		            mBtAdapter.cancelDiscovery();
			        BluetoothDevice mBt = mBtAdapter.getRemoteDevice(deviceName);
			        // When mBt is null, nothing is opened and no exception is raised, which leaves
			        // mBC created but unconnected.
			        if(mBt != null)
			        	mBC.BluetoothOpen(mBt);				
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Only Ethernet is handled, on the caller's port. For any other type this overload just
	 * changes mDeviceType.
	 */
	public void openPrinter(int deviceType, String deviceName, int portNo) throws Exception
	{
		this.mDeviceType = deviceType;
		try
		{
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
					mEC = new EthernetControl();
					mEC.socketOpen(deviceName,portNo);				
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The two serial overloads differ only in how the port is named (a SERIAL_NO value here, a
	 * port string below). Both act only for DEVTYPE_SERIAL_SAP4K.
	 */
	public void openPrinter(int deviceType, SerialControl.SERIAL_NO serial_no, SerialControl.BAUD baudrate, SerialControl.DATABITS databits, SerialControl.STOPBITS stopbits, SerialControl.FLOW_CONTROL flow_control, SerialControl.PARITY_CHECK pcheck) throws Exception
	{
		this.mDeviceType = deviceType;
		try
		{
			switch(mDeviceType)
			{
				case DEVTYPE_SERIAL_SAP4K:
					mSCs4k = new SerialControl();
					mSCs4k.Open(serial_no, baudrate, databits, stopbits, flow_control, pcheck);
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public void openPrinter(int deviceType, String serial_port, SerialControl.BAUD baudrate, SerialControl.DATABITS databits, SerialControl.STOPBITS stopbits, SerialControl.FLOW_CONTROL flow_control, SerialControl.PARITY_CHECK pcheck) throws Exception
	{
		this.mDeviceType = deviceType;
		try
		{
			switch(mDeviceType)
			{
				case DEVTYPE_SERIAL_SAP4K:
					mSCs4k = new SerialControl();
					mSCs4k.Open(serial_port, baudrate, databits, stopbits, flow_control, pcheck);
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Closes the held transports in the order Ethernet, Bluetooth, serial, nulling each one. If a
	 * close throws, the later closes are skipped. All three references are still cleared and the
	 * exception is only printed, so this method never throws to its caller.
	 */
	public void closePrinter() 
	{
		try 
		{
			if(mEC != null)
			{
				mEC.socketClose();
				mEC = null;
			}
			
			if(mBC != null)
			{
				mBC.BluetoothClose();
				mBC = null;
			}
			if(mSCs4k != null)
			{
				mSCs4k.Close();
				mSCs4k=null;
			}
			
		}
		catch(Exception e)
		{
			mEC = null;
			mBC = null;
			mSCs4k=null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the builder's whole buffered command data in one write through the control chosen by
	 * mDeviceType. Returns that control's result (Ethernet gives 1), or 0 for an unrecognised
	 * type. The matching control field is only set by openPrinter for the same type.
	 */
	public int sendData(Sam4sBuilder mSam4sObj) throws Exception
	{
		try 
		{
			int result = 0;
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
					result = mEC.socketWrite(mSam4sObj.mCommandData.toByteArray());
					break;
				case DEVTYPE_BLUETOOTH:
					result = mBC.BluetoothWrite(mSam4sObj.mCommandData.toByteArray());
					break;
				case DEVTYPE_SERIAL_SAP4K:
					result = mSCs4k.SerialWrite(mSam4sObj.mCommandData.toByteArray());
					break;
			}
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Dispatches on mDeviceType; an unrecognised type returns null.
	 */
	public String getPrinterName() throws Exception
	{
		try 
		{
			String tempStr = null;
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
					tempStr =getPrnNameEthernet();
					break;
				case DEVTYPE_BLUETOOTH:
					tempStr =getPrnNameBluetooth();
					break;
				case DEVTYPE_SERIAL_SAP4K:
					tempStr =getPrnNameSerialSap4k();
					break;
			}
			return tempStr;
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The first SocketRead drops any stale reply. The fixed 500 ms wait assumes the answer arrives
	 * by then; for ethernet, the reader's own 500 ms pause makes that uncertain, and a late reply
	 * returns null or a partial string.
	 */
	private String getPrnNameEthernet() throws Exception
	{
		try 
		{
			mEC.SocketRead();
			mEC.socketWrite(mGetPrinterName);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return mEC.SocketRead();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private String getPrnNameBluetooth() throws Exception
	{
		try
		{
			// Discarding buffered data first means the later read holds only what arrived after
			// this command was written.
			mBC.BluetoothRead();
			mBC.BluetoothWrite(mGetPrinterName);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			return mBC.BluetoothRead();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private String getPrnNameSerialSap4k() throws Exception
	{
		try
		{
			mSCs4k.SerialRead();
			mSCs4k.SerialWrite(mGetPrinterName);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			// The reply is whatever the serial control has gathered after 500 ms, or null if
			// nothing has arrived.
			return mSCs4k.SerialRead();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public String getPrinterStatus() throws Exception
	{
		try 
		{
			String mReturnStr = null;
			
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
				{
					mReturnStr = getPrnStatusEthernet();
					break;
				}
				case DEVTYPE_BLUETOOTH:
				{
					mReturnStr = getPrnStatusBluetooth();
					break;
				}
				case DEVTYPE_SERIAL_SAP4K:
				{
					mReturnStr = getPrnStatusSerialSap4k();
					break;
				}
			}
			
			byte mTempByte = 0;
			
			if (mReturnStr == null) 
			{ 
				mReturnStr=null; 
			}
			else
			{
				// Only the first byte of the reply's default-charset encoding is checked. For
				// example, a first byte of 0x72 returns "No Paper". Any unmatched first byte
				// returns the raw reply string unchanged.
				mTempByte = mReturnStr.getBytes()[0]; 
							
				switch (mTempByte)
				{
					case 0x56: 
					case 0x76: mReturnStr = "Cover Open";		break;
					case 0x72: mReturnStr = "No Paper";			break;
					case 0x12: mReturnStr = "Printer Ready";	break;
				}
			}
			 return mReturnStr;	
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private String getPrnStatusEthernet() throws Exception
	{
		try
		{
			mEC.SocketRead();
			// The two commands are written one after the other, each waited for by socketWrite.
			// The 500 ms sleep then starts after the status request has been sent.
			mEC.socketWrite(mTurnOffASB);
			mEC.socketWrite(mGetPrinterStatus);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			return mEC.SocketRead();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private String getPrnStatusBluetooth() throws Exception
	{
		try
		{
			// The same discard, write twice, wait and read sequence as the Ethernet status helper,
			// over the Bluetooth control.
			mBC.BluetoothRead();
			mBC.BluetoothWrite(mTurnOffASB);
			mBC.BluetoothWrite(mGetPrinterStatus);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			return mBC.BluetoothRead();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private String getPrnStatusSerialSap4k() throws Exception
	{
		try
		{
			mSCs4k.SerialRead();
			mSCs4k.SerialWrite(mTurnOffASB);
			mSCs4k.SerialWrite(mGetPrinterStatus);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			return mSCs4k.SerialRead();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * An unrecognised device type does nothing and returns normally.
	 */
	public void resetPrinter() throws Exception
	{
		try 
		{
			switch(mDeviceType)
			{
				case DEVTYPE_ETHERNET:
				{
					resetPrinterEthernet();
					break;
				}
				case DEVTYPE_BLUETOOTH:
					resetPrinterBluetooth();
					break;
				case DEVTYPE_SERIAL_SAP4K:
					resetPrinterSerialSap4k();
					break;
			}
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Nothing is read after the wait. Any reply stays buffered until the next query, whose first
	 * read discards it.
	 */
	private void resetPrinterEthernet() throws Exception
	{
		try
		{
			mEC.SocketRead();
			mEC.socketWrite(mResetPrinter);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private void resetPrinterBluetooth() throws Exception
	{
		try
		{
			mBC.BluetoothRead();
			mBC.BluetoothWrite(mResetPrinter);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private void resetPrinterSerialSap4k() throws Exception
	{
		try
		{
			// Stale serial input is dropped before the reset command is sent, matching the
			// Ethernet and Bluetooth reset helpers.
			mSCs4k.SerialRead();
			mSCs4k.SerialWrite(mResetPrinter);
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

}
