package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zenvavia.io.serial.sap4k.SerialControl;

/**
 * Screen for choosing a LAN or serial printer by hand, opening it on the shared cl_Main.mPrinter
 * and then moving to the menu.
 */
public class cl_Manual extends Activity {

	private RadioGroup rgDeviceType;
	/**
	 * 0 selects LAN and 1 selects serial; it starts at 0, so the LAN branch runs until radio2 is
	 * checked.
	 */
	private int mSearchType = 0;

	/**
	 * Switching the radio button also swaps which settings panel is visible, so only the fields
	 * for the chosen link type can be edited.
	 */
	RadioGroup.OnCheckedChangeListener mRadioCheck = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.radioGroup1) {
				switch (checkedId) {
				case R.id.radio1:
					mSearchType = 0;
					lilEthernet.setVisibility(View.VISIBLE);
					lilSerial.setVisibility(View.GONE);
					break;

				case R.id.radio2:
					mSearchType = 1;
					lilEthernet.setVisibility(View.GONE);
					lilSerial.setVisibility(View.VISIBLE);

					break;
				}
			}
		}
	};
	
	private LinearLayout lilEthernet;
	private LinearLayout lilSerial;

	private EditText txtIpAddress;

    private Spinner spin_PortNo;
	private Spinner spin_Baudrate;
	private Spinner spin_Databit;
	private Spinner spin_Stopbit;

	private ArrayAdapter<String> adapter;

	private Button btnConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual);

		rgDeviceType = (RadioGroup) findViewById(R.id.radioGroup1);
		rgDeviceType.setOnCheckedChangeListener(mRadioCheck);

		lilEthernet = (LinearLayout) findViewById(R.id.linearLayout_Ethernet);
		lilSerial = (LinearLayout) findViewById(R.id.linearLayout_Serial);

		txtIpAddress = (EditText) findViewById(R.id.txtIpAddress);


		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnConnect.setOnClickListener(new btnConnectOnClick());

		spin_PortNo = (Spinner) findViewById(R.id.spin_PortNo);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// The drop down view
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Each spinner is filled with the enum constant names, which lets the connect handler turn
		// the selected text back into the constant with valueOf.
		SerialControl.SERIAL_NO[] mSerial_No = SerialControl.SERIAL_NO.values();
		for (int i = 0; i < mSerial_No.length; i++) {
			adapter.add(mSerial_No[i].toString());
		}

		spin_PortNo.setAdapter(adapter);
		spin_PortNo.setSelection(0);

		spin_Baudrate = (Spinner) findViewById(R.id.spin_Baudrate);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// The drop down view
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.BAUD[] mBaudrate = SerialControl.BAUD.values();
		for (int i = 0; i < mBaudrate.length; i++) {
			adapter.add(mBaudrate[i].toString());
		}

		spin_Baudrate.setAdapter(adapter);
		// Default selections are positions in the enum order, so reordering the enum constants
		// changes which value starts selected.
		spin_Baudrate.setSelection(7);


		spin_Databit = (Spinner) findViewById(R.id.spin_Databit);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// The drop down view
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.DATABITS[] mData_Bits = SerialControl.DATABITS.values();
		for (int i = 0; i < mData_Bits.length; i++) {
			adapter.add(mData_Bits[i].toString());
		}

		spin_Databit.setAdapter(adapter);
		spin_Databit.setSelection(4);

		spin_Stopbit = (Spinner) findViewById(R.id.spin_Stopbit);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// The drop down view
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.STOPBITS[] mStop_Bits = SerialControl.STOPBITS.values();
		for (int i = 0; i < mStop_Bits.length; i++) {
			adapter.add(mStop_Bits[i].toString());
		}

		spin_Stopbit.setAdapter(adapter);
		spin_Stopbit.setSelection(0);

	}

	class btnConnectOnClick implements View.OnClickListener {

		public void onClick(View v) {
			try {
				// Any earlier connection is closed before a new one is opened, so reconnecting
				// replaces the old link instead of adding a second one.
				cl_Main.mPrinter.closePrinter();
				switch (mSearchType) {
				case 0:
					// An empty address stops here before anything is opened, which leaves the
					// printer closed by the call above.
					if (txtIpAddress.getText().toString().isEmpty()) {
						cl_Main.showMsg("Please fill the IP address", getBaseContext());
						return;
					}
					// printer type 0: LAN
					cl_Main.mPrinter.openPrinter(0, txtIpAddress.getText().toString());
					break;

				case 1:
					// printer type 2: serial
				    cl_Main.mPrinter.openPrinter(2,
                            SerialControl.SERIAL_NO.valueOf(spin_PortNo.getSelectedItem().toString()),
							SerialControl.BAUD.valueOf(spin_Baudrate.getSelectedItem().toString()),
							SerialControl.DATABITS.valueOf(spin_Databit.getSelectedItem().toString()),
							SerialControl.STOPBITS.valueOf(spin_Stopbit.getSelectedItem().toString()),
							SerialControl.FLOW_CONTROL.XON_XOFF,
							SerialControl.PARITY_CHECK.NONE);

					break;
				}
				
				
				Intent MenuIntent = new Intent(getBaseContext(),
						cl_Menu.class);
				// The menu is started only after openPrinter returns without throwing; an
				// exception skips it and is only logged.
				startActivityForResult(MenuIntent, 2922);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
