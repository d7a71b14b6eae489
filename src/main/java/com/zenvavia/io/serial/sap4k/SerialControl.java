/*
 * Opens and configures a serial port through the uart class and moves bytes through its streams.
 * Both Open methods close any port already open, turn the enum choices into the numbers
 * uart.config takes, open the device, configure it and switch it to binary mode. On a failure they
 * close the port and pass the exception on. SerialWrite, SerialRead and Close use the port made by
 * Open, so an Open must run first.
 */
package com.zenvavia.io.serial.sap4k;

import com.zzzapi.uart.uart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialControl extends Thread {

	public enum SERIAL_NO {
		COM_1, COM_2, COM_3, COM_4,
	}

	public enum BAUD {
		B_4800,
		B_7200,
		B_9600,
		B_14400,
		B_19200,
		B_38400,
		B_57600,
		B_115200,
		B_128000,
	}

	public enum DATABITS {
		D_4,
		D_5,
		D_6,
		D_7,
		D_8,
	}

	public enum STOPBITS {
		S_1,
		S_2,
	}

	public enum FLOW_CONTROL {
		NO_FLOW_CONTROL,
		XON_XOFF,
	}

	public enum PARITY_CHECK {
		NONE,
		ODD,
		EVEN,
	}

	public enum PORT_CONFIG {
		BAUD,
		DATABITS,
		STOPBITS,
		FLOWCONTROL,
		PARITYCHECK,
	}

	/**
	 * Indexed by the position of the SERIAL_NO value, so COM_1 opens the first path here.
	 */
	private static final String[] strUartsName = { "/dev/ttyACM0",
			"/dev/ttyACM1", "/dev/ttyACM2", "/dev/ttyACM4", };

	/**
	 * Defaults, replaced by Open with the values passed to uart.config.
	 */
	private int nPortNo = 0;
	private int nBaud = 115200;
	private int nDataBit = 8;
	private int nStopBit = 1;
	private int nFlowControl = 0;
	private int nParityCheck = 0;

	private uart mUart;

	public SerialControl() {
	}

	public boolean Open(SERIAL_NO PortNo, BAUD Baud, DATABITS DataBits,
			STOPBITS StopBits, FLOW_CONTROL FlowControl, PARITY_CHECK ParityCheck)
			throws Exception {
		try {
			// A port left open by an earlier Open is closed first.
			if (mUart != null)
				mUart.close();
			// COM_2 is at index 1, so it picks "/dev/ttyACM1".
			this.nPortNo = Arrays.asList(SERIAL_NO.values()).indexOf(PortNo);
			mUart = new uart(strUartsName[nPortNo]);
			// Every BAUD value has a case; a null Baud makes the switch throw, and the catch below
			// closes the port.
			switch (Baud) {
			case B_4800:
				nBaud = 4800;
				break;
			case B_7200:
				nBaud = 7200;
				break;
			case B_9600:
				nBaud = 9600;
				break;
			case B_14400:
				nBaud = 14400;
				break;
			case B_19200:
				nBaud = 19200;
				break;
			case B_38400:
				nBaud = 38400;
				break;
			case B_57600:
				nBaud = 57600;
				break;
			case B_115200:
				nBaud = 115200;
				break;
			case B_128000:
				nBaud = 128000;
				break;
			}
			// Settings come from enum positions. D_4 is index 0, giving 4 data bits, and D_8 gives
			// 8. S_1 and S_2 give 1 and 2 stop bits, flow control is 0 for none and 1 for
			// XON/XOFF, and parity is 0 none, 1 odd, 2 even.
			this.nDataBit = Arrays.asList(DATABITS.values()).indexOf(DataBits) + 4;
			this.nStopBit = Arrays.asList(STOPBITS.values()).indexOf(StopBits) + 1;
			this.nFlowControl = Arrays.asList(FLOW_CONTROL.values()).indexOf(FlowControl);
			this.nParityCheck = Arrays.asList(PARITY_CHECK.values()).indexOf(ParityCheck);

			mUart.config(nBaud, nDataBit, nStopBit, nFlowControl, nParityCheck);
			mUart.setBinaryMode(true);
			return true;
		} catch (Exception ex) {
			// The port is not left open when setting it up fails.
			if (mUart != null)
				mUart.close();
			throw ex;
		}
	}
	
	/**
	 * Same steps as the other Open, but the device path is given directly rather than taken from
	 * the table.
	 */
	public boolean Open(String PortPath, BAUD Baud, DATABITS DataBits,
			STOPBITS StopBits, FLOW_CONTROL FlowControl, PARITY_CHECK ParityCheck)
			throws Exception {
		try {
			// A port left open by an earlier Open is closed first.
			if (mUart != null)
				mUart.close();
			mUart = new uart(PortPath);
			switch (Baud) {
			case B_4800:
				nBaud = 4800;
				break;
			case B_7200:
				nBaud = 7200;
				break;
			case B_9600:
				nBaud = 9600;
				break;
			case B_14400:
				nBaud = 14400;
				break;
			case B_19200:
				nBaud = 19200;
				break;
			case B_38400:
				nBaud = 38400;
				break;
			case B_57600:
				nBaud = 57600;
				break;
			case B_115200:
				nBaud = 115200;
				break;
			case B_128000:
				nBaud = 128000;
				break;
			}
			this.nDataBit = Arrays.asList(DATABITS.values()).indexOf(DataBits) + 4;
			this.nStopBit = Arrays.asList(STOPBITS.values()).indexOf(StopBits) + 1;
			this.nFlowControl = Arrays.asList(FLOW_CONTROL.values()).indexOf(FlowControl);
			this.nParityCheck = Arrays.asList(PARITY_CHECK.values()).indexOf(ParityCheck);

			mUart.config(nBaud, nDataBit, nStopBit, nFlowControl, nParityCheck);
			mUart.setBinaryMode(true);
			return true;
		} catch (Exception ex) {
			// The port is not left open when setting it up fails.
			if (mUart != null)
				mUart.close();
			throw ex;
		}
	}

	public boolean Close() throws Exception {
		try {
			this.mUart.close();
			return true;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Writes the whole buffer and returns 1; any failure reaches the caller.
	 */
	public int SerialWrite(byte[] _buffer) throws Exception {
		try {
			OutputStream out = mUart.getOutputStream();
			out.write(_buffer);
			out.close();
			return 1;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Reads only what is already buffered, without waiting. It returns an empty string when
	 * nothing is available or on an IOException. Bytes become text in the platform's default
	 * charset.
	 */
	public String SerialRead() {
		String tempStr = "";
		InputStream in = mUart.getInputStream();
	    try {
			if (in.available() > 0) {
				byte[] mTmpByte = new byte[in.available()];
				in.read(mTmpByte);
				tempStr = new String(mTmpByte);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempStr;
	}
}
