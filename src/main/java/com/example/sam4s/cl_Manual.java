/*
 * Lets the user choose Ethernet or serial settings, opens the shared printer held in
 * cl_Menu.mPrinter with them, and then starts cl_Menu. The radio listener sets mSearchType and
 * swaps which settings panel is visible, and the connect handler reads mSearchType to pick the
 * openPrinter call. The four spinners are filled with the SerialControl enum constants as toString
 * text, and the connect handler turns the selected text back into constants with valueOf, so both
 * steps depend on the same names.
 */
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
import com.zenvavia.printer.Sam4sPrint;

public class cl_Manual extends Activity {
	private RadioGroup rgDeviceType;
	private Button btnConnect;
	private EditText txtIpAddress;

	private LinearLayout lilEthernet;
	private LinearLayout lilSerial;

	/**
	 * Set to 0 for Ethernet and 1 for serial. It starts at 0, so until the radio listener fires,
	 * the connect button takes the Ethernet path.
	 */
	private int mSearchType = 0;

	private Spinner spin_PortNo;
	private Spinner spin_Baudrate;
	private Spinner spin_Databit;
	private Spinner spin_Stopbit;

	/**
	 * One field is reused for all four spinners; each spinner keeps the adapter it was given, so
	 * reassigning the field does not change the earlier spinners.
	 */
	private ArrayAdapter<String> adapter;
	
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
		adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries follow the enum's values() order, so every selection index below is a position
		// in that declaration order.
		for (SerialControl.SERIAL_NO item : SerialControl.SERIAL_NO.values()) {
			adapter.add(item.toString());
		}
		spin_PortNo.setAdapter(adapter);
		spin_PortNo.setSelection(0);
		
		
		spin_Baudrate = (Spinner) findViewById(R.id.spin_Baudrate);
		adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (SerialControl.BAUD item : SerialControl.BAUD.values()) {
			adapter.add(item.toString());
		}
		spin_Baudrate.setAdapter(adapter);
		// Index 7 is the eighth BAUD constant, so reordering that enum changes the default shown.
		spin_Baudrate.setSelection(7);
		
		spin_Databit = (Spinner) findViewById(R.id.spin_Databit);
		adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (SerialControl.DATABITS item : SerialControl.DATABITS.values()) {
			adapter.add(item.toString());
		}
		spin_Databit.setAdapter(adapter);
		// Index 4 is the fifth DATABITS constant, chosen by position in the same way.
		spin_Databit.setSelection(4);
		
		spin_Stopbit = (Spinner) findViewById(R.id.spin_Stopbit);
		adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (SerialControl.STOPBITS item : SerialControl.STOPBITS.values()) {
			adapter.add(item.toString());
		}
		spin_Stopbit.setAdapter(adapter);
		spin_Stopbit.setSelection(0);
	}

	class btnConnectOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The close runs before the empty-address check, so returning early for a blank IP
				// address still leaves the earlier connection closed.
				cl_Menu.mPrinter.closePrinter();
				switch (mSearchType) {
				case 0:
					// Only emptiness is checked; the text goes to openPrinter exactly as typed.
					if(txtIpAddress.getText().toString().isEmpty()){
						cl_Main.showMsg("Please fill the IP address", getBaseContext());
						return;
					}
					cl_Menu.mPrinter.openPrinter(Sam4sPrint.DEVTYPE_ETHERNET,txtIpAddress.getText().toString());
					break;
				case 1:
					// valueOf throws IllegalArgumentException when the text is not a constant
					// name, which reaches the catch below and skips the menu. Flow control and
					// parity are fixed here rather than read from the screen.
					cl_Menu.mPrinter.openPrinter(Sam4sPrint.DEVTYPE_SERIAL_SAP4K,SerialControl.SERIAL_NO.valueOf(spin_PortNo.getSelectedItem().toString())
							, SerialControl.BAUD.valueOf(spin_Baudrate.getSelectedItem().toString())
							, SerialControl.DATABITS.valueOf(spin_Databit.getSelectedItem().toString())
							, SerialControl.STOPBITS.valueOf(spin_Stopbit.getSelectedItem().toString())
							, SerialControl.FLOW_CONTROL.XON_XOFF
							, SerialControl.PARITY_CHECK.NONE);
					break;
				}
				
				// The menu opens only if the open call did not throw; a failure is shown on the
				// screen.
				Intent intent = new Intent(getBaseContext(), cl_Menu.class);
				startActivityForResult(intent, 2922);
			} catch (Exception ex) {
				ex.printStackTrace();
				// This error path shows the message with the activity itself as the context, while
				// cl_ConnectMode uses getBaseContext.
				cl_Main.showMsg(ex.getLocalizedMessage(), cl_Manual.this);
			}

		}
	}

	/**
	 * RadioGroup 리스너
	 */
	android.widget.RadioGroup.OnCheckedChangeListener mRadioCheck =

	new android.widget.RadioGroup.OnCheckedChangeListener() {

		// Only the two known radio ids change anything; any other id leaves mSearchType and both
		// panels as they were.
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// 라디오 그룹에 해당하는 설정, 변경시에만 설정값을 변경한다.

			if (group.getId() == R.id.radioGroup1) {

				switch (checkedId) {

				// radioButton1 체크시

				case R.id.radio1:
					mSearchType = 0;
					// GONE removes the hidden panel from the layout as well as from view, so only
					// the chosen type's inputs take up space.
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
		};

	};
}
